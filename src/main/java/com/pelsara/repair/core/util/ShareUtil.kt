/*
 * Writes and reads strings in one private SharedPreferences file named "default". The file is
 * opened lazily on first use and then cached for the life of the process.
 */
package com.pelsara.repair.core.util

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences工具类
 */
object ShareUtil {

    /**
     * Set by the first getSps call; after that the context passed on later calls is not used to
     * open anything.
     */
    private var sps: SharedPreferences? = null

    private fun getSps(context: Context): SharedPreferences {
        if (sps == null) {
            sps = context.getSharedPreferences("default", Context.MODE_PRIVATE)
        }
        return sps!!
    }

    /**
     * 写入字符串，空值不写入
     */
    fun putString(key: String, value: String?, context: Context) {
        // Null, empty or blank values are skipped, leaving any earlier stored value in place;
        // commit writes synchronously.
        if (value != null && !value.isNullOrBlank()) {
            val editor = getSps(context).edit()
            editor.putString(key, value)
            editor.commit()
        }
    }

    /**
     * 读取字符串
     */
    fun getString(key: String, context: Context): String? {
        var value: String? = null
        // A blank key returns null without touching the file, and a missing key also yields null.
        if (!key.isNullOrBlank()) {
            value = getSps(context).getString(key, null)
        }
        return value
    }
}
