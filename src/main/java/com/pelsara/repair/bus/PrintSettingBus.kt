package com.pelsara.repair.bus

/**
 * 打开打印机连接设置
 */
class PrintSettingBus
