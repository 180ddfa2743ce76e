/*
 * Wraps one private preferences file reached through the Application in LeoUtils, so
 * LeoUtils.initContext must run first. Objects go in and out as Gson JSON under a key; other
 * values are stored by their runtime type. Every write uses commit, which blocks until the file is
 * written.
 */
package com.pelsara.repair.core.util

import android.content.Context
import com.google.gson.Gson

/**
 * SharedPreferences工具类：对象以json保存
 */
object PreferenceUtil {

    private val gson = Gson()

    private fun sps() = LeoUtils.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE)

    @JvmStatic
    fun <T> getByClass(key: String?, cls: Class<T>): T? {
        val json = sps().getString(key, null) ?: return null
        return gson.fromJson(json, cls)
    }

    @JvmStatic
    fun putByClass(key: String?, obj: Any) {
        sps().edit().putString(key, gson.toJson(obj)).commit()
    }

    @JvmStatic
    fun removeByClass(key: String?, cls: Class<*>) {
        sps().edit().remove(key).commit()
    }

    @JvmStatic
    fun put(key: String, value: Any) {
        val editor = sps().edit()
        // Any type other than Int, Long, Boolean or Float is stored as its toString text; for
        // example, a Double 1.5 becomes the string 1.5.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.commit()
    }

    @JvmStatic
    fun get(key: String, def: Any): Any {
        val sps = sps()
        // The default's type picks the getter, so it must match how the key was stored; reading a
        // key saved as a string with an Int default throws ClassCastException.
        return when (def) {
            is Int -> sps.getInt(key, def)
            is Long -> sps.getLong(key, def)
            is Boolean -> sps.getBoolean(key, def)
            is Float -> sps.getFloat(key, def)
            else -> sps.getString(key, def.toString())!!
        }
    }
}
