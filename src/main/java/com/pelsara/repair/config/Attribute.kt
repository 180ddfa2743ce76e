package com.pelsara.repair.config

import android.content.Context
import com.pelsara.repair.core.util.ShareUtil

/**
 * 服务器地址（ConfigActivity保存的ip、端口），不带结尾的“/”
 */
object Attribute {

    /**
     * 抄表系统
     */
    @JvmStatic
    fun getUrl(context: Context): String =
        "http://" + ShareUtil.getString("ip", context) + ":" + ShareUtil.getString("port", context)

    /**
     * 安检系统
     */
    @JvmStatic
    fun getScUrl(context: Context): String =
        "http://" + ShareUtil.getString("scIp", context) + ":" + ShareUtil.getString("scPort", context)
}
