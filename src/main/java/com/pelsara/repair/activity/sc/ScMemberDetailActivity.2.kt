package com.pelsara.repair.activity.sc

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

class ScMemberDetailActivity : BasePrintActivity() {

    private var id: String? = null
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var checkType: Int = -1
    private val images1 = ArrayList<String>()
    private val images2 = ArrayList<String>()
    private lateinit var statusArray: ArrayList<String>

    fun getData() {
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!, checkType)
        if (scPlanUserInfo?.autograph != null && scPlanUserInfo!!.autograph!!.isNotEmpty())
            showSignImage1(scPlanUserInfo!!.autograph!!)
        if (!TextUtils.isEmpty(scPlanUserInfo?.imgs)) {
            images2.addAll(scPlanUserInfo!!.imgs!!.split(","))
            refImage2()
        }
        if (scPlanUserInfo?.meterPhoto != null) {
            images1.addAll(scPlanUserInfo!!.meterPhoto!!.split(","))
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
        if (scPlanUserInfo?.xianGouType != null) {
            if (scPlanUserInfo?.xianGouType == 1) findViewById<CheckBox>(R.id.limit).isChecked = true
        }
        if (scPlanUserInfo?.gasMeterSecurity != null) {
            if (scPlanUserInfo?.gasMeterSecurity == 1) findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.checkEducationName != null) {
            if (scPlanUserInfo?.checkEducationName.toString().isNotEmpty()) findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
        }
        findViewById<TextView>(R.id.userId).text = scPlanUserInfo?.userId
        findViewById<EditText>(R.id.userName).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.userName != null) scPlanUserInfo?.userName.toString() else "")
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.userName)
        findViewById<EditText>(R.id.address).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.ajaddress != null) scPlanUserInfo?.ajaddress.toString() else "")
        if (scPlanUserInfo?.gasEquipRql != null) {
            if (scPlanUserInfo?.gasEquipRql == 1) findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipRqrsq != null) {
            if (scPlanUserInfo?.gasEquipRqrsq == 1) findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipRqbgl != null) {
            if (scPlanUserInfo?.gasEquipRqbgl == 1) findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipBwrg != null) {
            if (scPlanUserInfo?.gasEquipBwrg == 1) findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipOther != null) {
            if (scPlanUserInfo?.gasEquipOther == 1) findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipOtherValue != null) {
            findViewById<EditText>(R.id.qtText).setText(scPlanUserInfo?.gasEquipOtherValue)
        }
        if (scPlanUserInfo?.planStatus != null) {
            if (scPlanUserInfo?.planStatus == "隐患") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }
        if (scPlanUserInfo?.planStatus != null) {
            if (scPlanUserInfo?.planStatus == "到访不遇") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }
        if (scPlanUserInfo?.isrecheck != null) {
            findViewById<CheckBox>(R.id.isrecheck).isChecked = scPlanUserInfo?.isrecheck == 1
        }
        if (scPlanUserInfo?.isRepeat != null) {
            findViewById<CheckBox>(R.id.repeat).isChecked = scPlanUserInfo?.isRepeat == 1
        }
        findViewById<EditText>(R.id.phone).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.mobilePhone != null) scPlanUserInfo?.mobilePhone.toString() else "")
        findViewById<TextView>(R.id.lastChangeMeterDate).text = scPlanUserInfo?.lastChangeMeterDate
        findViewById<TextView>(R.id.lastChargeDate).text = scPlanUserInfo?.lastChargeDate
        findViewById<EditText>(R.id.meterNumber).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.meterNumber != null) scPlanUserInfo?.meterNumber.toString() else "")
        findViewById<EditText>(R.id.icAllowance).setText(if (scPlanUserInfo?.yl != null) scPlanUserInfo?.yl.toString() else "")
        findViewById<EditText>(R.id.bjyl).setText(if (scPlanUserInfo?.meterBalance != null) scPlanUserInfo?.meterBalance.toString() else "")
        findViewById<TextView>(R.id.lastNum).text = if (scPlanUserInfo?.lastChargePointer != null) scPlanUserInfo?.lastChargePointer else ""
        if (scPlanUserInfo?.status == 1)
            findViewById<EditText>(R.id.lastChargePointer).text = Editable.Factory.getInstance().newEditable(scPlanUserInfo?.lastChargePointer.toString())
        findViewById<EditText>(R.id.memo).setText(if (scPlanUserInfo?.memo == null) "" else scPlanUserInfo?.memo)
        if (scPlanUserInfo?.meterType != null) when (scPlanUserInfo?.meterType) {
            0 -> {
                findViewById<Spinner>(R.id.meterType).setSelection(0)
            }
            3 -> findViewById<Spinner>(R.id.meterType).setSelection(2)

            1 -> {
                findViewById<Spinner>(R.id.meterType).setSelection(1)
            }
        }
        findViewById<EditText>(R.id.biaomodel).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.biaomodel == null) "" else scPlanUserInfo?.biaomodel)
        findViewById<TextView>(R.id.biaoxiang).text = scPlanUserInfo?.biaoxiang
        findViewById<EditText>(R.id.factoryName).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.factoryName == null) "" else scPlanUserInfo?.factoryName)
        findViewById<TextView>(R.id.songQiDate).text = scPlanUserInfo?.songQiDate
        findViewById<TextView>(R.id.lastSafeDate).text = scPlanUserInfo?.lastSafeDate
        when (scPlanUserInfo?.meterType) {
            1 -> findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.totalBuyGas

            0 -> findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.lastChargePointer
            3 -> findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.lastChargePointer
        }
        findViewById<TextView>(R.id.accountBalance).text = if (scPlanUserInfo?.accountBalance == null) "" else scPlanUserInfo?.accountBalance.toString()
        if (scPlanUserInfo?.planStatus != null && scPlanUserInfo!!.planStatus!!.isNotEmpty()) {
            var index = 0
            statusArray.forEachIndexed { i, s ->
                if (s == scPlanUserInfo?.planStatus)
                    index = i
            }
            initSpinnerSort(index)
        } else initSpinnerSort(0)

        // Entries are comma separated; only the part before "|" of each entry is shown
        val statusContent = if (scPlanUserInfo!!.dangerContent == null) {
            ""
        } else if (scPlanUserInfo!!.dangerContent!!.isNotEmpty()) {
            val dangerSelect = scPlanUserInfo!!.dangerContent!!.split(",")
            var str = ""
            dangerSelect.forEach {
                val i = it.split("|")
                if (str.isNotEmpty()) str += ","
                str += i[0]
            }
            str
        } else ""

        findViewById<TextView>(R.id.dangerText).text = "$statusContent${if (TextUtils.isEmpty(statusContent)) "" else ";${scPlanUserInfo!!.dangerOther}"}"
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.receptionist)
        if (scPlanUserInfo?.relationship != null) {
            if (scPlanUserInfo?.relationship == "本人") findViewById<Spinner>(R.id.relation).setSelection(0)
            if (scPlanUserInfo?.relationship == "租赁") findViewById<Spinner>(R.id.relation).setSelection(1)
            if (scPlanUserInfo?.relationship == "亲属") findViewById<Spinner>(R.id.relation).setSelection(2)
        }
    }

}
