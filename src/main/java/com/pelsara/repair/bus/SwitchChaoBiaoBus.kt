package com.pelsara.repair.bus

/**
 * 切换到抄表，关闭安检首页
 */
class SwitchChaoBiaoBus
