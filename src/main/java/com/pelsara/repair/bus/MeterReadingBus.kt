package com.pelsara.repair.bus

/**
 * 抄表保存后，刷新计划用户列表
 */
class MeterReadingBus
