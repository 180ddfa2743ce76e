/*
 * Builds random identifiers from a fixed character set using kotlin.random. It also holds a list
 * of status labels, read by position.
 */
package com.pelsara.repair.core.util

import kotlin.random.Random

/**
 * 字符串处理工具类
 */
object StringUtil {

    val CHARS = "01234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
    val SIZE = CHARS.length

    var statusInstruct = arrayListOf("待下发", "下发但未成功", "已下发且成功", "已撤销", "已下发不通知")

    /**
     * 生成UUID
     */
    fun uuid(): String {
        // arrayOf(32) is a single group of 32 characters, so joinToString("-") inserts no dash;
        // each character is picked by random index into CHARS.
        return arrayOf(32).joinToString("-") {
            (0 until it).map { CHARS[Random.nextInt(0, SIZE - 1)] }
                .joinToString("")
        }
    }
}
