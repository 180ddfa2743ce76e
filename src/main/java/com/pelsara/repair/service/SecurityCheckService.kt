/*
 * Wraps the endpoints of a remote web service for safety-check cycles, plans, users and meter
 * details. Most methods join Attribute.getScUrl(context) with an endpoint path and build a form
 * parameter string. They post it through HttpHelper and block until the reply arrives, then log
 * the request and reply, strip the tags and either return the text or parse it with Gson.
 * updateUserPhone2 and the callback overload of uploadCheckDetailInfo instead use ScApi with
 * RxJava: the request runs on the io scheduler and results arrive on the Android main thread. The
 * object keeps no fields; its only shared state is SystemUrl.sc_url, set by the callback upload.
 */
package com.pelsara.repair.service

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.pelsara.repair.activity.bean.ScUserHistoryBean
import com.pelsara.repair.activity.network.SystemUrl
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.config.Attribute
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.GsonUtil
import com.pelsara.repair.core.util.HttpHelper
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.service.vo.ScPlanUserInfoVo
import com.pelsara.repair.service.vo.ScUserIdInfo
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.URLEncoder

// Web service responses come wrapped in XML; the tags are stripped before the body is used.
object SecurityCheckService {

    /**
     * Posts corpID to GetCycleData and returns the stripped body as text, with no parsing, leaving
     * interpretation to the caller.
     */
    fun getCycleData(context: Context, corpID: Int): String {
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/GetCycleData"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), url)
        var requestParam: String
        requestParam = "corpID=$corpID"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        // The lazy pattern removes each tag on its own, so <string xmlns="x">[{"id":1}]</string>
        // becomes [{"id":1}]. Any angle-bracketed text inside the body is removed as well.
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        return responseResult
    }

    /**
     * A null cycleId is interpolated as the text null, so the server receives cycleID=null. None
     * of the three values is URL-encoded.
     */
    fun getPlan(context: Context, checkerName: String, cycleId: Int?, planStatus: Int): String? {
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/GetPlan"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), "$url?checkerName=$checkerName&cycleID=$cycleId&planStatus=$planStatus")
        val requestParam = "checkerName=$checkerName&cycleID=$cycleId&planStatus=$planStatus"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        return responseResult
    }

    /**
     * Parses the stripped body as a JSON array of plan users.
     */
    fun getPlanUser(context: Context, planId: Int, planStatus: Int): Array<ScPlanUserInfoVo> {
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/GetPlanUserInfo"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), "$url planID=$planId&planStatus=$planStatus")
        val requestParam = "planID=$planId&planStatus=$planStatus"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        // Gson returns null for an empty body, and the elvis turns that into an empty array. A
        // body that is not valid JSON still throws from fromJson.
        return Gson().fromJson<Array<ScPlanUserInfoVo>>(responseResult, Array<ScPlanUserInfoVo>::class.java) ?: arrayOf()
    }

    /**
     * Sends the plan id under the key safePlanID and returns the parsed list of finished checks.
     */
    fun getFinishSafeCheck(context: Context, planId: Int, checkType: Int): Array<ScUserIdInfo> {
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/GetFinishSafeCheck"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), "$url safePlanID=$planId&checkType=$checkType")
        val requestParam = "safePlanID=$planId&checkType=$checkType"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        // An empty body short-circuits to an empty array, so GsonUtil.deser is only called with
        // non-empty text.
        return if (TextUtils.isEmpty(responseResult)) {
            arrayOf<ScUserIdInfo>()
        } else GsonUtil.deser(responseResult, Array<ScUserIdInfo>::class.java)
    }

    /**
     * Posts corpID to GetSafeState and returns the stripped text unparsed.
     */
    fun getPlanState(context: Context, corpId: Int): String? {
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/GetSafeState"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), url + "?corpID=" + corpId)
        val requestParam = "corpID=$corpId"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        return responseResult
    }

    /**
     * userID is placed into the form string as given, with no URL encoding.
     */
    fun getOneCheckInfo(context: Context, userID: String, safePlanID: Int): Array<ScUserHistoryBean>? {
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/GetOneCheckInfo"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), "$url?userID=$userID&safePlanID=$safePlanID")
        val requestParam = "userID=$userID&safePlanID=$safePlanID"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        // No empty check here: an empty body makes Gson return null, which is why the return type
        // is nullable.
        return Gson().fromJson<Array<ScUserHistoryBean>>(responseResult, Array<ScUserHistoryBean>::class.java)
    }
    //更新状态
    fun updatePlanState(context: Context, planId: Int, planStatus: Int): String? {
        // Like the other update calls, the result is whatever text the server returns after
        // stripping; no success flag is parsed.
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/UpdatePlanState"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), "$url planID=$planId&planStatus=$planStatus")
        // The posted key is lowercase planid, while the log line above writes planID, so the log
        // text is not the exact request body.
        val requestParam = "planid=$planId&planStatus=$planStatus"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        return responseResult
    }

