/*
 * Sends form-encoded POST requests through HttpHelper and returns each reply as plain text with
 * every angle-bracket tag removed. getLogin builds its address from Attribute.getUrl and posts the
 * cbyId, while upgrade uses Attribute.getScUrl and posts an empty body; neither parses the reply.
 */
package com.pelsara.repair.service

import android.content.Context
import android.util.Log

import com.pelsara.repair.config.Attribute
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.HttpHelper
import com.pelsara.repair.core.util.LogUtils

object MemberService {


    fun getLogin(context: Context, cbyId: String):String {
        val url = "${Attribute.getUrl(context)}/ChaoBiaoService.asmx/GetName";
        Log.i("${javaClass} ${DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS")}", url)
        val body = "cbyId=$cbyId"
        // The non-greedy pattern removes each tag on its own, so a reply such as
        // <string>abc</string> becomes abc and the text between tags is kept.
        val json= HttpHelper.sendPostRequest(body, url).replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$json")
        return json;
    }
    fun upgrade(context: Context):String {
        val url = "${Attribute.getScUrl(context)}/ServiceBusiness.asmx/UpdateApk";
        Log.i("${javaClass} ${DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS")}", url)
        val body = ""
        val json= HttpHelper.sendPostRequest(body, url).replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$json")
        return json;
    }

}
