package com.pelsara.repair.activity.sc.cycle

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

class ScCycleMemberDetailActivity : BasePrintActivity() {
    private var id: String? = null
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var images1 = ArrayList<String>()
    private var images2 = ArrayList<String>()

    /**
     * Loads the member record and fills the form fields, images, checkboxes and spinners from it.
     */
    fun getData() {
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!, 2)
        if (scPlanUserInfo?.autograph != null && scPlanUserInfo?.autograph!!.length > 0) {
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
        if(scPlanUserInfo?.meterType!=null){
            if(scPlanUserInfo?.meterType==1){
                findViewById<LinearLayout>(R.id.errorBtn).visibility= View.GONE
                findViewById<LinearLayout>(R.id.errorBtn1).visibility= View.VISIBLE
            }else{
                findViewById<LinearLayout>(R.id.errorBtn).visibility= View.VISIBLE
                findViewById<LinearLayout>(R.id.errorBtn1).visibility= View.GONE
            }
        }else{
            findViewById<LinearLayout>(R.id.errorBtn).visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility= View.GONE
        }
        findViewById<TextView>(R.id.titleText).text = scPlanUserInfo?.villageName
        if (scPlanUserInfo?.xianGouType != null) {
            if (scPlanUserInfo?.xianGouType == 1) {
                findViewById<CheckBox>(R.id.limit).isChecked = true;
            }

        }
        if (scPlanUserInfo?.gasMeterSecurity != null) {
            if (scPlanUserInfo?.gasMeterSecurity == 1) {
                findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true;
            }

        }
        if (scPlanUserInfo?.checkEducationName != null) {
            if (scPlanUserInfo?.checkEducationName.toString().length>0) {
                findViewById<CheckBox>(R.id.checkEducationName).isChecked = true;
            }
        }
        findViewById<TextView>(R.id.userId).text = scPlanUserInfo?.userId
        findViewById<TextView>(R.id.userName).text = scPlanUserInfo?.userName
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.userName)
        findViewById<TextView>(R.id.address).text = scPlanUserInfo?.ajaddress
        if (scPlanUserInfo?.gasEquipRql != null) {
            if (scPlanUserInfo?.gasEquipRql == 1) {
                findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true;
            }

        }
        if (scPlanUserInfo?.gasEquipRqrsq != null) {
            if (scPlanUserInfo?.gasEquipRqrsq == 1) {
                findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true;
            }

        }
        if (scPlanUserInfo?.gasEquipRqbgl != null) {
            if (scPlanUserInfo?.gasEquipRqbgl == 1) {
                findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true;
            }

        }
        if (scPlanUserInfo?.gasEquipBwrg != null) {
            if (scPlanUserInfo?.gasEquipBwrg == 1) {
                findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true;
            }

        }
        if (scPlanUserInfo?.gasEquipOther != null) {
            if (scPlanUserInfo?.gasEquipOther == 1) {
                findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true;
            }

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
        if (scPlanUserInfo?.isRepeat() != null) {
            findViewById<CheckBox>(R.id.repeat).isChecked = scPlanUserInfo?.isRepeat() == 1
        }
        findViewById<EditText>(R.id.phone).text = Editable.Factory.getInstance().newEditable(scPlanUserInfo?.mobilePhone.toString())
        findViewById<TextView>(R.id.lastChangeMeterDate).text = scPlanUserInfo?.lastChangeMeterDate
        findViewById<TextView>(R.id.lastChargeDate).text = scPlanUserInfo?.lastChargeDate
        findViewById<TextView>(R.id.meterNumber).text = scPlanUserInfo?.meterNumber
        findViewById<EditText>(R.id.icAllowance).setText(if (scPlanUserInfo?.yl != null) scPlanUserInfo?.yl.toString() else "")
        findViewById<EditText>(R.id.bjyl).setText(if (scPlanUserInfo?.meterBalance != null) scPlanUserInfo?.meterBalance.toString() else "" )
        findViewById<TextView>(R.id.lastNum).text =if (scPlanUserInfo?.lastChargePointer != null) scPlanUserInfo?.lastChargePointer else ""
        if(scPlanUserInfo?.status==1){
            findViewById<EditText>(R.id.lastChargePointer).text =  Editable.Factory.getInstance().newEditable(scPlanUserInfo?.lastChargePointer.toString())
        }

        findViewById<EditText>(R.id.memo).setText( if(scPlanUserInfo?.memo==null) "" else  scPlanUserInfo?.memo)
        if(scPlanUserInfo?.meterType!=null){
            if(scPlanUserInfo?.meterType==0){
                findViewById<TextView>(R.id.meterType).text ="机表"
            }else if(scPlanUserInfo?.meterType==1){
                findViewById<TextView>(R.id.meterType).text ="卡表"
            }else if(scPlanUserInfo?.meterType==3){
                findViewById<TextView>(R.id.meterType).text ="物联网表"
            }
        }

        findViewById<TextView>(R.id.biaomodel).text =scPlanUserInfo?.biaomodel
        findViewById<TextView>(R.id.biaoxiang).text =scPlanUserInfo?.biaoxiang
        findViewById<TextView>(R.id.factoryName).text =scPlanUserInfo?.factoryName
        findViewById<TextView>(R.id.songQiDate).text =scPlanUserInfo?.songQiDate
        findViewById<TextView>(R.id.lastSafeDate).text =scPlanUserInfo?.lastSafeDate
        if(scPlanUserInfo?.meterType==1){
            findViewById<TextView>(R.id.totalBuyGas).text =scPlanUserInfo?.totalBuyGas
        }else if(scPlanUserInfo?.meterType==0){
            findViewById<TextView>(R.id.totalBuyGas).text =scPlanUserInfo?.lastChargePointer
        }else if(scPlanUserInfo?.meterType==3){
            findViewById<TextView>(R.id.totalBuyGas).text =scPlanUserInfo?.lastChargePointer
        }

        findViewById<TextView>(R.id.accountBalance).text =scPlanUserInfo?.accountBalance.toString()
        if (scPlanUserInfo?.planStatus != null && scPlanUserInfo?.planStatus!!.length > 0) {
            var index = 0;
            statusArray.forEachIndexed { pos, s ->
                if (s == scPlanUserInfo?.planStatus) {
                    index = pos;
                }
            }
            initSpinnerSort(index)
        } else {
            initSpinnerSort(0)
        }
        var dangerText = ""
        var dangerContent = if (scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.length > 0) scPlanUserInfo!!.dangerContent!! else "";
        for (item in dangerContent.split(",")) {
            if (dangerText.length > 0) {
                dangerText += ","
            }
            dangerText += item.split("|").get(0)
        }
        findViewById<TextView>(R.id.dangerText).text = dangerText + if (TextUtils.isEmpty(dangerText)) "" else ";" + scPlanUserInfo!!.dangerOther


        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.receptionist)


        if(scPlanUserInfo?.relationship !=null){

            if(scPlanUserInfo?.relationship.equals("本人",false)){
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if(scPlanUserInfo?.relationship.equals("租赁",false)){
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if(scPlanUserInfo?.relationship.equals("亲属",false)){
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }

        }


    }

}
