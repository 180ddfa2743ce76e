package com.pelsara.repair.activity.sc.temp

import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.donkingliang.imageselector.utils.StringUtils
import com.pelsara.repair.R
import com.pelsara.repair.bus.PrintAjqkBus
import com.pelsara.repair.bus.PrintDfbyBus
import com.pelsara.repair.bus.PrintRqaqyhBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import org.greenrobot.eventbus.EventBus

class ScTempMemberDetailActivity : BasePrintActivity() {
    private lateinit var scUser: ScUser

    private var scPlanUserInfo: ScPlanUserInfo? = null

    fun printZcData() {
        // 时间
        val date = DateUtil.getDateTime("yyyyMMddHHmm")
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日")

        val meterType = when (scPlanUserInfo?.meterType) {
            0 -> "机表"
            1 -> "卡表"
            3 -> "物联网表"
            else -> ""
        }

        /**
         * 自行整改
         */
        var zxzg = ""
        val dangerContent = scPlanUserInfo?.dangerContent
        if (!dangerContent.isNullOrEmpty() && dangerContent.isNotEmpty()) {
            val dstr: Array<String> = dangerContent.split(",").toTypedArray()
            for (j in dstr.indices) {
                val strs = dstr[j].split("\\|".toRegex()).toTypedArray()
                if ("自行整改" == strs[1]) {
                    if (zxzg.isNotEmpty()) {
                        zxzg += ","
                    }
                    zxzg += strs[0]
                }
            }
        }
        if (zxzg.isEmpty()) {
            zxzg = "无"
        }

        /**
         * 上门整改
         */
        var smzg = ""
        if (!dangerContent.isNullOrEmpty() && dangerContent.isNotEmpty()) {
            val dstr: Array<String> = dangerContent.split(",").toTypedArray()
            for (j in dstr.indices) {
                val strs = dstr[j].split("\\|".toRegex()).toTypedArray()
                if ("上门整改" == strs[1]) {
                    if (smzg.isNotEmpty()) {
                        smzg += ","
                    }
                    smzg += strs[0]
                }
            }
        }
        if (smzg.isEmpty()) {
            smzg = "无"
        }
        EventBus.getDefault().post(PrintAjqkBus(date, printDate, scUser.optUserId.toString(), scPlanUserInfo?.userId.toString(), scPlanUserInfo?.userName.toString(), (if (StringUtils.isEmptyString(scPlanUserInfo?.address)) "" else scPlanUserInfo?.address).toString(), scPlanUserInfo?.meterNumber.toString(), meterType, scPlanUserInfo?.factoryName.toString(), scPlanUserInfo?.lastChargePointer.toString(), zxzg.toString(), smzg.toString(), scUser.realname.toString()))
    }

    fun _printDfbyData() {
        // 时间
        val date = DateUtil.getDateTime("yyyyMMddHHmm")
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日HH时mm分")
        EventBus.getDefault().post(PrintDfbyBus(date, printDate, scUser.optUserId.toString(), scPlanUserInfo?.userName.toString(), (if (StringUtils.isEmptyString(scPlanUserInfo?.address)) "" else scPlanUserInfo?.address).toString()))
    }


    fun printYhzgtzsData() {
        // 时间
        val date = DateUtil.getDateTime("yyyyMMddHHmm")
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日")

        /**
         * 自行整改
         */
        var zxzg = ""
        val dangerContent = scPlanUserInfo?.dangerContent
        if (!dangerContent.isNullOrEmpty() && dangerContent.isNotEmpty()) {
            val dstr: Array<String> = dangerContent.split(",").toTypedArray()
            for (j in dstr.indices) {
                val strs = dstr[j].split("\\|".toRegex()).toTypedArray()
                if ("自行整改" == strs[1]) {
                    if (zxzg.isNotEmpty()) {
                        zxzg += ","
                    }
                    zxzg += strs[0]
                }
            }
        }
        if (zxzg.isEmpty()) {
            zxzg = "无"
        }

        /**
         * 上门整改
         */
        var smzg = ""
        if (!dangerContent.isNullOrEmpty() && dangerContent.isNotEmpty()) {
            val dstr: Array<String> = dangerContent.split(",").toTypedArray()
            for (j in dstr.indices) {
                val strs = dstr[j].split("\\|".toRegex()).toTypedArray()
                if ("上门整改" == strs[1]) {
                    if (smzg.isNotEmpty()) {
                        smzg += ","
                    }
                    smzg += strs[0]
                }
            }
        }
        if (smzg.isEmpty()) {
            smzg = "无"
        }

        EventBus.getDefault().post(PrintRqaqyhBus(date, printDate, scUser.optUserId.toString(), scPlanUserInfo?.userId.toString(), scPlanUserInfo?.userName.toString(), (if (StringUtils.isEmptyString(scPlanUserInfo?.address)) "" else scPlanUserInfo?.address).toString(), zxzg.toString(), smzg.toString(), scUser.realname.toString()))
    }


    private var paramStatus = 0

    fun confirmDFBY() {
        LogUtils.v("........" + (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked))
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            scPlanUserInfo!!.setYl(findViewById<EditText>(R.id.icAllowance).getText().toString().trim().toDouble())
        }
        if (findViewById<EditText>(R.id.bjyl).getText().toString().trim().length > 0) {
            scPlanUserInfo!!.setMeterBalance(findViewById<EditText>(R.id.bjyl).getText().toString().trim().toDouble())
        }
        scPlanUserInfo!!.setGasEquipRql(if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked()) 1 else 0)
        scPlanUserInfo!!.setGasEquipRqrsq(if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked()) 1 else 0)
        scPlanUserInfo!!.setGasEquipRqbgl(if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked()) 1 else 0)
        scPlanUserInfo!!.setGasEquipBwrg(if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked()) 1 else 0)
        scPlanUserInfo!!.setGasEquipOther(if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked()) 1 else 0)
        scPlanUserInfo!!.setGasEquipOtherValue(findViewById<EditText>(R.id.qtText).getText().toString().trim())
        scPlanUserInfo!!.setMemo(findViewById<EditText>(R.id.memo).getText().toString().trim())
        scPlanUserInfo!!.setIsrecheck(if (findViewById<CheckBox>(R.id.isrecheck).isChecked()) 1 else 0)
        scPlanUserInfo!!.setCheckEducationName(if (findViewById<CheckBox>(R.id.checkEducationName).isChecked()) "燃气使用证书" else "")
        scPlanUserInfo!!.setPlanStatus(statusArray.get(paramStatus))
        scPlanUserInfo!!.setReceptionist(findViewById<EditText>(R.id.receptionist).getText().toString())
        when (findViewById<Spinner>(R.id.relation).getSelectedItemPosition()) {
            0 -> scPlanUserInfo!!.setRelationship("本人")
            1 -> scPlanUserInfo!!.setRelationship("租赁")
            2 -> scPlanUserInfo!!.setRelationship("亲属")
        }
    }
}
