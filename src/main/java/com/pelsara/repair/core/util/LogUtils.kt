/*
 * Sends debug, error and verbose messages to Logcat while isDebug is true, with a tag made of the
 * app name and a millisecond timestamp from DateUtil.getDateTime.
 */
package com.pelsara.repair.core.util

import android.util.Log

object LogUtils {
    private const val isDebug = true
    private const val TAG = "NGMeterReader"
    fun d(msg: String) {
        if (isDebug) {
            Log.d(TAG + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), msg)
        }
    }

    fun e(msg: String) {
        if (isDebug) {
            Log.e(TAG + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), msg)
        }
    }

    fun v(msg: String) {
        if (isDebug) {
            Log.v(TAG + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), msg)
        }
    }
}