    fun updateUserPhone(context: Context, userId: String, phone: String): String? {
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/UpdateUserPhone"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), "$url userID=$userId&phone=$phone")
        // Only phone is URL-encoded, so a value such as +86 138 is sent as %2B86+138 and is not
        // read as a space and a separator. userId is sent raw.
        val requestParam = "userID=$userId&phone=${URLEncoder.encode(phone, "UTF-8")}"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        return responseResult
    }

    /**
     * Returns an empty string at once, before the asynchronous request completes. Success or
     * failure is only written to the log and never reaches the caller.
     */
    fun updateUserPhone2(context: Context, userId: String, phone: String): String? {
        val params = HashMap<String, String>()
        params["userID"] = userId
        params["phone"] = phone
        ScApi.getApiUrl().UpdateUserPhone(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(result: String) {
                        LogUtils.d("成功")
                    }

                    override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                        LogUtils.d("失败")
                    }
                })
        return ""
    }


    fun updateUserInfo(context: Context, userId: String, phone: String, address: String): String? {
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/UpdateUserInfo"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), "$url userID=$userId&phone=$phone")
        // Phone and address are URL-encoded, but the log line above shows only userID and phone,
        // not the address.
        val requestParam = "userID=$userId&phone=${URLEncoder.encode(phone, "UTF-8")}&userAdr=${URLEncoder.encode(address, "UTF-8")}"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        return responseResult
    }

    /**
     * Posts meter number, biaoXiang and user id to UpdateUserMeterInfo without URL-encoding any of
     * them.
     */
    fun updateBiaoxiang(context: Context, meterNum: String, biaoXiang: String, userId: String): String? {
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/UpdateUserMeterInfo"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), "$url meterNum=$meterNum&biaoXiang=$biaoXiang&userID=$userId")
        val requestParam = "meterNum=$meterNum&biaoXiang=$biaoXiang&userID=$userId"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        return responseResult
    }

    @Synchronized
    fun uploadCheckDetailInfo(context: Context, info: String): String? {
        Logger.d("ThreadPoolManager  ----Runnable post----")
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/AddCheckDetailInfo"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), "$url info=$info")
        // The whole info payload becomes a single URL-encoded form field, so characters such as &
        // or = inside it do not split the body.
        val requestParam = "info=${URLEncoder.encode(info, "UTF-8")}"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        return responseResult
    }

    /**
     * The lock covers only building and subscribing the request, which returns at once; the upload
     * itself runs later on the io scheduler. The callback receives 成功 or 失败 together with the
     * caller's index on the main thread. This lets a caller uploading several items match each
     * result to its item.
     */
    @Synchronized
    fun uploadCheckDetailInfo(info: String, index: Int, responseResult: (result: String, index: Int) -> Unit) {
        val params = HashMap<String, String>()
        params["info"] = info
        // Makes sure SystemUrl.sc_url holds a value before the ScApi call, copying it from
        // SystemConst when it is empty.
        if (TextUtils.isEmpty(SystemUrl.sc_url)) {
            SystemUrl.sc_url = SystemConst.getInstance().scUrl
        }
        ScApi.getApiUrl().AddCheckDetailInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(result: String) {
                        responseResult.invoke("成功", index)
                        LogUtils.d("成功")
                    }

                    override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                        responseResult.invoke("失败", index)
                        LogUtils.d("失败")
                    }
                })
    }

    @Throws(IOException::class)
    fun uploadCheckDetailInfo1(context: Context, info: String): String? {
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/AddCheckDetailInfo"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), "$url info=$info")
        val requestParam = info
        var responseResult = HttpHelper.sendPostArrayRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        return responseResult
    }

    /**
     * Posts corpID to GetSafeCheckContent and returns the stripped text for the caller to parse.
     */
    fun getSafeCheckContent(context: Context, corpId: Int): String? {
        val url = Attribute.getScUrl(context) + "/ServiceBusiness.asmx/GetSafeCheckContent"
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), "$url corpID=$corpId")
        val requestParam = "corpID=$corpId"
        var responseResult = HttpHelper.sendPostRequest(requestParam, url)
        Log.i(this.javaClass.toString() + " " + DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss.SSS"), responseResult)
        responseResult = responseResult.replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$responseResult")
        return responseResult
    }
}
