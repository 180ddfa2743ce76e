package com.pelsara.repair.activity.sc.temp

import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.entiey.ScPlanUserInfo

class ScTempMemberDetailActivity : BasePrintActivity() {

    private var id: String? = null
    private var paramStatus: Int = 0
    private var scPlanUserInfo: ScPlanUserInfo? = null

    // 照片集合
    private var images1 = arrayListOf<String>()
    private var images2 = arrayListOf<String>()

    private var LatitudeMemo: String = ""
    private var LongitudeMemo: String = ""


    private fun saveTempData() {
        val tempUserInfo = TempUserInfo()

        LogUtils.v("........" + !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked)

        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            tempUserInfo.yl = findViewById<EditText>(R.id.icAllowance).text.toString().trim()
        }

        if (findViewById<EditText>(R.id.bjyl).text.toString().trim().isNotEmpty()) {
            tempUserInfo.meterBalance = findViewById<EditText>(R.id.bjyl).text.toString().trim()
        }

        tempUserInfo.gasEquipRql =
            if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
        tempUserInfo.gasEquipRqrsq =
            if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        tempUserInfo.gasEquipRqbgl =
            if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        tempUserInfo.gasEquipBwrg =
            if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        tempUserInfo.gasEquipOther =
            if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0
        tempUserInfo.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).text.toString().trim()
        tempUserInfo.memo = findViewById<EditText>(R.id.memo).text.toString().trim()
        tempUserInfo.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0
        tempUserInfo.checkEducationName = if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""
        tempUserInfo.planStatus = statusArray[paramStatus]
        tempUserInfo.receptionist = findViewById<EditText>(R.id.receptionist).text.toString()
        if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) {
            tempUserInfo.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
            tempUserInfo.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
            tempUserInfo.relationship = "亲属"
        }
        tempUserInfo.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text.toString()
        tempUserInfo.imgs = ""
        tempUserInfo.memo = findViewById<EditText>(R.id.memo).text.toString()
        tempUserInfo.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
        tempUserInfo.gasMeterSecurity = if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
        tempUserInfo.latitudeMemo = LatitudeMemo
        tempUserInfo.longitudeMemo = LongitudeMemo

        if(images1.size>0){
            tempUserInfo.meterPhoto = images1[0]
        }
        if (images2.size > 0) {
            for (i in images2) {
                if (!TextUtils.isEmpty(i)) {
                    if (tempUserInfo.imgs != null && tempUserInfo.imgs!!.isNotEmpty()) {
                        tempUserInfo.imgs += ","
                    }
                    tempUserInfo.imgs += i
                }
            }
        }
        tempUserInfo.dangerContent = scPlanUserInfo!!.dangerContent
        tempUserInfo.dangerOther = scPlanUserInfo!!.dangerOther
        tempUserInfo.dangerImages1 = scPlanUserInfo!!.dangerImages1
        tempUserInfo.autograph = scPlanUserInfo!!.autograph

        SystemConst.getInstance().saveTempData(id, tempUserInfo)
    }

    private fun initData(tempUserInfo: TempUserInfo) {

        if (tempUserInfo.autograph != null && tempUserInfo.autograph!!.isNotEmpty()) {
            scPlanUserInfo!!.autograph = tempUserInfo.autograph
            showSignImage1(tempUserInfo.autograph!!)

        }

        if (!TextUtils.isEmpty(tempUserInfo.imgs)) {
            images2.addAll(tempUserInfo.imgs!!.split(","))
            refImage2()
        }

        if (tempUserInfo.meterPhoto != null) {
            images1.addAll(tempUserInfo.meterPhoto!!.split(","))
            refImage1()
        }


        if (tempUserInfo.meterType != null) {
            if (tempUserInfo.meterType == 1) {
                findViewById<LinearLayout>(R.id.errorBtn).visibility = View.GONE
                findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
        }

        if (tempUserInfo.xianGouType != null) {
            if (tempUserInfo.xianGouType == 1) {
                findViewById<CheckBox>(R.id.limit).isChecked = true
            }
        }
        if (tempUserInfo.gasMeterSecurity != null) {
            if (tempUserInfo.gasMeterSecurity == 1) {
                findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
            }
        }

        if (tempUserInfo.checkEducationName != null && !tempUserInfo.checkEducationName.isNullOrEmpty()) {
            findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
        }
        if (tempUserInfo.gasEquipRql != null) {
            if (tempUserInfo.gasEquipRql == 1) {
                findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
            }
        }
        if (tempUserInfo.gasEquipRqrsq != null) {
            if (tempUserInfo.gasEquipRqrsq == 1) {
                findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
            }
        }
        if (tempUserInfo.gasEquipRqbgl != null) {
            if (tempUserInfo.gasEquipRqbgl == 1) {
                findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
            }
        }
        if (tempUserInfo.gasEquipBwrg != null) {
            if (tempUserInfo.gasEquipBwrg == 1) {
                findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
            }
        }
        if (tempUserInfo.gasEquipOther != null) {
            if (tempUserInfo.gasEquipOther == 1) {
                findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
            }
        }
        if (tempUserInfo.gasEquipOtherValue != null) {
            findViewById<EditText>(R.id.qtText).setText(tempUserInfo.gasEquipOtherValue)
        }
        if (scPlanUserInfo?.isrecheck != null) {
            findViewById<CheckBox>(R.id.isrecheck).isChecked = tempUserInfo.isrecheck != null && tempUserInfo.isrecheck == 1
        }
        findViewById<EditText>(R.id.icAllowance).setText(
            if (tempUserInfo.yl == null) {
                ""
            } else tempUserInfo.yl.toString()
        )

        findViewById<EditText>(R.id.bjyl).setText(
            if (tempUserInfo.meterBalance == null) {
                ""
            } else {
                tempUserInfo.meterBalance.toString()
            }
        )
        findViewById<EditText>(R.id.lastChargePointer).text = Editable.Factory.getInstance()
            .newEditable(tempUserInfo.lastChargePointer.toString())
        findViewById<EditText>(R.id.memo).setText(
            if (tempUserInfo.memo == null) {
                ""
            } else {
                tempUserInfo.memo
            }
        )
        if (null != tempUserInfo.meterType) {
            if (tempUserInfo.meterType == 0) {
                findViewById<TextView>(R.id.meterType).text = "机表"
            } else if (tempUserInfo.meterType == 1) {
                findViewById<TextView>(R.id.meterType).text = "卡表"
            } else if (tempUserInfo.meterType == 3) {
                findViewById<TextView>(R.id.meterType).text = "物联网表"
            }
        }
        if (tempUserInfo.planStatus != null && tempUserInfo.planStatus!!.isNotEmpty()) {
            var tempI = 0
            for ((index, value) in statusArray.withIndex()) {
                if (value == tempUserInfo.planStatus) {
                    tempI = index
                }
            }
            initSpinnerSort(tempI)
        } else {
            initSpinnerSort(0)
        }

        scPlanUserInfo!!.dangerContent = tempUserInfo.dangerContent
        scPlanUserInfo!!.dangerOther = tempUserInfo.dangerOther
        scPlanUserInfo!!.dangerImages1 = tempUserInfo.dangerImages1
        var dangerValue = if (tempUserInfo.dangerContent != null && tempUserInfo.dangerContent!!.isNotEmpty()) {
            var tempDangerValue = ""
            for (t in tempUserInfo.dangerContent!!.split(",")) {
                if (tempDangerValue.isNotEmpty()) {
                    tempDangerValue += ","
                }
                tempDangerValue += t.split("|")[0]
            }
            tempDangerValue
        } else {
            ""
        }
        findViewById<TextView>(R.id.dangerText).text = dangerValue + if (TextUtils.isEmpty(dangerValue)) "" else ";" + scPlanUserInfo!!.dangerOther

        findViewById<EditText>(R.id.receptionist).setText(tempUserInfo.receptionist)
        if (tempUserInfo.relationship != null) {
            if (tempUserInfo.relationship == "本人") {
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if (tempUserInfo.relationship == "租赁") {
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if (tempUserInfo.relationship == "亲属") {
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }
        }
    }


}
