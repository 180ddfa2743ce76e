/*
 * Holds the meter reader's login name and display nickname, both nullable.
 */
package com.pelsara.repair.db.entiey

/**
 * 抄表员
 */
class User {
    var username: String? = null
    var nickname: String? = null
}
