package com.pelsara.repair.activity.sc

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.dralero.smartpos.aidl.printer.AidlPrinter
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.ScMemberHelp
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.core.view.SignView
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import java.io.FileInputStream
import java.io.FileNotFoundException

class ScMemberDetailActivity : BasePrintActivity() {


    private var printDev: AidlPrinter? = null

    private var paramStatus: Int = 0
    private var checkType: Int  = -1
    private lateinit var statusArray:ArrayList<String>
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private lateinit var scUser: ScUser
    private var images2 = ArrayList<String>()

    private fun onPhoneAddressUpdated(value: String, phone: String, pop: PopupWindow) {
        getDialog()?.hideLoading()
        if (value == "true") {
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.phone).setText(phone)
            pop.dismiss()
            EventBus.getDefault().post(EditAddressBus())
        } else {
            Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show()

        }
    }
    /**
     * 保存签名到本地并显示
     */
    fun saveSign() {
        val cacheDir = this.getCacheDir().toString() + "/" +
                StringUtil.uuid() + ".png";
        findViewById<SignView>(R.id.sign).save(cacheDir)
        scPlanUserInfo!!.autograph = cacheDir
        showSignImage(cacheDir)

    }

    /**
     * 显示本地图片
     *
     * @param file
     */
    fun showSignImage(file: String) {
        findViewById<ImageView>(R.id.signImage).setImageBitmap(getLoacalBitmap(file))
        findViewById<ImageView>(R.id.signImage).pivotX = (findViewById<ImageView>(R.id.signImage).getWidth() / 2).toFloat()
        findViewById<ImageView>(R.id.signImage).pivotY = (findViewById<ImageView>(R.id.signImage).getHeight() / 2).toFloat()
        findViewById<ImageView>(R.id.signImage).rotation = -90f
    }

    /**
     * 显示本地图片
     *
     * @param file
     */
    fun showSignImage1(file: String) {
        findViewById<ImageView>(R.id.signImage).setImageBitmap(BitmapFactory.decodeFile(file));
        findViewById<ImageView>(R.id.signImage).rotation = -90f

    }

    fun getLoacalBitmap(url: String): Bitmap? {
        try {
            val fis = FileInputStream(url) //加载本地文件

            return BitmapFactory.decodeStream(fis)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }
    }


    fun sub() {

        if (statusArray[paramStatus] == "到访不遇") {
            if (images2.size <= 0) {
                Toast.makeText(this, "必须上传照片", Toast.LENGTH_SHORT).show()
                return
            }
        }else {
            if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            if (statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患") {
                if (findViewById<EditText>(R.id.lastChargePointer).text.trim().isEmpty()) {
                    Toast.makeText(this, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDouble() <= 0) {
                    Toast.makeText(this, "本次表数必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.icAllowance).text.trim().isEmpty()) {
                    Toast.makeText(this, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()<0) {
                    Toast.makeText(this, "IC卡余量必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }
        }
        if (statusArray[paramStatus] == "到访不遇") {
            ScMemberHelp().showScSaveDialog(
                this, 1, "“到访不遇”通知单", scPlanUserInfo!!,scUser,
                printDev) {
                    confirmDFBY()
                    subData()
                }

        }else if(statusArray[paramStatus] == "正常"){
            ScMemberHelp().showScSaveDialog(
                this, 0, "安检情况”通知单", scPlanUserInfo!!,scUser,
                printDev) {
                addUserInfo()
            }
        }else if(statusArray[paramStatus] == "隐患"){
            if(scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.length > 0||scPlanUserInfo!!.dangerOther!=null&&scPlanUserInfo!!.dangerOther!!.length>0){
                ScMemberHelp().showScSaveDialog(
                this, 2, "“隐患整改通知书”", scPlanUserInfo!!,scUser,
                printDev) {
                    confirmDFBY()
                    subData()
                }
            }else {
                AlertDialog.Builder(this)
                    .setTitle("是否需要保存?")
                    .setPositiveButton("确认") { dialog, which ->
                        confirmDFBY()
                        subData()
                    }
                    .setNeutralButton("取消", null).create().show()
            }
        }else{
            AlertDialog.Builder(this)
                .setTitle("是否需要保存?")
                .setPositiveButton("确认") { dialog, which ->
                    addUserInfo()
                }
                .setNeutralButton("取消", null).create().show()

        }
    }

    fun addUserInfo() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.userName).text.trim().toString())) {
            ToastUtils.toastInfo(findViewById<EditText>(R.id.userName).hint.toString())
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.address).text.trim().toString())) {
            ToastUtils.toastInfo(findViewById<EditText>(R.id.address).hint.toString())
            return
        }
        if (findViewById<EditText>(R.id.address).text.trim().toString().split("-").size != 4) {
            ToastUtils.toastInfo("地址格式错误!")
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.phone).text.trim().toString())) {
            ToastUtils.toastInfo(findViewById<EditText>(R.id.phone).hint.toString())
            return
        }

        scPlanUserInfo!!.checkType = checkType
        scPlanUserInfo!!.userName = findViewById<EditText>(R.id.userName).text.trim().toString()
        scPlanUserInfo!!.address = findViewById<EditText>(R.id.address).text.trim().toString()
        scPlanUserInfo!!.address = findViewById<EditText>(R.id.address).text.trim().toString()
        scPlanUserInfo!!.mobilePhone = findViewById<EditText>(R.id.phone).text.trim().toString()
        scPlanUserInfo!!.meterNumber = findViewById<EditText>(R.id.meterNumber).text.trim().toString()
        var class_type = when(findViewById<Spinner>(R.id.meterType).selectedItem.toString()){
            "机表" ->0
            "卡表"->1
            "物联网表"->3
            else->0
        }
        scPlanUserInfo!!.meterType = class_type
        scPlanUserInfo!!.biaomodel = findViewById<EditText>(R.id.biaomodel).text.trim().toString()

        scPlanUserInfo!!.biaoxiang = findViewById<TextView>(R.id.biaoxiang).text.trim().toString()
        scPlanUserInfo!!.factoryName = findViewById<EditText>(R.id.factoryName).text.trim().toString()
        Logger.i(scPlanUserInfo.toString())

    }


}
