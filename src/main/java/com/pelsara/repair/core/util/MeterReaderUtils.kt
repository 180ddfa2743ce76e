/*
 * Holds fixed codes for meter reading in a companion object. There are integer codes for device
 * type, phone online state and task plan type, and string tags for task sync states. None of it
 * has behaviour, so callers only compare against these values.
 */
package com.pelsara.repair.core.util

/**
 * 抄表工具类
 */
class MeterReaderUtils {
    companion object{
        //判断是否是手机
        val PHONE_TYPE = 0
        @JvmStatic
        val COMPANY_TYPE = 1
        //手机本身的在线或离线状态
        val PHONE_STATE_0 = 0
        val PHONE_STATE_1 = 1
        //任务抄表状态

        val PLAN_RECHECK = 0 //复抄
        val PLAN_TEMP = 1//定期抄表
        val PLAN_SC = 2 // 手工抄表
        val PLAN_FOCUS = 3//焦点抄表
        val PLAN_AJSTATE = 5//暗访状态

        //***********************任务读取状态，****************************/
        val SYN_AJSTATE = "syn_state"
        val SYN_RECHECK = "syn_recheck"
        val SYN_TEMP = "syn_temp"
        val SYN_SC = "syn_sc"
        val SYN_FOCUS = "syn_focus"
    }
}
