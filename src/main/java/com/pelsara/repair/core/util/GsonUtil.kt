/*
 * Reads one top-level key of a JSON object string as text, or turns a string into a given class,
 * using one shared Gson instance.
 */
package com.pelsara.repair.core.util

import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * Gson工具类
 */
object GsonUtil {

    private val gson = Gson()

    /**
     * 取json对象中某个key的值，没有时返回空串
     */
    @JvmStatic
    fun getJsonFromKey(json: String?, key: String): String {
        // Throws when the text is not a JSON object.
        val element = JsonParser.parseString(json).asJsonObject.get(key)
        return if (element == null || element.isJsonNull) "" else element.asString
    }

    @JvmStatic
    fun <T> deser(json: String, cls: Class<T>): T = gson.fromJson(json, cls)
}
