package com.pelsara.repair.activity.sc

import android.app.AlertDialog
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.pelsara.repair.R
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import org.greenrobot.eventbus.EventBus

class ScMemberDetailNewActivity : BasePrintActivity() {

    var scPlanUserInfo: ScPlanUserInfo? = null
    var checkType = -1
    private var images1: ArrayList<String> = ArrayList()
    private var ajPhotos: ArrayList<String> = ArrayList()
    private var LatitudeMemo = ""
    private var LongitudeMemo = ""
    private var paramStatus = 0
    private var autoList = ArrayList<String>()

    // Saves the member form; a gas deviation outside ±10 is flagged and must be confirmed
    fun subData(saveType: Int) {
        var wcz = 0.0
        if (
            scPlanUserInfo?.planStatus != "到访不遇" &&
            !(findViewById(R.id.gasMeterSecurityCheckBox) as CheckBox).isChecked &&
            (statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患")
        ) {
            wcz = (findViewById(R.id.lastChargePointer) as EditText).text.toString().trim().toDouble() + (findViewById(R.id.icAllowance) as EditText).text.toString().trim().toDouble()
            if (scPlanUserInfo?.totalBuyGas != null) {
                wcz -= scPlanUserInfo?.totalBuyGas!!.toDouble()
            }
        }
        if (
            !(findViewById(R.id.gasMeterSecurityCheckBox) as CheckBox).isChecked &&
            (findViewById(R.id.lastChargePointer) as EditText).text.length > 0 &&
            (findViewById(R.id.icAllowance) as EditText).text.length > 0
        ) {
            val lastChargePointer = if ((findViewById(R.id.lastChargePointer) as EditText).text.toString().trim().isNotEmpty()) {
                (findViewById(R.id.lastChargePointer) as EditText).text.toString().trim().toDouble()
            } else {
                0.0
            }
            val icAllowance = if ((findViewById(R.id.icAllowance) as EditText).text.toString().trim().isNotEmpty()) {
                (findViewById(R.id.icAllowance) as EditText).text.toString().trim().toDouble()
            } else {
                0.0
            }
            val wczDiff = (if (scPlanUserInfo?.totalBuyGas != null) scPlanUserInfo?.totalBuyGas!!.toDouble() else 0.0) - (lastChargePointer + icAllowance)
            scPlanUserInfo!!.wcz = wczDiff.toInt()
        }
        scPlanUserInfo!!.lastChargePointer = (findViewById(R.id.lastChargePointer) as EditText).text.toString()
        scPlanUserInfo!!.imgs = ""
        scPlanUserInfo!!.memo = (findViewById(R.id.memo) as EditText).text.toString()
        scPlanUserInfo!!.xianGouType = if ((findViewById(R.id.limit) as CheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasMeterSecurity = if ((findViewById(R.id.gasMeterSecurityCheckBox) as CheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.latitudeMemo = LatitudeMemo
        scPlanUserInfo!!.longitudeMemo = LongitudeMemo
        scPlanUserInfo!!.repeat = if ((findViewById(R.id.repeat) as CheckBox).isChecked) 1 else 0
        if (scPlanUserInfo!!.status == 0) {
            scPlanUserInfo!!.safeCheckDate = DateUtil.getDateTime("yyyy-MM-dd HH:mm")
        }
        if (images1 != null && images1!!.size > 0) {
            scPlanUserInfo!!.meterPhoto = images1!![0]
        }

        if (ajPhotos != null && ajPhotos!!.size > 1) {
            ajPhotos!!.forEach { url ->
                if (!TextUtils.isEmpty(url)) {
                    if (scPlanUserInfo!!.imgs != null && scPlanUserInfo!!.imgs!!.isNotEmpty()) {
                        scPlanUserInfo!!.imgs = scPlanUserInfo!!.imgs + ","
                    }
                    scPlanUserInfo!!.imgs = scPlanUserInfo!!.imgs + url
                }
            }
        }
        if (autoList.size > 0) {
            scPlanUserInfo!!.voicePath = autoList[0]
        }
        scPlanUserInfo!!.status = 1
        if (wcz > 10 || wcz < -10) {
            scPlanUserInfo!!.matter = 1
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
            AlertDialog.Builder(this)
                .setTitle("数据异常，是否录入有误?")
                .setPositiveButton("确认") { dialog, which ->
                    scPlanUserInfo!!.matter = 0
                    ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
                    if (saveType == 1) {
                        subServiceData()
                    } else {
                        Toast.makeText(this@ScMemberDetailNewActivity, "保存成功", Toast.LENGTH_LONG).show()
                        jumpNext()
                        EventBus.getDefault().post(MemberQueryBus())
                    }
                }.setNeutralButton("取消", null).create().show()
        } else {
            scPlanUserInfo!!.matter = 0
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
            if (saveType == 1) {
                subServiceData()
            } else {
                Toast.makeText(this@ScMemberDetailNewActivity, "保存成功", Toast.LENGTH_LONG).show()
                jumpNext()
                EventBus.getDefault().post(MemberQueryBus())
            }
        }
    }
}
