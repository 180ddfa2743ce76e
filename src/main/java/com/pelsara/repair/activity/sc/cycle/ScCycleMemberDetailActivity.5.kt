package com.pelsara.repair.activity.sc.cycle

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

class ScCycleMemberDetailActivity : BasePrintActivity() {

    private var paramStatus = 0

    private var printDev: AidlPrinter? = null

    private var scPlanUserInfo: ScPlanUserInfo? = null
    private lateinit var scUser: ScUser

    private var images2: ArrayList<String>? = arrayListOf<String>()

    private fun updatePhoneAddress(
        mainActivity: ScCycleMemberDetailActivity, phone: String,
        address: String, pop: PopupWindow
    ) {
        val resp = SecurityCheckService.updateUserInfo(
            mainActivity,
            mainActivity.scPlanUserInfo!!.userId!!, phone, address
        )
        if (resp == "true") {
            mainActivity.scPlanUserInfo!!.ajaddress = address
            mainActivity.scPlanUserInfo!!.address = address
            mainActivity.scPlanUserInfo!!.mobilePhone = phone
            ScPlanUserInfoDao.getInsterce(mainActivity).updatePhone(mainActivity.scPlanUserInfo!!.userId!!, phone, 2)
            ScPlanUserInfoDao.getInsterce(mainActivity).updateAddress(mainActivity.scPlanUserInfo!!.userId!!, address, 2)
        }
        mainActivity.runOnUiThread {
            mainActivity.dialog?.hideLoading()
            if (resp == "true") {
                Toast.makeText(mainActivity, "修改成功", Toast.LENGTH_SHORT).show()
                mainActivity.findViewById<EditText>(R.id.phone).setText(phone)
                pop.dismiss()
                EventBus.getDefault().post(EditAddressBus())
            } else {
                Toast.makeText(mainActivity, "修改失败", Toast.LENGTH_SHORT).show()
            }
        }

    }

    fun saveSign() {
        val filePath = cacheDir.toString() + "/" + StringUtil.uuid() + ".png"
        findViewById<SignView>(R.id.sign).save(filePath)
        scPlanUserInfo!!.autograph = filePath
        showSignImage(filePath)
    }

    fun showSignImage(filePath: String) {
        findViewById<ImageView>(R.id.signImage).setImageBitmap(getLoacalBitmap(filePath))
        findViewById<ImageView>(R.id.signImage).pivotX = findViewById<ImageView>(R.id.signImage).width.div(2).toFloat()
        findViewById<ImageView>(R.id.signImage).pivotY = findViewById<ImageView>(R.id.signImage).height.div(2).toFloat()
        findViewById<ImageView>(R.id.signImage).rotation = -90F
    }

    fun showSignImage1(filePath: String) {
        findViewById<ImageView>(R.id.signImage).setImageBitmap(BitmapFactory.decodeFile(filePath))
        findViewById<ImageView>(R.id.signImage).rotation = -90F
    }

    //读取本地图片
    fun getLoacalBitmap(url: String): Bitmap? {
        try {
            val fis = FileInputStream(url)
            return BitmapFactory.decodeStream(fis)  ///把流转化为Bitmap图片
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * 提交数据
     */
    fun sub() {
        if (statusArray[paramStatus] == "到访不遇") {
            if (images2 == null || images2!!.size <= 0) {
                Toast.makeText(this, "必须上传照片", Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked && (statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患")) {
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
                if (findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble() < 0) {
                    Toast.makeText(this, "IC卡余量必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
            }

        }
        if (statusArray[paramStatus] == "到访不遇") {
            ScMemberHelp().showScSaveDialog(
                this,
                1,
                "“到访不遇”通知单",
                scPlanUserInfo!!,
                scUser,
                printDev
            ) {
                confirmDFBY()
                subData()
            }
        } else if (statusArray[paramStatus] == "正常") {
            ScMemberHelp().showScSaveDialog(
                this,
                0,
                "安检情况”通知单",
                scPlanUserInfo!!,
                scUser,
                printDev
            ) {
                confirmDFBY()
                subData()
            }
        } else if (statusArray[paramStatus] == "隐患") {
            if ((scPlanUserInfo!!.dangerContent == null || scPlanUserInfo!!.dangerContent!!.isEmpty()) && (scPlanUserInfo!!.dangerOther == null || scPlanUserInfo!!.dangerOther!!.isEmpty())
            ) {
                AlertDialog.Builder(this)
                    .setTitle("是否需要保存?")
                    .setPositiveButton("确认") { _, _ ->
                        confirmDFBY()
                        subData()
                    }
                    .setNeutralButton("取消", null)
                    .create().show()
            } else {
                ScMemberHelp().showScSaveDialog(
                    this,
                    2,
                    "“隐患整改通知书”",
                    scPlanUserInfo!!,
                    scUser,
                    printDev
                ) {
                    confirmDFBY()
                    subData()
                }
            }
        } else {
            AlertDialog.Builder(this)
                .setTitle("是否需要保存?")
                .setPositiveButton("确认") { _, _ ->
                    confirmDFBY()
                    subData()
                }
                .setNeutralButton("取消", null)
                .create().show()
        }
    }

}
