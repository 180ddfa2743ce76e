package com.pelsara.repair.activity.sc.focus

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Toast
import com.dralero.smartpos.aidl.printer.AidlPrinter
import com.pelsara.repair.R
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.ScMemberHelp
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.core.view.SignView
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService
import org.greenrobot.eventbus.EventBus
import java.io.FileInputStream
import java.io.FileNotFoundException

// Activity for a member's security-check details: updating the phone number and address,
// saving and showing the signature, and the submit flow with its confirmation dialogs.
class ScFocusMemberDetailActivity : BasePrintActivity() {
    private var paramStatus : Int = 0
    private var images2 : ArrayList<String> = arrayListOf()
    private var printDev: AidlPrinter? = null     //打印机设备
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private lateinit var scUser: ScUser
    fun updatePhone(){
        Thread {
            val ret = SecurityCheckService.updateUserPhone2(this, scPlanUserInfo!!.userId!!, findViewById<EditText>(R.id.phone).text.toString())
            ScPlanUserInfoDao.getInsterce(this).updatePhone(scPlanUserInfo!!.userId!!, findViewById<EditText>(R.id.phone).text.toString(), 3)
            runOnUiThread {
                dialog?.hideLoading()
                if(ret == "true"){
                    scPlanUserInfo!!.mobilePhone = findViewById<EditText>(R.id.phone).text.toString()
                    Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show()
                }
                else{
                    Toast.makeText(this,"修改失败",Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
    fun updatePhoneAddress(_phone : String,address : String,pop : PopupWindow){
        if(_phone.length <= 0){
            Toast.makeText(this,"手机号不允许为空",Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread {
            val ret = SecurityCheckService.updateUserInfo(this, scPlanUserInfo!!.userId!!, _phone, address)
            if(ret == "true"){
                scPlanUserInfo!!.ajaddress = address
                scPlanUserInfo!!.address = address
                scPlanUserInfo!!.mobilePhone = _phone
                ScPlanUserInfoDao.getInsterce(this).updatePhone(scPlanUserInfo!!.userId!!, _phone, 3)
                ScPlanUserInfoDao.getInsterce(this).updateAddress(scPlanUserInfo!!.userId!!, address, 3)
            }
            runOnUiThread {
                dialog?.hideLoading()
                if(ret == "true"){
                    Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show()
                    findViewById<EditText>(R.id.phone).setText(_phone)
                    pop.dismiss()
                    EventBus.getDefault().post(EditAddressBus())
                }
                else{
                    Toast.makeText(this,"修改失败",Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
    fun saveSign(){
        val file =this.cacheDir.toString() + "/" + StringUtil.uuid() + ".png"
        findViewById<SignView>(R.id.sign).save(file)
        scPlanUserInfo!!.autograph = file
        showSignImage(file)
    }
    fun showSignImage(file : String){
        val signImage = findViewById<ImageView>(R.id.signImage)
        signImage.setImageBitmap(getLoacalBitmap(file))
        signImage.pivotX = (signImage.width / 2).toFloat()
        signImage.pivotY = (signImage.height /2).toFloat()
        signImage.rotation = -90f
    }
    fun showSignImage1(file : String){
        val signImage = findViewById<ImageView>(R.id.signImage)
        signImage.setImageBitmap(BitmapFactory.decodeFile(file))
        signImage.rotation = -90f
    }
    fun getLoacalBitmap(url: String): Bitmap? {
        try {
            val fis = FileInputStream(url)
            return BitmapFactory.decodeStream(fis) //把流转化为Bitmap图片
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }
    }
    fun sub(){
        if(statusArray!![paramStatus] == "到访不遇"){
            if(images2!!.size <= 0){
                Toast.makeText(this,"必须上传照片",Toast.LENGTH_SHORT).show()
                return
            }
        }
        else{
            if(!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked && (statusArray!![paramStatus] == "正常" || statusArray!![paramStatus] == "隐患")){
                val lastChargePointerText = findViewById<EditText>(R.id.lastChargePointer).text.trim()
                if(lastChargePointerText.length <= 0){
                    Toast.makeText(this,"本次表数不允许为空",Toast.LENGTH_SHORT).show()
                    return
                }
                if(findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDouble() <= 0){
                    Toast.makeText(this,"本次表数必须大于0",Toast.LENGTH_SHORT).show()
                    return
                }
                val text = findViewById<EditText>(R.id.icAllowance).text.trim()
                if(text.length <= 0){
                    Toast.makeText(this,"IC卡余量不允许为空",Toast.LENGTH_SHORT).show()
                    return
                }
                var allowanceNumber = findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()
                if(allowanceNumber < 0){
                    Toast.makeText(this,"IC卡余量必须大于0",Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }
        if(statusArray!![paramStatus] == "到访不遇"){
            ScMemberHelp().showScSaveDialog(this,1,"“到访不遇”通知单",scPlanUserInfo!!,scUser, printDev){
                confirmDFBY()
                subData()
            }
        }
        else if(statusArray!![paramStatus] == "正常"){
            ScMemberHelp().showScSaveDialog(this,0,"安检情况”通知单",scPlanUserInfo!!,scUser, printDev){
                confirmDFBY()
                subData()
            }
        }
        else if(statusArray!![paramStatus] == "隐患"){
            // A hazard with recorded content or other remarks gets the rectification notice
            if((scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.length > 0) || (scPlanUserInfo!!.dangerOther != null && scPlanUserInfo!!.dangerOther!!.length > 0)){
                ScMemberHelp().showScSaveDialog(this,2,"“隐患整改通知书”",scPlanUserInfo!!,scUser, printDev){
                    confirmDFBY()
                    subData()
                }
            }
            else{
                AlertDialog.Builder(this)
                    .setTitle("是否需要保存?")
                    .setPositiveButton("确认") { _, _ ->
                        confirmDFBY()
                        subData()
                    }
                    .setNeutralButton("取消", null)
                    .create()
                    .show()
            }
        }
        else{
            AlertDialog.Builder(this)
                .setTitle("是否需要保存?")
                .setPositiveButton("确认") { _, _ ->
                    confirmDFBY()
                    subData()
                }
                .setNeutralButton("取消", null)
                .create()
                .show()
        }
    }
}
