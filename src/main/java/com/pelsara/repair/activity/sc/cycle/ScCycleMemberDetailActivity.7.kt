package com.pelsara.repair.activity.sc.cycle

import android.app.AlertDialog
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.pelsara.repair.R
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import org.greenrobot.eventbus.EventBus

// Handlers that read the form fields into the current plan user record and save it,
// including the check for abnormal readings.
class ScCycleMemberDetailActivity : BasePrintActivity() {

    private var paramStatus: Int = 0
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var images1: ArrayList<String> = ArrayList()
    private var images2: ArrayList<String> = ArrayList()
    private var LatitudeMemo: String = ""
    private var LongitudeMemo: String = ""
    fun confirmDFBY() {
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            scPlanUserInfo!!.yl = if (TextUtils.isEmpty(findViewById<EditText>(R.id.icAllowance).text)) 0.0
            else findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble()
        }
        if (findViewById<EditText>(R.id.bjyl).text.toString().trim().isNotEmpty()) {
            scPlanUserInfo!!.meterBalance = findViewById<EditText>(R.id.bjyl).text.toString().trim().toDouble()
        }
        scPlanUserInfo!!.gasEquipRql = if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipOther = if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).text.toString().trim()
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).text.toString().trim()
        scPlanUserInfo!!.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0
        scPlanUserInfo!!.checkEducationName = if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""

        scPlanUserInfo!!.planStatus = statusArray[paramStatus]
        scPlanUserInfo!!.receptionist = findViewById<EditText>(R.id.receptionist).text.toString()
        if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) {
            scPlanUserInfo!!.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
            scPlanUserInfo!!.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
            scPlanUserInfo!!.relationship = "亲属"
        }
    }

    fun subData() {
        var yl = 0.0

        if (!(scPlanUserInfo?.planStatus == "到访不遇") && !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked&&(statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患")) {

            yl = findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().toDouble() +
                    findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble()
            if (scPlanUserInfo?.totalBuyGas != null) {
                yl -= scPlanUserInfo?.totalBuyGas!!.toDouble()
            }
        }
        //未充值
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked && findViewById<EditText>(R.id.lastChargePointer).text.isNotEmpty() && findViewById<EditText>(R.id.icAllowance).text.isNotEmpty()) {
            val v1 = if (findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().isNotEmpty()) findViewById<EditText>(R.id.lastChargePointer).text!!.toString().trim().toDouble() else 0.0
            val v2 = if (findViewById<EditText>(R.id.icAllowance).text.toString().trim().isNotEmpty()) findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble() else 0.0
            var sum = 0.0
            if (scPlanUserInfo?.totalBuyGas != null) {
                sum += (scPlanUserInfo?.totalBuyGas!!.toDouble())
            }

            scPlanUserInfo!!.wcz = (sum - (v1 + v2)).toInt()
        }
        scPlanUserInfo!!.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text.toString()
        scPlanUserInfo!!.imgs = ""
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).text.toString()

        scPlanUserInfo!!.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
        scPlanUserInfo!!.gasMeterSecurity = if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.latitudeMemo = LatitudeMemo
        scPlanUserInfo!!.longitudeMemo = LongitudeMemo
        scPlanUserInfo!!.repeat = if (findViewById<CheckBox>(R.id.repeat).isChecked) 1 else 2

        if (scPlanUserInfo!!.status == 0 || findViewById<CheckBox>(R.id.repeat).isChecked)
            scPlanUserInfo!!.safeCheckDate =  DateUtil.getDateTime("yyyy-MM-dd HH:mm")

        if (images1 != null && images1.size > 0) {
            scPlanUserInfo!!.meterPhoto = images1[0]
        }
        if (images2 != null && images2.size > 0) {

            images2.forEach {
                if (it.isNotEmpty()) {
                    if (scPlanUserInfo!!.imgs != null && scPlanUserInfo!!.imgs!!.isNotEmpty()) {
                        scPlanUserInfo!!.imgs += ","
                    }
                    scPlanUserInfo!!.imgs += it
                }
            }
        }
        scPlanUserInfo!!.status = 1
        if (yl > 10.0 || yl < -10.0) {
            scPlanUserInfo!!.matter = 1
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!,2)

            android.app.AlertDialog.Builder(this)
                .setTitle("数据异常，是否录入有误?")
                .setPositiveButton("确认") { di, i ->
                    scPlanUserInfo!!.matter = 0
                    ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!,2)
                    Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
                    jumpNext()
                    EventBus.getDefault().post(MemberQueryBus())
                }
                .setNeutralButton("取消", null).create().show()
        } else {
            scPlanUserInfo!!.matter = 0
                    ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!,2)
                    Toast.makeText(this, "保存成功", 1).show()
                    jumpNext()
            EventBus.getDefault().post(MemberQueryBus())
        }
    }
}
