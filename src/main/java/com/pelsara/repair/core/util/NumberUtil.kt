/*
 * Formats numbers to fixed patterns and does decimal arithmetic on doubles. Formatting goes
 * through Formatter or DecimalFormat. The arithmetic methods convert each double with
 * BigDecimal.valueOf, compute, then cut toward zero to a fixed scale before returning a double.
 * DECIMAL_POINT_NUMBER sets that scale for add, sub and div, while mul takes its scale from the
 * caller.
 */
package com.pelsara.repair.core.util

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Formatter
import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * 数字格式化工具类
 */
object NumberUtil {

    const val DECIMAL_POINT_NUMBER = 2

    /**
     * 不超过两位的数字
     */
    fun getNoMoreThanTwoDigits(number: Any): String {
        // Parses through the string form, so any input whose toString is not a number throws
        // NumberFormatException; %.2f rounds half up in the default locale, e.g. 3.14159 gives
        // "3.14".
        val f = number.toString().toDouble()
        return Formatter().format("%.2f", (f)).toString()
    }

    /**
     * 将double类型保留两位小数
     */
    fun changeDouble(dou: Double): Double {
        // Locale.US symbols keep '.' as the separator so the text parses back; DecimalFormat
        // rounds half even by default, e.g. 0.125 gives 0.12.
        val format = DecimalFormat("0.00 ", DecimalFormatSymbols(Locale.US))
                .format(dou)
        return format.toDouble()
    }

    /**
     * 将格式保留五位小数
     */
    fun changeDouble5(dou: Double): Double {
        // Same round trip as changeDouble at five places, e.g. 1.234567 gives 1.23457.
        val format = DecimalFormat("0.00000", DecimalFormatSymbols(Locale.US))
                .format(dou)
        return format.toDouble()
    }

    /**
     * 按格式将double类型转成字符串显示
     */
    fun parseMoney(pattern: String, num: Double): String {
        // Uses the default locale's symbols; new BigDecimal(num) keeps the exact binary value of
        // the double, which the pattern then rounds.
        val df = DecimalFormat(pattern)
        return df.format(BigDecimal(num))
    }

    /**
     * 按格式格式化整数
     */
    fun intFormat(pattern: String, num: Int): String {
        val df = DecimalFormat(pattern)
        return df.format(num)
    }

    /**
     * 把个位数转成两位数，例如1-->01
     */
    fun one2Two(num: Int): String {
        // Pads to at least two digits only: 1 gives "01", 123 stays "123".
        val df = DecimalFormat("00")
        return df.format(num.toLong())
    }

    /**
     * 加法运算
     */
    @JvmStatic
    fun add(d1: Double, d2: Double): Double {
        // valueOf goes through the double's shortest string, so 0.1 stays exactly 0.1 before
        // adding.
        val b1 = BigDecimal.valueOf(d1)
        val b2 = BigDecimal.valueOf(d2)
        // ROUND_DOWN cuts toward zero: 0.1 + 0.239 = 0.339 becomes 0.33, and -0.339 becomes -0.33.
        return b1.add(b2).setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
    }

    /**
     * 减法运算
     */
    @JvmStatic
    fun sub(d1: Double, d2: Double): Double {
        val b1 = BigDecimal.valueOf(d1)
        val b2 = BigDecimal.valueOf(d2)
        return b1.subtract(b2).setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
    }

    /**
     * 乘法运算
     */
    @JvmStatic
    fun mul(d1: Double, d2: Double,decimalPoint: Int): Double {
        val b1 = BigDecimal.valueOf(d1)
        val b2 = BigDecimal.valueOf(d2)
        // For example, mul(1.5, 1.25, 1) computes 1.875 and truncates it to 1.8.
        return b1.multiply(b2).setScale(decimalPoint, BigDecimal.ROUND_DOWN).toDouble()
    }

    /**
     * 除法运算 只保留2位小数
     */
    @JvmStatic
    fun div(d1:Double, d2:Double):Double {
        val b1 = BigDecimal.valueOf(d1)
        val b2 = BigDecimal.valueOf(d2)
        // Division stops at two places rounded down, e.g. div(1.0, 3.0) gives 0.33; a zero divisor
        // makes divide throw ArithmeticException.
        return b1.divide(b2, DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
    }
}
