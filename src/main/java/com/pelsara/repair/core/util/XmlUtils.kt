/*
 * Walks an XML string with Android's pull parser, event by event from the start to END_DOCUMENT,
 * and returns nothing.
 */
package com.pelsara.repair.core.util

import android.text.TextUtils
import android.util.Xml

import java.io.StringReader

import org.xmlpull.v1.XmlPullParser

object XmlUtils {
    /**
     * 解析以XML的格式封装的信息
     */
    fun parseXMLString(XMLString: String) {
        // An empty string throws NullPointerException before any parsing.
        if (TextUtils.isEmpty(XMLString)) {
            throw NullPointerException()
        }
        //构建XmlPullParser初始化器
        val parser = Xml.newPullParser()
        try {
            parser.setInput(StringReader(XMLString))
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                parser.name
                eventType = parser.next()
            }
        } catch (e: Exception) {
            // Malformed XML or read errors are printed and swallowed, so the method returns
            // normally after a parse failure.
            e.printStackTrace()
        }
    }
}
