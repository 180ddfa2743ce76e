package com.pelsara.repair.activity.sc.focus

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
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import org.greenrobot.eventbus.EventBus

class ScFocusMemberDetailActivity : BasePrintActivity() {

    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var paramStatus: Int = 0 //选择的隐患状态

    private var images1: ArrayList<String> = ArrayList()//气表照
    private var images2: ArrayList<String> = ArrayList()//违章照

    private var LatitudeMemo: String = ""
    private var LongitudeMemo: String = ""

    /**
     * 燃气设施查看与燃气设施检查安全确认
     */
    fun confirmDFBY() {
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            scPlanUserInfo!!.yl = findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()
        }
        if (findViewById<EditText>(R.id.bjyl).text.trim().isNotEmpty()) {
            scPlanUserInfo!!.meterBalance = findViewById<EditText>(R.id.bjyl).text.trim().toString().toDouble()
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

        LogUtils.v("....." + scPlanUserInfo!!.relationship)
    }

    /**
     * 提交数据
     */
    fun subData() {
        var wcz = 0.0 //剩余气量

        if (scPlanUserInfo?.planStatus != "到访不遇" && !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            if (statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患") {
                //自动计算剩余气量
                wcz = findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDouble() + findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()
                if (scPlanUserInfo?.totalBuyGas != null) {
                    wcz -= scPlanUserInfo!!.totalBuyGas!!.toDouble()//总购气量
                }
            }
        }

        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked
            && findViewById<EditText>(R.id.lastChargePointer).text.isNotEmpty()
            && findViewById<EditText>(R.id.icAllowance).text.isNotEmpty()
        ) {
            val new = if (findViewById<EditText>(R.id.lastChargePointer).text.trim().isNotEmpty()) {
                findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDouble()
            } else 0.0
            val byqs = if (findViewById<EditText>(R.id.icAllowance).text.trim().isNotEmpty()) {
                findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()
            } else 0.0
            val buy = if (scPlanUserInfo?.totalBuyGas != null) scPlanUserInfo!!.totalBuyGas!!.toDouble() else 0.0
            val diff = buy - (new + byqs)
            scPlanUserInfo!!.wcz = diff.toInt()
        }
        scPlanUserInfo!!.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text.toString()
        scPlanUserInfo!!.imgs = ""
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).text.toString()
        scPlanUserInfo!!.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
        scPlanUserInfo!!.gasMeterSecurity = if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.latitudeMemo = LatitudeMemo
        scPlanUserInfo!!.longitudeMemo = LongitudeMemo
        scPlanUserInfo!!.repeat = if (findViewById<CheckBox>(R.id.repeat).isChecked) 1 else 2
        if (scPlanUserInfo!!.status == 0 || findViewById<CheckBox>(R.id.repeat).isChecked) {
            scPlanUserInfo!!.safeCheckDate = DateUtil.getDateTime("yyyy-MM-dd HH:mm")
        }

        //气表照
        if (images1 != null && images1.size > 0) {
            scPlanUserInfo!!.meterPhoto = images1[0]
        }

        //违章照
        if (images2 != null && images2.size > 0) {
            for (oneString in images2!!) {
                if (!TextUtils.isEmpty(oneString)) {
                    if (scPlanUserInfo!!.imgs != null && scPlanUserInfo!!.imgs!!.isNotEmpty()) {
                        scPlanUserInfo!!.imgs = scPlanUserInfo!!.imgs + ","
                    }
                    scPlanUserInfo!!.imgs = scPlanUserInfo!!.imgs + oneString
                }
            }
        }

        scPlanUserInfo!!.status = 1

        if (wcz > 10 || wcz < -10) {
            scPlanUserInfo!!.matter = 1
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 3)

            AlertDialog.Builder(this).setTitle("数据异常，是否录入有误?")
                .setPositiveButton("确认") { _, _ ->
                    scPlanUserInfo!!.matter = 0
                    ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 3)
                    Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
                    jumpNext()
                    EventBus.getDefault().post(MemberQueryBus())
                }
                .setNeutralButton("取消", null)
                .create().show()
        } else {
            scPlanUserInfo!!.matter = 0
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 3)
            Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
            jumpNext()
            EventBus.getDefault().post(MemberQueryBus())
        }
    }
}
