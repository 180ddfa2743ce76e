/*
 * Calls endpoints on the Attribute.getUrl host with form-encoded POST requests through HttpHelper,
 * strips every angle-bracket tag from each reply, and turns the remaining text into the type the
 * caller needs. getNoDownload and getPlanUserInfo decode JSON arrays, getPlanCount and
 * updatePlanState read a single integer or boolean, and upLoadChaoBiaoInfo sends a JSON string and
 * returns the stripped reply unparsed. The object keeps no state between calls, so the methods can
 * be called in any order.
 */
package com.pelsara.repair.service

import android.content.Context
import java.net.URLEncoder

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.pelsara.repair.config.Attribute
import com.pelsara.repair.core.util.HttpHelper
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.service.vo.PlanUserInfoVo
import com.pelsara.repair.service.vo.PlanVo

object PlanService {


    fun getNoDownload(context: Context, cbyId: String):Array<PlanVo> {
        val url: String ="${Attribute.getUrl(context)}/ChaoBiaoService.asmx/GetPlan";
        val body = "cbyId=$cbyId"
        val json: String = HttpHelper.sendPostRequest(body, url).replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$json")
        // Gson binds the JSON array straight onto PlanVo fields by name; text left after stripping
        // that is not valid JSON makes fromJson throw.
        val array = Gson().fromJson(json, Array<PlanVo>::class.java)
        return array;
    }

    fun getPlanCount(context: Context, planId: Int): Int {
        val url: String =
            "${Attribute.getUrl(context)}/ChaoBiaoService.asmx/GetGasUserInfoCount";
        val body: String = "planId=$planId"
        val json: String = HttpHelper.sendPostRequest(body, url).replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$json")
        // A reply of 12 gives 12, but toInt does not trim, so surrounding whitespace, an empty
        // reply or any other character throws NumberFormatException.
        val count: Int = json.toInt()
        return count;
    }

    fun getPlanUserInfo(context: Context, planId: Int): Array<PlanUserInfoVo> {
        val url: String =
            "${Attribute.getUrl(context)}/ChaoBiaoService.asmx/GetGasUserInfo";
        val body: String = "planId=$planId"
        val json: String = HttpHelper.sendPostRequest(body, url).replace("<.*?>".toRegex(), "")
        LogUtils.v("$url|${body}|$json")
        // The tree is read key by key because most keys are Chinese column names that differ from
        // the PlanUserInfoVo property names.
        val hashMapObj = JsonParser().parse(json)
        var array = arrayOf<PlanUserInfoVo>();
        for (jsonObj in hashMapObj.asJsonArray) {
            val planUser = jsonObj.asJsonObject;
            val entity = PlanUserInfoVo();
            // Every key below must be present and non-null in each object: a missing key makes get
            // return null and the accessor call fail, and a JSON null throws
            // UnsupportedOperationException. Numeric accessors also accept numbers sent as
            // strings, so "5" still reads as 5.
            entity.userCode = planUser["用户编号"].asString;
            entity.memberName = planUser["姓名"].asString;
            entity.address = planUser["地址"].asString;
            entity.useType = planUser["用气类型"].asString;
            entity.gasType = planUser["燃气表类型"].asInt
            entity.username = planUser["抄表员"].asString;
            entity.affiliatedBook = planUser["所属收费册"].asString;
            entity.balance = planUser["抄表前结余"].asDouble;
            entity.arrears = planUser["前期欠费"].asDouble;
            entity.lateFee = planUser["滞纳金"].asDouble;
            entity.gasPurchaseCount = planUser["累计购气量"].asInt;
            entity.memberStatus = planUser["用户状态"].asString;
            entity.chargerId = planUser["ChargerID"].asString;
            entity.chargeBooksId = planUser["ChargeBooksID"].asString;
            entity.lastChargePointer = planUser["LastChargePointer"].asInt;
            entity.companyId = planUser["CompanyID"].asInt;
            entity.gasTypeId = planUser["GasTypeID"].asInt;
            entity.memberPhone = planUser["联系电话"].asString;
            entity.openGasDate = planUser["OpenGasDate"].asString;
            entity.lastFeeDate = planUser["最后收费日期"].asString;
            entity.cateId = planUser["cateID"].asInt;
            entity.price = planUser["price"].asDouble;
            entity.chaoBiaoOrder =planUser["ChaoBiaoOrder"].asInt;
            entity.isJiKaConvert = planUser["IsJiKaConvert"].asInt;
            entity.huanbiaoGasCount = planUser["huanbiaoGasCount"].asInt;
            entity.lastReplaceGas = planUser["最后换表日期"].asString;
            entity.gasCode = planUser["燃气表号"].asString;
            entity.fee1 = planUser["一档单价"].asString;
            entity.limited1 = planUser["一档限量"].asString;
            entity.fee2 = planUser["二档单价"].asString;
            entity.limited2 = planUser["二档限量"].asString;
            entity.fee3 = planUser["三档单价"].asString;
            entity.isLadder = planUser["是否阶梯"].asInt;
            entity.ladderType = planUser["阶梯类型"].asString;
            entity.rdql = planUser["认定气量"].asString;
            entity.rdqlRemaining = planUser["认定剩余量"].asString;
            entity.grandTotal1 = planUser["一阶累计"].asString;
            entity.grandTotal2 = planUser["二阶累计"].asString;
            entity.grandTotal3 = planUser["三阶累计"].asString;

            // plus returns a new array one element longer, so n users cause n copies; entries keep
            // the order of the JSON array, and an empty JSON array returns an empty result.
            array = array.plus(entity);
        }
        return array;
    }


    fun updatePlanState(context: Context,  planId: Int): Boolean {
        val url: String =
            "${Attribute.getUrl(context)}/ChaoBiaoService.asmx/UpdatePlanState"
        val body: String = "planId=$planId"
        val json = HttpHelper.sendPostRequest(body, url).replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$json")
        // toBoolean gives true only for the text true in any letter case, so a reply of 1 or an
        // empty reply yields false.
        return json.toBoolean();
    }



    fun upLoadChaoBiaoInfo(context: Context,  json: String):String {
        val url: String =
            "${Attribute.getUrl(context)}/ChaoBiaoService.asmx/UpLoadChaoBiaoInfo"
        // The log shows the JSON before encoding, while the request sends the encoded form.
        LogUtils.v(".....url:$url.........body:info=$json")
        // Encoding keeps characters such as & and = inside the JSON from splitting the form body;
        // for example {"a":1} is sent as %7B%22a%22%3A1%7D.
        val body: String = "info=${URLEncoder.encode(json, "UTF-8")}"
        val result: String = HttpHelper.sendPostRequest(body, url).replace("<.*?>".toRegex(), "")
        LogUtils.v("$url:$result")
        return result;
    }

}
