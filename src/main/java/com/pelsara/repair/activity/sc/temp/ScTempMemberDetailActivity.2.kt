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
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo

class ScTempMemberDetailActivity : BasePrintActivity() {
    private var id: String? = null
    private var scPlanUserInfo: ScPlanUserInfo? = null

    private val images1 = ArrayList<String>()

    private val images2 = ArrayList<String>()

    fun getData(){
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!,1)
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
        //卡表
        if (scPlanUserInfo?.meterType != null) {
            if (scPlanUserInfo?.meterType==1) {
                findViewById<LinearLayout>(R.id_2.errorBtn).visibility = View.GONE
                findViewById<LinearLayout>(R.id_2.errorBtn1).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id_2.errorBtn).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id_2.errorBtn1).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id_2.errorBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id_2.errorBtn1).visibility = View.GONE
        }


        findViewById<TextView>(R.id_2.titleText).text = scPlanUserInfo?.villageName

        //限购用户
        if (scPlanUserInfo?.xianGouType != null) {
            if (scPlanUserInfo?.xianGouType==1) {
                findViewById<CheckBox>(R.id_2.limit).isChecked = true
            }
        }
        //闸阀安装
        if (scPlanUserInfo?.gasMeterSecurity != null) {
            if (scPlanUserInfo?.gasMeterSecurity==1) {
                findViewById<CheckBox>(R.id_2.gasMeterSecurityCheckBox).isChecked = true
            }
        }

        //实名制用户
        if (scPlanUserInfo?.checkEducationName != null) {
            if (scPlanUserInfo?.checkEducationName.toString().isNotEmpty()) {
                findViewById<CheckBox>(R.id_2.checkEducationName).isChecked = true
            }
        }
        findViewById<TextView>(R.id_2.userId).text = scPlanUserInfo?.userId

        findViewById<TextView>(R.id_2.userName).text = scPlanUserInfo?.userName

        findViewById<TextView>(R.id_2.address).text = scPlanUserInfo?.ajaddress
        //燃气灶
        if (scPlanUserInfo?.gasEquipRql != null) {
            if (scPlanUserInfo?.gasEquipRql==1) {
                findViewById<CheckBox>(R.id_2.rqzCheckBox).isChecked = true
            }
        }

        //热水器
        if (scPlanUserInfo?.gasEquipRqrsq != null) {
            if (scPlanUserInfo!!.gasEquipRqrsq==1) {
                findViewById<CheckBox>(R.id_2.rqrsqCheckBox).isChecked = true
            }
        }

        //壁挂炉
        if (scPlanUserInfo?.gasEquipRqbgl != null) {
            if (scPlanUserInfo!!.gasEquipRqbgl==1) {
                findViewById<CheckBox>(R.id_2.rqbglCheckBox).isChecked = true
            }
        }

        //锅炉
        if (scPlanUserInfo?.gasEquipBwrg != null) {
            if (scPlanUserInfo!!.gasEquipBwrg==1) {
                findViewById<CheckBox>(R.id_2.bwrgCheckBox).isChecked = true
            }
        }

        //其他
        if (scPlanUserInfo?.gasEquipOther != null) {
            if (scPlanUserInfo!!.gasEquipOther==1) {
                findViewById<CheckBox>(R.id_2.qtCheckBox).isChecked = true
            }
        }

        if (scPlanUserInfo?.gasEquipOtherValue != null) {
            findViewById<EditText>(R.id_2.qtText).setText(scPlanUserInfo!!.gasEquipOtherValue)
        }

        if (scPlanUserInfo?.planStatus != null) {
            if (scPlanUserInfo!!.planStatus == "隐患") {
                findViewById<LinearLayout>(R.id_2.reexamination).visibility = View.VISIBLE
            }
        }
        if (scPlanUserInfo?.planStatus != null) {
            if (scPlanUserInfo!!.planStatus == "到访不遇") {
                findViewById<LinearLayout>(R.id_2.reexamination).visibility = View.VISIBLE
            }
        }

        if (scPlanUserInfo?.isrecheck != null) {
            findViewById<CheckBox>(R.id_2.isrecheck).isChecked = scPlanUserInfo!!.isrecheck==1
        }

        if (scPlanUserInfo?.isRepeat != null) {
            findViewById<CheckBox>(R.id_2.repeat).isChecked = scPlanUserInfo!!.isRepeat==1
        }

        findViewById<EditText>(R.id_2.phone).setText(Editable.Factory.getInstance().newEditable(scPlanUserInfo?.mobilePhone.toString()))

        findViewById<TextView>(R.id_2.lastChangeMeterDate).text = scPlanUserInfo?.lastChangeMeterDate

        findViewById<TextView>(R.id_2.lastChargeDate).text = scPlanUserInfo?.lastChargeDate

        findViewById<TextView>(R.id_2.meterNumber).text = scPlanUserInfo?.meterNumber

        findViewById<EditText>(R.id_2.icAllowance).setText(if (scPlanUserInfo?.yl != null) scPlanUserInfo?.yl.toString() else "")

        findViewById<EditText>(R.id_2.bjyl).setText(if (scPlanUserInfo?.meterBalance != null) scPlanUserInfo?.meterBalance.toString() else "")



        findViewById<TextView>(R.id_2.lastNum).text = if (scPlanUserInfo?.lastChargePointer != null) scPlanUserInfo?.lastChargePointer else ""
        if (scPlanUserInfo?.status==1) {
            findViewById<EditText>(R.id_2.lastChargePointer).setText(Editable.Factory.getInstance().newEditable(scPlanUserInfo?.lastChargePointer.toString()))
        }


        findViewById<EditText>(R.id_2.memo).setText(if(scPlanUserInfo?.memo == null) "" else scPlanUserInfo?.memo)

        //表类型：0机表、1卡表、3物联网表
        if (scPlanUserInfo?.meterType != null) {
            if (scPlanUserInfo?.meterType==0) {
                findViewById<TextView>(R.id_2.meterType).text = "机表"
            } else if (scPlanUserInfo?.meterType==1){
                findViewById<TextView>(R.id_2.meterType).text = "卡表"
            } else if (scPlanUserInfo?.meterType==3){
                findViewById<TextView>(R.id_2.meterType).text = "物联网表"
            }
        }


        findViewById<TextView>(R.id_2.biaomodel).text = scPlanUserInfo?.biaomodel
        findViewById<TextView>(R.id_2.biaoxiang).text = scPlanUserInfo?.biaoxiang
        findViewById<TextView>(R.id_2.factoryName).text = scPlanUserInfo?.factoryName
        findViewById<TextView>(R.id_2.songQiDate).text = scPlanUserInfo?.songQiDate
        findViewById<TextView>(R.id_2.lastSafeDate).text = scPlanUserInfo?.lastSafeDate
        if (scPlanUserInfo?.meterType == 1) {
            findViewById<TextView>(R.id_2.totalBuyGas).text = scPlanUserInfo?.totalBuyGas
        } else if (scPlanUserInfo?.meterType == 0) {
            findViewById<TextView>(R.id_2.totalBuyGas).text = scPlanUserInfo?.lastChargePointer
        } else  if (scPlanUserInfo?.meterType == 3) {
            findViewById<TextView>(R.id_2.totalBuyGas).text = scPlanUserInfo?.lastChargePointer
        }

        findViewById<TextView>(R.id_2.accountBalance).text = scPlanUserInfo?.accountBalance.toString()

        if (scPlanUserInfo?.planStatus != null && scPlanUserInfo?.planStatus!!.isNotEmpty()) {
            var index = 0
            statusArray.forEachIndexed{ i, s ->
                if (s == scPlanUserInfo?.planStatus) {
                    index = i
                }
            }
            initSpinnerSort(index)
        } else {
            initSpinnerSort(0)
        }

        var strResult: String =  ""
        if (scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.isNotEmpty()) {
            val array: List<String> = scPlanUserInfo!!.dangerContent!!.split(",")
            array.forEach{
                if (strResult.isNotEmpty()) {
                    strResult += ","
                }
                strResult += it.split("|")[0]
            }
        }
        findViewById<TextView>(R.id_2.dangerText).text = strResult+ (if (TextUtils.isEmpty(strResult)) "" else ";"+scPlanUserInfo!!.dangerOther)

        findViewById<EditText>(R.id_2.receptionist).setText(scPlanUserInfo?.receptionist)
        //和本人关系
        if (scPlanUserInfo?.relationship != null) {
            if (scPlanUserInfo?.relationship == "本人") {
                findViewById<Spinner>(R.id_2.relation).setSelection(0)
            }
            if (scPlanUserInfo?.relationship == "租赁") {
                findViewById<Spinner>(R.id_2.relation).setSelection(1)
            }
            if (scPlanUserInfo?.relationship == "亲属") {
                findViewById<Spinner>(R.id_2.relation).setSelection(2)
            }
        }
    }


}
