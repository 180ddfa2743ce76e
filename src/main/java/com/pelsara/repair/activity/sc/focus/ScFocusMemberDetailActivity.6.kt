package com.pelsara.repair.activity.sc.focus

import com.donkingliang.imageselector.utils.StringUtils
import com.pelsara.repair.bus.PrintAjqkBus
import com.pelsara.repair.bus.PrintDfbyBus
import com.pelsara.repair.bus.PrintRqaqyhBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import org.greenrobot.eventbus.EventBus

class ScFocusMemberDetailActivity : BasePrintActivity() {
    private lateinit var scUser: ScUser

    private var scPlanUserInfo: ScPlanUserInfo? = null

    /**
     * 安检情况打印
     */
    fun printZcData(){
        val time = DateUtil.getDateTime("yyyyMMddHHmm")
        val printTime = DateUtil.getDateTime("yyyy年MM月dd日")

        var meterTypeStr = ""
        if(scPlanUserInfo?.meterType == 0){
            meterTypeStr = "机表"
        }else if(scPlanUserInfo?.meterType == 1){
            meterTypeStr = "卡表"
        }else if(scPlanUserInfo?.meterType == 3){
            meterTypeStr = "物联网表"
        }

        //隐患描述
        var yinhuanstr = ""
        var status = ""
        if(scPlanUserInfo?.dangerContent != null && scPlanUserInfo?.dangerContent!!.length>0) {
            for (obj in scPlanUserInfo?.dangerContent!!.split(",")) {
                val strs = obj.split("|")
                status = strs[1]
                if (status.equals("自行整改")) {
                    if (yinhuanstr.length > 0)
                        yinhuanstr += ","
                    yinhuanstr += strs[0]
                }
            }
        }
        if(yinhuanstr.length<=0)
            yinhuanstr = "无"

        //隐患描述
        var yinhuanstr1 = ""
        if(scPlanUserInfo?.dangerContent != null && scPlanUserInfo?.dangerContent!!.length>0) {
            for (obj in scPlanUserInfo?.dangerContent!!.split(",")) {
                val strs = obj.split("|")
                status = strs[1]
                if (status.equals("上门整改")) {
                    if (yinhuanstr1.length > 0)
                        yinhuanstr1 += ","
                    yinhuanstr1 += strs[0]
                }
            }
        }
        if(yinhuanstr1.length<=0)
            yinhuanstr1 = "无"
        EventBus.getDefault().post(PrintAjqkBus(
                time
                ,printTime
                ,scUser.optUserId.toString()
                ,scPlanUserInfo?.userId.toString()
                ,scPlanUserInfo?.userName.toString()
                ,if(StringUtils.isEmptyString(scPlanUserInfo?.address))"" else scPlanUserInfo?.address.toString()
                ,scPlanUserInfo?.meterNumber.toString()
                ,meterTypeStr
                ,scPlanUserInfo?.factoryName.toString()
                ,scPlanUserInfo?.lastChargePointer.toString()
                ,yinhuanstr
                ,yinhuanstr1
                , scUser.realname.toString()
        ))
    }

    fun printDfbyData(){
        val time = DateUtil.getDateTime("yyyyMMddHHmm")
        val printTime = DateUtil.getDateTime("yyyy年MM月dd日HH时mm分")

        EventBus.getDefault().post(PrintDfbyBus(
                time
                ,printTime
                ,scUser.optUserId.toString()
                ,scPlanUserInfo?.userName.toString()
                ,if(StringUtils.isEmptyString(scPlanUserInfo?.address))"" else scPlanUserInfo?.address.toString()
        ))
    }



    /**
     * 燃气安全隐患整改告知书
     */
    fun printYhzgtzsData(){
        val time = DateUtil.getDateTime("yyyyMMddHHmm")
        val printTime = DateUtil.getDateTime("yyyy年MM月dd日")

        //隐患描述
        var yinhuanstr = ""
        var status = ""
        if(scPlanUserInfo?.dangerContent != null && scPlanUserInfo?.dangerContent!!.length>0) {
            for (obj in scPlanUserInfo?.dangerContent!!.split(",")) {
                val strs = obj.split("|")
                status = strs[1]
                if (status.equals("自行整改")) {
                    if (yinhuanstr.length > 0)
                        yinhuanstr += ","
                    yinhuanstr += strs[0]
                }
            }
        }
        if(yinhuanstr.length<=0)
            yinhuanstr = "无"

        //隐患描述
        var yinhuanstr1 = ""
        if(scPlanUserInfo?.dangerContent != null && scPlanUserInfo?.dangerContent!!.length>0) {
            for (obj in scPlanUserInfo?.dangerContent!!.split(",")) {
                val strs = obj.split("|")
                status = strs[1]
                if (status.equals("上门整改")) {
                    if (yinhuanstr1.length > 0)
                        yinhuanstr1 += ","
                    yinhuanstr1 += strs[0]
                }
            }
        }
        if(yinhuanstr1.length<=0)
            yinhuanstr1 = "无"
        EventBus.getDefault().post(PrintRqaqyhBus(
                time
                , printTime
                , scUser.optUserId.toString()
                , scPlanUserInfo?.userId.toString()
                , scPlanUserInfo?.userName.toString()
                , if (StringUtils.isEmptyString(scPlanUserInfo?.address)) "" else scPlanUserInfo?.address.toString()
                , yinhuanstr
                , yinhuanstr1
                ,scUser.realname.toString()
        ))
    }
}
