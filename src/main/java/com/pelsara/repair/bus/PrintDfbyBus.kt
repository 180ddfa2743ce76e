package com.pelsara.repair.bus

/**
 * 打印“到访不遇”通知单
 */
class PrintDfbyBus(val date1: String, val date2: String, val optUserId: String, val userName: String, val address: String)
