package com.pelsara.repair.activity.sc

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.pelsara.repair.R
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.permissionx.guolindev.PermissionX

class ScMemberDetailActivity : BasePrintActivity() {

    fun confirmDFBY() {
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked()) {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.icAllowance).getText())) {
                scPlanUserInfo!!.yl = 0.0
            } else {
                scPlanUserInfo!!.yl = findViewById<EditText>(R.id.icAllowance).getText().toString().trim().toDouble()
            }
        }
        if (findViewById<EditText>(R.id.bjyl).getText().toString().trim().length > 0) scPlanUserInfo!!.meterBalance = findViewById<EditText>(R.id.bjyl).getText().toString().trim().toDouble()
        scPlanUserInfo!!.gasEquipRql = if ((findViewById<CheckBox>(R.id.rqzCheckBox).isChecked)) 1 else 0
        scPlanUserInfo!!.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipOther = if ((findViewById<CheckBox>(R.id.qtCheckBox).isChecked)) 1 else 0
        scPlanUserInfo!!.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).getText().toString().trim()
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).getText().toString().trim()
        scPlanUserInfo!!.isrecheck = if ((findViewById<CheckBox>(R.id.isrecheck).isChecked)) 1 else 0
        //是否有有效的燃气使用证书
        scPlanUserInfo!!.checkEducationName = if ((findViewById<CheckBox>(R.id.checkEducationName).isChecked)) "燃气使用证书" else ""
        // 用户现状
        scPlanUserInfo!!.planStatus = statusArray[paramStatus]
        scPlanUserInfo!!.receptionist = findViewById<EditText>(R.id.receptionist).getText().toString()

        if (findViewById<Spinner>(R.id.relation).getSelectedItemPosition() == 0) {
            scPlanUserInfo!!.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).getSelectedItemPosition() == 1) {
            scPlanUserInfo!!.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).getSelectedItemPosition() == 2) {
            scPlanUserInfo!!.relationship = "亲属"
        }
    }

    fun subData() {

        var merit = 0.0

        //正常用户
        if (scPlanUserInfo?.planStatus != "到访不遇") {
            if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked()) {
                if (statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患") {
                    val a = findViewById<EditText>(R.id.lastChargePointer).getText().toString().trim().toDouble()
                    val b = findViewById<EditText>(R.id.icAllowance).getText().toString().trim().toDouble()
                    val totalBuyGas = scPlanUserInfo?.totalBuyGas?.toDouble() ?: 0.0
                    val c = a + b - totalBuyGas
                    merit = c
                }
            }
        }

        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked() && findViewById<EditText>(R.id.lastChargePointer).getText().length > 0 && findViewById<EditText>(R.id.icAllowance).getText().length > 0) {
            var aa = 0.toDouble()
            var bb = 0.toDouble()

            aa = if (findViewById<EditText>(R.id.lastChargePointer).getText().toString().trim().length > 0) findViewById<EditText>(R.id.lastChargePointer).getText().toString().trim().toDouble() else 0.0
            bb = if (findViewById<EditText>(R.id.icAllowance).getText().toString().trim().length > 0) findViewById<EditText>(R.id.icAllowance).getText().toString().trim().toDouble() else 0.0

            val totalBuyGas = scPlanUserInfo?.totalBuyGas?.toDouble() ?: 0.0

            scPlanUserInfo!!.wcz = (totalBuyGas - (aa + bb)).toInt()
        }

        scPlanUserInfo!!.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).getText().toString()
        scPlanUserInfo!!.imgs = ""
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).getText().toString()
        scPlanUserInfo!!.xianGouType = if ((findViewById<CheckBox>(R.id.limit).isChecked)) 1 else 0
        scPlanUserInfo!!.gasMeterSecurity = if ((findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked)) 1 else 0

        scPlanUserInfo!!.latitudeMemo = LatitudeMemo
        scPlanUserInfo!!.longitudeMemo = LongitudeMemo
        if (findViewById<CheckBox>(R.id.repeat).isChecked()) {
            scPlanUserInfo!!.repeat = 1
        } else {
            //未复核
            scPlanUserInfo!!.repeat = 2
        }

        if (scPlanUserInfo!!.status == 0 || findViewById<CheckBox>(R.id.repeat).isChecked()) {
            // 未提交
            scPlanUserInfo!!.safeCheckDate = DateUtil.getDateTime("yyyy-MM-dd HH:mm")
        }

        if (images1.size > 0) {
            //燃气表图片
            scPlanUserInfo!!.meterPhoto = images1.get(0)
        }

        if (images2.size > 0) {
            //环境图片
            for (im in images2) {
                if (!TextUtils.isEmpty(im)) {
                    if (scPlanUserInfo!!.imgs != null && scPlanUserInfo!!.imgs!!.length > 0) {
                        scPlanUserInfo!!.imgs += ","
                    }
                    scPlanUserInfo!!.imgs += im
                }
            }
        }

        scPlanUserInfo!!.status = 1
        if (merit > 10 || merit < -10) {
            scPlanUserInfo!!.matter = 1
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
            AlertDialog.Builder(this)
                .setTitle("数据异常，是否录入有误?")
                .setPositiveButton(
                    "确认",
                    DialogInterface.OnClickListener { arg0, arg1 ->

                        scPlanUserInfo!!.matter = 0
                        ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
                        Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
                        finish()
                    })
                .setNeutralButton("取消", null)
                .create()
                .show()
        } else {
            scPlanUserInfo!!.matter = 0
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
            Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    fun setPermissionX() {
        PermissionX.init(this)
            .permissions(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
            )
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    initLocation()
                }
            }
    }

    private var paramStatus = 0
    private lateinit var statusArray: ArrayList<String>
    private var scPlanUserInfo: ScPlanUserInfo? = null

    private var checkType : Int = -1

    private var images1 = ArrayList<String>()
    private var images2 = ArrayList<String>()

    private var LatitudeMemo: String = "" //纬度
    private var LongitudeMemo: String = "" //经度
}
