/*
 * Sends login, image-upload and password-change requests to paths under /ServiceBusiness.asmx on
 * the base address from Attribute.getScUrl, and turns each reply into plain text by deleting every
 * angle-bracket tag. Three methods call HttpHelper and return the stripped body directly to their
 * caller. The callback login goes through ScApi with RxJava instead: it does the call on the io
 * scheduler and delivers the result on the Android main thread. Before that call, it fills
 * SystemUrl.sc_url from SystemConst if the URL is empty.
 */
package com.pelsara.repair.service

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.pelsara.repair.activity.network.SystemUrl
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.config.Attribute
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.HttpHelper
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.URLEncoder

object ScMemberService {

    fun getLogin(context: Context, loginName: String, pwd: String): String {
        val url: String = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/CheckLoginUser"
        Log.i(
            ScMemberService::class.java.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"),
            url
        )
        // Both values are URL-encoded as UTF-8 so that an & or = inside them cannot split the form
        // body; for example, a password a&b is sent as a%26b.
        val arr = "loginName=${URLEncoder.encode(loginName, "UTF-8")}&pwd=${URLEncoder.encode(pwd, "UTF-8")}"
        val body: String = HttpHelper.sendPostRequest(arr, url)
        Log.i(
            ScMemberService::class.java.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"),
            body
        )
        // strip the XML wrapper of the web service reply
        var reg = "<.*?>".toRegex()
        // The lazy .*? removes each tag on its own, so <string>ok</string> becomes ok, whereas a
        // greedy .* would delete everything from the first < to the last >.
        val repairTasks = body.replace(reg, "")
        LogUtils.v(url + ":" + repairTasks)
        return repairTasks
    }

    fun getLogin(
        context: Context,
        loginName: String,
        pwd: String,
        responseResult: (String) -> Unit
    ) {
        // Only a null or empty URL is replaced, so a value already set elsewhere is kept.
        if (TextUtils.isEmpty(SystemUrl.sc_url)) {
            SystemUrl.sc_url = SystemConst.getInstance().scUrl
        }
        val map: MutableMap<String, String> = HashMap()
        map["loginName"] = loginName
        map["pwd"] = pwd
        ScApi.getApiUrl().CheckLoginUser(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String>() {
                // The reply may still come out empty if it held nothing but tags.
                override fun onSuccess(result: String) {
                    val reg = "<.*?>".toRegex()
                    val resultStr = (result.replace(reg, ""))
                    responseResult(resultStr)
                    LogUtils.d("成功")
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    if (errorMsg != null) {
                        ToastUtils.toastFail(errorMsg)
                    } else {
                        ToastUtils.toastFail("登录失败")
                    }
                    // The callback runs on failure too, with an empty string, after the toast
                    // shows the server message or the fixed login-failed text. Callers therefore
                    // get one callback per request and can read an empty value as a failed login.
                    responseResult("")
                    LogUtils.d("失败")
                }
            })
    }

    /**
     * HttpHelper.uploadPostRequest sends the file at path together with the three form values. The
     * reply is stripped of tags the same way as in getLogin, so the result is plain text.
     */
    @Throws(IOException::class)
    fun uploadImage(
        context: Context,
        path: String,
        userName: String,
        userAddress: String,
        safeCheckDate: String
    ): String? {
        val url: String = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/FileUploadImage"
        Log.i(
            ScMemberService::class.java.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"),
            url
        )

        val body: String = HttpHelper.uploadPostRequest(
            url,
            path,
            userName,
            userAddress,
            safeCheckDate
        )
        Log.i(
            ScMemberService::class.java.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"),
            body
        )
        var reg = "<.*?>".toRegex()
        val repairTasks = body.replace(reg, "")
        LogUtils.v(url + ":" + repairTasks)
        return repairTasks
    }
    fun editPassword(context: Context, optUserId: Int?, password: String): String {
        val url: String = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/UpdateOperPwd"
        Log.i(
            ScMemberService::class.java.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"),
            url
        )
        // optUserId is inserted without encoding, and a null Int renders as the text null in the
        // body.
        val arr = "optUserID=${optUserId}&password=${URLEncoder.encode(password, "UTF-8")}"
        val body: String = HttpHelper.sendPostRequest(arr, url)
        Log.i(
            ScMemberService::class.java.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"),
            body
        )
        var reg = "<.*?>".toRegex()
        val repairTasks = body.replace(reg, "")
        LogUtils.v(url + ":" + repairTasks)
        return repairTasks
    }

}
