package com.pelsara.repair.activity.sc.focus

import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.pelsara.repair.R
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo

// Loads the member record for the current id and fills the screen's views from it, including the
// images, meter, gas equipment, status and danger fields.
class ScFocusMemberDetailActivity : BasePrintActivity() {
    private var id: String? = null
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var images1: ArrayList<String> = ArrayList()
    private var images2: ArrayList<String> = ArrayList()

    fun getData() {
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!, 3)
        if (scPlanUserInfo?.autograph != null && scPlanUserInfo?.autograph!!.isNotEmpty()) {
            showSignImage1(scPlanUserInfo?.autograph!!)
        }
        if (!TextUtils.isEmpty(scPlanUserInfo?.imgs)) {
            images2.addAll(scPlanUserInfo?.imgs!!.split(","))
            refImage2()
        }
        if (scPlanUserInfo?.meterPhoto != null) {
            images1.addAll(scPlanUserInfo?.meterPhoto!!.split(","))
            refImage1()
        }
        if (scPlanUserInfo?.meterType != null) {
            if (scPlanUserInfo?.meterType == 1) {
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
        findViewById<TextView>(R.id.titleText).text = scPlanUserInfo?.villageName
        if (scPlanUserInfo?.xianGouType != null && scPlanUserInfo?.xianGouType == 1) {
            findViewById<CheckBox>(R.id.limit).isChecked = true
        }
        if (scPlanUserInfo?.gasMeterSecurity != null && scPlanUserInfo?.gasMeterSecurity == 1) {
            findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.checkEducationName != null) {
            if (scPlanUserInfo?.checkEducationName.toString().length > 0) {
                findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
            }
        }
        findViewById<TextView>(R.id.userId).text = scPlanUserInfo?.userId
        findViewById<TextView>(R.id.userName).text = scPlanUserInfo?.userName
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.userName)
        findViewById<TextView>(R.id.address).text = scPlanUserInfo?.ajaddress
        if (scPlanUserInfo?.gasEquipRql != null && scPlanUserInfo?.gasEquipRql == 1) {
            findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipRqrsq != null && scPlanUserInfo?.gasEquipRqrsq == 1) {
            findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipRqbgl != null && scPlanUserInfo?.gasEquipRqbgl == 1) {
            findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipBwrg != null && scPlanUserInfo?.gasEquipBwrg == 1) {
            findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipOther != null && scPlanUserInfo?.gasEquipOther == 1) {
            findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipOtherValue != null) {
            findViewById<EditText>(R.id.qtText).setText(scPlanUserInfo?.gasEquipOtherValue)
        }
        if (scPlanUserInfo?.planStatus != null) {
            if (scPlanUserInfo?.planStatus == "\u9690\u60a3") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }
        if (scPlanUserInfo?.planStatus != null) {
            if (scPlanUserInfo?.planStatus == "\u5230\u8bbf\u4e0d\u9047") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }
        if (scPlanUserInfo?.isrecheck != null) {
            findViewById<CheckBox>(R.id.isrecheck).isChecked = scPlanUserInfo?.isrecheck == 1
        }
        if (scPlanUserInfo?.isRepeat != null) {
            findViewById<CheckBox>(R.id.repeat).isChecked = scPlanUserInfo?.isRepeat == 1
        }
        findViewById<EditText>(R.id.phone).setText(
            Editable.Factory.getInstance().newEditable(scPlanUserInfo?.mobilePhone.toString())
        )
        findViewById<TextView>(R.id.lastChangeMeterDate).text = scPlanUserInfo?.lastChangeMeterDate
        findViewById<TextView>(R.id.lastChargeDate).text = scPlanUserInfo?.lastChargeDate
        findViewById<TextView>(R.id.meterNumber).text = scPlanUserInfo?.meterNumber
        findViewById<EditText>(R.id.icAllowance).setText(
            if (scPlanUserInfo?.yl != null) scPlanUserInfo?.yl.toString() else ""
        )
        findViewById<EditText>(R.id.bjyl).setText(
            if (scPlanUserInfo?.meterBalance != null) scPlanUserInfo?.meterBalance.toString() else ""
        )
        findViewById<TextView>(R.id.lastNum).text =
            if (scPlanUserInfo?.lastChargePointer != null) scPlanUserInfo?.lastChargePointer else ""
        if (scPlanUserInfo != null && scPlanUserInfo?.status == 1) {
            findViewById<EditText>(R.id.lastChargePointer).setText(
                Editable.Factory.getInstance().newEditable(scPlanUserInfo?.lastChargePointer.toString())
            )
        }
        findViewById<EditText>(R.id.memo).setText(
            if (scPlanUserInfo?.memo == null) "" else scPlanUserInfo?.memo
        )
        if (scPlanUserInfo?.meterType != null) {
            if (scPlanUserInfo?.meterType == 0) {
                findViewById<TextView>(R.id.meterType).text = "\u673a\u8868"
            } else if (scPlanUserInfo?.meterType == 1) {
                findViewById<TextView>(R.id.meterType).text = "\u5361\u8868"
            } else if (scPlanUserInfo?.meterType == 3) {
                findViewById<TextView>(R.id.meterType).text = "\u7269\u8054\u7f51\u8868"
            }
        }
        findViewById<TextView>(R.id.biaomodel).text = scPlanUserInfo?.biaomodel
        findViewById<TextView>(R.id.biaoxiang).text = scPlanUserInfo?.biaoxiang
        findViewById<TextView>(R.id.factoryName).text = scPlanUserInfo?.factoryName
        findViewById<TextView>(R.id.songQiDate).text = scPlanUserInfo?.songQiDate
        findViewById<TextView>(R.id.lastSafeDate).text = scPlanUserInfo?.lastSafeDate
        if (scPlanUserInfo?.meterType == 1) {
            findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.totalBuyGas
        } else if (scPlanUserInfo?.meterType == 0 || scPlanUserInfo?.meterType == 3) {
            findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.lastChargePointer
        }
        findViewById<TextView>(R.id.accountBalance).text = scPlanUserInfo?.accountBalance.toString()

        // Select the spinner entry matching the stored plan status (last match wins)
        if (scPlanUserInfo?.planStatus != null && scPlanUserInfo?.planStatus!!.isNotEmpty()) {
            var index = 0
            statusArray.forEachIndexed { i, status ->
                if (status == scPlanUserInfo?.planStatus) {
                    index = i
                }
            }
            initSpinnerSort(index)
        } else {
            initSpinnerSort(0)
        }

        // Danger entries are stored as "name|..." items separated by commas; only the names are shown
        var dangerText = ""
        if (scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.isNotEmpty()) {
            for (item in scPlanUserInfo!!.dangerContent!!.split(",")) {
                if (dangerText.isNotEmpty()) {
                    dangerText += ","
                }
                dangerText += item.split("|")[0]
            }
        }
        var dangerOther = ""
        if (!TextUtils.isEmpty(dangerText)) {
            dangerOther = ";" + scPlanUserInfo!!.dangerOther
        }
        findViewById<TextView>(R.id.dangerText).text = dangerText + dangerOther

        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.receptionist)
        if (scPlanUserInfo?.relationship != null) {
            if (scPlanUserInfo?.relationship.equals("\u672c\u4eba")) {
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if (scPlanUserInfo?.relationship.equals("\u79df\u8d41")) {
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if (scPlanUserInfo?.relationship.equals("\u4eb2\u5c5e")) {
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }
        }
    }
}
