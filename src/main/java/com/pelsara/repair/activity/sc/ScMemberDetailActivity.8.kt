package com.pelsara.repair.activity.sc

import android.os.RemoteException
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener
import com.dralero.smartpos.aidl.sys.AidlDeviceManager
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScMemberDetailActivity : BasePrintActivity() {

    //处理结果
    private lateinit var statusArray:ArrayList<String>
    private val images1 = ArrayList<String>();
    private val images2 = ArrayList<String>();
    private var scPlanUserInfo: ScPlanUserInfo?= null;

    private fun initData(userInfo: TempUserInfo){
        findViewById<EditText>(R.id.userName).setText(Editable.Factory.getInstance().newEditable(if(userInfo.userName!=null) userInfo.userName.toString() else ""))
        findViewById<EditText>(R.id.address).setText(Editable.Factory.getInstance().newEditable(if(userInfo.address!=null) userInfo.address.toString() else ""))
        findViewById<EditText>(R.id.phone).setText(Editable.Factory.getInstance().newEditable(if(userInfo.mobilePhone!=null) userInfo.mobilePhone.toString() else ""))
        findViewById<EditText>(R.id.meterNumber).setText(Editable.Factory.getInstance().newEditable(if(userInfo.meterNumber!=null) userInfo.meterNumber.toString() else ""))
        findViewById<EditText>(R.id.biaomodel).setText(Editable.Factory.getInstance().newEditable(if(userInfo.biaomodel!=null) userInfo.biaomodel.toString() else ""))
        if(userInfo.biaoxiang != null){
            if(userInfo.biaoxiang=="左"){
                findViewById<RadioButton>(R.id.biaoxiangLeft).isChecked = true;
            }
            if(userInfo.biaoxiang=="右"){
                findViewById<RadioButton>(R.id.biaoxiangRight).isChecked = true;
            }
        }
        findViewById<EditText>(R.id.factoryName).setText(Editable.Factory.getInstance().newEditable(if(userInfo.factoryName!=null) userInfo.factoryName.toString() else ""))
        if(userInfo.autograph!=null && userInfo.autograph!!.length>0){
            scPlanUserInfo!!.autograph = userInfo.autograph
            showSignImage1(userInfo.autograph!!)
        }
        if(!TextUtils.isEmpty(userInfo.imgs)){
            images2.addAll(userInfo.imgs!!.split(","))
            refImage2()
        }
        if(userInfo.meterPhoto!=null){
            images1.addAll(userInfo.meterPhoto!!.split(","))
            refImage1()
        }
        if(userInfo.meterType==1){
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
        }
        if(userInfo.xianGouType!=null&&userInfo.xianGouType==1){
            findViewById<CheckBox>(R.id.limit).isChecked = true
        }
        if(userInfo.gasMeterSecurity!=null&&userInfo.gasMeterSecurity==1){
            findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
        }
        if(userInfo.checkEducationName!=null&& userInfo.checkEducationName.toString().length>0){
            findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
        }
        if(userInfo.gasEquipRql!=null&&userInfo.gasEquipRql==1){
            findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
        }
        if(userInfo.gasEquipRqrsq!=null&&userInfo.gasEquipRqrsq==1){
            findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
        }
        if(userInfo.gasEquipRqbgl!=null&&userInfo.gasEquipRqbgl==1){
            findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
        }
        if(userInfo.gasEquipBwrg!=null&&userInfo.gasEquipBwrg==1){
            findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
        }
        if(userInfo.gasEquipOther!=null&&userInfo.gasEquipOther==1){
            findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
        }
        if(userInfo.gasEquipOtherValue!=null){
            findViewById<EditText>(R.id.qtText).setText(userInfo.gasEquipOtherValue)
        }
        if(scPlanUserInfo?.isrecheck!=null){
            findViewById<CheckBox>(R.id.isrecheck).isChecked = userInfo.isrecheck!=null && userInfo.isrecheck == 1
        }

        findViewById<EditText>(R.id.icAllowance).setText(if(userInfo.yl!=null) userInfo.yl.toString() else "")
        findViewById<EditText>(R.id.bjyl).setText(if(userInfo.meterBalance!=null) userInfo.meterBalance.toString() else "")
        findViewById<EditText>(R.id.lastChargePointer).setText(Editable.Factory.getInstance().newEditable(userInfo.lastChargePointer.toString()))
        findViewById<EditText>(R.id.memo).setText(if(userInfo.memo==null) "" else userInfo.memo)
        if(userInfo.meterType!=null&&userInfo.meterType==0){
            findViewById<Spinner>(R.id.meterType).setSelection(0)
        }else if(userInfo.meterType!=null&&userInfo.meterType==1){
            findViewById<Spinner>(R.id.meterType).setSelection(1)
        }else if(userInfo.meterType!=null&&userInfo.meterType==3){
            findViewById<Spinner>(R.id.meterType).setSelection(2)
        }
        if(userInfo.planStatus!=null&&userInfo.planStatus!!.length>0){
            var index:Int = 0;
            statusArray.forEachIndexed { i, s ->
                if(s == userInfo.planStatus){
                    index = i;
                }
            }
            initSpinnerSort(index)
        }else{
            initSpinnerSort(0)
        }
        scPlanUserInfo!!.dangerContent = userInfo.dangerContent
        scPlanUserInfo!!.dangerOther = userInfo.dangerOther
        scPlanUserInfo!!.dangerImages1 = userInfo.dangerImages1
        var p = ""
        if(userInfo.dangerContent!=null&&userInfo.dangerContent!!.length>0){
            userInfo.dangerContent!!.split(",").forEach {
                if(p.length>0){
                    p += ","
                }
                p+=it.split("|")[0]
            }
        }
        findViewById<TextView>(R.id.dangerText).text = p+(if(TextUtils.isEmpty(p)) "" else ";"+scPlanUserInfo!!.dangerOther)
        findViewById<EditText>(R.id.receptionist).setText(userInfo.receptionist)
        if(userInfo.relationship!=null){
            if(userInfo.relationship=="本人"){
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if(userInfo.relationship=="租赁"){
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if(userInfo.relationship=="亲属"){
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(event: EditAddressBus) {
        getData()
    }

    override fun onDeviceConnected(deviceManager: AidlDeviceManager?) {}

    private class PrinterCallback : AidlPrinterStateChangeListener.Stub() {
        @Throws(RemoteException::class)
        override fun onPrintError(arg0: Int) {
        }

        @Throws(RemoteException::class)
        override fun onPrintFinish() {
        }

        @Throws(RemoteException::class)
        override fun onPrintOutOfPaper() {
        }
    }

}
