package com.pelsara.repair.activity.sc.temp

import android.app.AlertDialog
import android.content.DialogInterface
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
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus

class ScTempMemberDetailActivity :  BasePrintActivity()
{

    private var paramStatus: Int = 0
    private lateinit var scUser: ScUser
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var printDev: AidlPrinter?=null
    private var images2=ArrayList<String>()

    private fun updatePhoneResult(value:String)
    {
        dialog?.hideLoading()
        if(value=="true")
        {
            scPlanUserInfo!!.mobilePhone = findViewById<EditText>(R.id.phone).text.toString()
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
        }
        else
        {
            Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show()
        }
    }
    fun  updatePhoneAddress(_phone:String,address:String,pop:PopupWindow)
    {
        if(_phone.length<=0)
        {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread{
            var ret1 = SecurityCheckService.updateUserInfo(this,scPlanUserInfo!!.userId!!,_phone,address)
            if(ret1=="true") {
                scPlanUserInfo!!.ajaddress = address
                scPlanUserInfo!!.address = address
                scPlanUserInfo!!.mobilePhone = _phone
            ScPlanUserInfoDao.getInsterce(this).updatePhone(scPlanUserInfo!!.userId!!, _phone, 1)
            ScPlanUserInfoDao.getInsterce(this).updateAddress(scPlanUserInfo!!.userId!!, address, 1)
            }
            runOnUiThread {
                dialog?.hideLoading()
                if(ret1=="true")
                {
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                    findViewById<EditText>(R.id.phone).setText(_phone)
                    pop.dismiss()
                    EventBus.getDefault().post(EditAddressBus())
                }
                else
                {
                    Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    fun saveSign()
    {
        var p = filesDir.toString()+"/"+ StringUtil.uuid()+".png"
        findViewById<SignView>(R.id.sign)!!.save(p)
        scPlanUserInfo!!.autograph = p
        showSignImage(p)
    }

    fun showSignImage(file:String)
    {
        findViewById<ImageView>(R.id.signImage)!!.setImageBitmap(getLoacalBitmap(file))
        findViewById<ImageView>(R.id.signImage)!!!!.pivotX = (findViewById<ImageView>(R.id.signImage)!!.width/2).toFloat()
        findViewById<ImageView>(R.id.signImage)!!!!.pivotY = (findViewById<ImageView>(R.id.signImage)!!.height/2).toFloat()
        findViewById<ImageView>(R.id.signImage)!!.rotation = -90f
    }

    fun showSignImage1(file:String)
    {
        findViewById<ImageView>(R.id.signImage)!!.setImageBitmap(BitmapFactory.decodeFile(file))
        findViewById<ImageView>(R.id.signImage)!!.rotation = -90f
    }

    fun getLoacalBitmap(url:String): Bitmap? {
        return try {
            val fis = FileInputStream(url)
            BitmapFactory.decodeStream(fis) ///把流转化为Bitmap图片
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
    }


    fun sub()
    {
        if(statusArray[paramStatus] == "到访不遇")
        {
            if(images2.size<=0)
            {
                Toast.makeText(this, "必须上传照片", Toast.LENGTH_SHORT).show()
                return
            }
        }
        else {
            if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox)!!.isChecked
                &&(statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患")) {
                if (findViewById<EditText>(R.id.lastChargePointer).text.trim().isEmpty()) {
                    Toast.makeText(this, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                    return
                } else if (findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDouble() <= 0) {
                    Toast.makeText(this, "本次表数必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.icAllowance).text.trim().isEmpty()) {
                    Toast.makeText(this, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                    return
                } else if (findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble() < 0) {
                    Toast.makeText(this, "IC卡余量必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }
        if(statusArray[paramStatus] == "到访不遇")
        {
            ScMemberHelp().showScSaveDialog(this,1,"“到访不遇”通知单",scPlanUserInfo!!,scUser,printDev,{
                confirmDFBY()
                subData()
            })
        }
        else  if(statusArray[paramStatus] == "正常")
        {
            ScMemberHelp().showScSaveDialog(this,0,"安检情况”通知单",scPlanUserInfo!!,scUser,printDev,{
                confirmDFBY()
                subData()
            })
        }
        else
        if(statusArray[paramStatus] == "隐患")
        {
            // The rectification notice is only shown when any danger item was recorded
            if(
                    (( !scPlanUserInfo!!.dangerContent.isNullOrEmpty() && scPlanUserInfo!!.dangerContent!!.length>0)
                            && scPlanUserInfo!!.dangerOther.isNullOrEmpty())
                ||
                    ((scPlanUserInfo!!.dangerContent.isNullOrEmpty() && scPlanUserInfo!!.dangerOther.isNullOrEmpty()== false && scPlanUserInfo!!.dangerOther!!.length>0)
                    )
                ||
                        (scPlanUserInfo!!.dangerContent.isNullOrEmpty() == false && scPlanUserInfo!!.dangerContent!!.length>0 && scPlanUserInfo!!.dangerOther.isNullOrEmpty()== false && scPlanUserInfo!!.dangerOther!!.length>0)

            ) {
                ScMemberHelp().showScSaveDialog(this, 2, "“隐患整改通知书”", scPlanUserInfo!!, scUser, printDev
                ) {
                    confirmDFBY()
                    subData()
                }
            }
            else
            {
                AlertDialog.Builder(this)
                    .setTitle("是否需要保存?")
                    .setPositiveButton("确认") { dialog: DialogInterface?, which: Int ->
                        confirmDFBY()
                        subData()
                    }
                    .setNeutralButton("取消", null)
                    .create().show()
            }
        }
        else
        {
            AlertDialog.Builder(this)
                .setTitle("是否需要保存?")
                .setPositiveButton("确认") { dialog: DialogInterface?, which: Int ->
                    confirmDFBY()
                    subData()
                }
                .setNeutralButton("取消", null)
                .create().show()
        }
    }



}
