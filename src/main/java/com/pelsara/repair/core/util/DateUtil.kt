/*
 * Formats the current time using default-locale patterns and shifts a Date by whole hours.
 */
package com.pelsara.repair.core.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {
    /** 获取当前日期输出格式yyyy-MM-dd HH:mm:ss*/
    fun getDateTime(): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(Date())
    }

    /** 获取当前日期，按传入的格式输出 */
    fun getDateTime(format:String): String {
        val format = SimpleDateFormat(format)
        return format.format(Date())
    }

    fun addHour(startTime: Date?, d: Int): Date? {
        var startTime = startTime
        // A zero shift returns the same Date object. Otherwise a new Date is returned; for
        // example, 23:00 plus 2 gives 01:00 on the next day, and negative values move backward.
        if (d == 0) return startTime
        val sdf = Calendar.getInstance()
        sdf.time = startTime
        sdf.add(Calendar.HOUR_OF_DAY, d)
        startTime = sdf.time
        return startTime
    }
}
