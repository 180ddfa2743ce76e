/*
 * Hashes the UTF-8 bytes of a string, treating null as empty, and writes each digest byte as two
 * hex digits.
 */
package com.pelsara.repair.core.util

import java.security.MessageDigest

/**
 * MD5加密
 */
object MD5Util {

    /**
     * 32位小写MD5
     */
    @JvmStatic
    fun digest2(str: String?): String {
        val bytes = MessageDigest.getInstance("MD5").digest((str ?: "").toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { String.format("%02x", it) }
    }
}
