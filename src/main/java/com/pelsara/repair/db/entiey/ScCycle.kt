/*
 * Plain holder for one check cycle; every property is nullable and starts null until it is filled.
 */
package com.pelsara.repair.db.entiey

/**
 * 安检周期
 */
class ScCycle {
    var id: String? = null
    var username: String? = null
    var cycleId: Int? = null
    var cycleName: String? = null
    var cycleStartDate: String? = null
    var cycleEndDate: String? = null
    var corpId: Int? = null
    var createDate: String? = null
    var optId: Int? = null
}
