/*
 * Holds the logged-in checker's account, operator id, role and company; all fields start null.
 */
package com.pelsara.repair.db.entiey

/**
 * 安检登录人员
 */
class ScUser {
    var username: String? = null
    var password: String? = null
    var optUserId: Int? = null
    var realname: String? = null
    var roleName: String? = null
    var corpId: Int? = null
    var corpName: String? = null
    var savePassword: Int? = null
}
