package com.pelsara.repair.bus

/**
 * 打印“安检情况”通知单
 */
class PrintAjqkBus(
    val date1: String, val date2: String, val optUserId: String, val userId: String, val userName: String,
    val address: String, val meterNumber: String, val bxh: String, val factoryName: String,
    val lastChargePointer: String, val danger_content_key: String, val danger_content_key1: String, val realname: String
)
