package com.pelsara.repair.bus

/**
 * 打印“燃气安全隐患整改通知书”
 */
class PrintRqaqyhBus(
    val date1: String, val date2: String, val optUserId: String, val userId: String, val userName: String,
    val address: String, val danger_content_key: String, val danger_content_key1: String, val realname: String
)
