package com.pelsara.repair.activity.sc

import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.dralero.smartpos.aidl.printer.AidlPrinter
import com.pelsara.repair.R
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.ScMemberHelp
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser

class ScMemberDetailNewActivity : BasePrintActivity() {


    private var paramStatus = 0
    var scPlanUserInfo: ScPlanUserInfo? = null
    private lateinit var scUser: ScUser
    // 上传的照片（加号占一个位置）
    private var ajPhotos: ArrayList<String>? = ArrayList()

    private var printDev: AidlPrinter? = null




    /**
     * 保存数据
     */
    fun sub(type: Int) {
        // 判断必填实际是否填写
        if (!statusArray[paramStatus].equals("到访不遇")) {
            if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked && ((findViewById<Spinner>(
                    R.id.status
                ).selectedItemPosition == 0) || findViewById<Spinner>(R.id.status).selectedItemPosition == 1)
            ) {
                // 表数必填
                if (findViewById<EditText>(R.id.lastChargePointer).text.trim().isNotEmpty()) {
                    if (findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDouble() <= 0) {
                        Toast.makeText(this, "本次表数必须大于0", android.widget.Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                } else {
                    Toast.makeText(this, "本次表数不允许为空", android.widget.Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // IC卡余量必填
                if (findViewById<EditText>(R.id.icAllowance).text.trim().isNotEmpty()) {
                    if (findViewById<EditText>(R.id.icAllowance).text.trim().toString()
                            .toDouble() < 0
                    ) {
                        Toast.makeText(
                            this,
                            "IC卡余量必须大于0",
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                } else {
                    Toast.makeText(
                        this,
                        "IC卡余量不允许为空",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    return
                }

            }
        } else {
            if ((ajPhotos?.size ?: 0) <= 1) {
                Toast.makeText(this, "必须上传照片", Toast.LENGTH_SHORT).show()
                return
            }
        }

        if(statusArray[paramStatus].equals("到访不遇")){
            ScMemberHelp().showScSaveDialog(this, 1, "“到访不遇”通知单", this.scPlanUserInfo!!,this.scUser,printDev){
                confirmDFBY()
                subData(type)
            }
        }else if (statusArray[paramStatus].equals("正常")) {
            ScMemberHelp().showScSaveDialog(this, 0, "安检情况”通知单", this.scPlanUserInfo!!,scUser,printDev){
                confirmDFBY()
                subData(type)
            }
        } else if (statusArray[paramStatus].equals("隐患")) {
            // true 则说明有隐患的信息哦
            var flag: Boolean = !(scPlanUserInfo!!.dangerContent.isNullOrEmpty())
            if (!(scPlanUserInfo!!.dangerOther.isNullOrEmpty())) {
                flag = true
            }
            if (flag) {
                ScMemberHelp().showScSaveDialog(this, 2, "“隐患整改通知书”", this.scPlanUserInfo!!,scUser,printDev){
                    confirmDFBY()
                    subData(type)
                }
            } else {
                android.app.AlertDialog.Builder(this)
                    .setTitle("是否需要保存?")
                    .setPositiveButton("确认")
                    { arg0, arg1 ->
                        confirmDFBY()
                        subData(type)
                    }
                    .setNeutralButton("取消", null)
                    .create().show()
            }
        } else {
            android.app.AlertDialog.Builder(this)
                .setTitle("是否需要保存?")
                .setPositiveButton("确认")
                { arg0, arg1 ->
                    confirmDFBY()
                    subData(type)
                }
                .setNeutralButton("取消", null)
                .create().show()
        }

    }

    /**
     * 确认点击动作的时候需要保存的数据
     */
    fun confirmDFBY() {
        // 气量
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            this.scPlanUserInfo!!.Yl =
                findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()
        }
        if (findViewById<EditText>(R.id.bjyl).text.trim().toString().isNotEmpty()) {
            this.scPlanUserInfo!!.meterBalance =
                findViewById<EditText>(R.id.bjyl).text.trim().toString().toDouble()
        }
        // 燃气具补充
        this.scPlanUserInfo!!.gasEquipRql =
            if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
        // 燃气具-燃气热水器
        this.scPlanUserInfo!!.gasEquipRqrsq =
            if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        this.scPlanUserInfo!!.gasEquipRqbgl =
            if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        this.scPlanUserInfo!!.gasEquipBwrg =
            if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        // 燃气具-其他
        this.scPlanUserInfo!!.gasEquipOther =
            if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0

        this.scPlanUserInfo!!.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).text.toString().trim().
        toString()
        // 备注
        this.scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).text.toString().trim().toString()


        // 是否复检
        this.scPlanUserInfo!!.isrecheck =
            if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0
        // 燃气使用证书
        this.scPlanUserInfo!!.checkEducationName =
            if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""
        // 安检状态
        this.scPlanUserInfo!!.planStatus = statusArray[paramStatus]
        // 代签人
        this.scPlanUserInfo!!.receptionist = findViewById<EditText>(R.id.receptionist).text.toString()
        // 代签人和用户的关系
        if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) {
            this.scPlanUserInfo!!.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
            this.scPlanUserInfo!!.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
            this.scPlanUserInfo!!.relationship = "亲属"
        }
        LogUtils.v("....." + this.scPlanUserInfo!!.relationship)
    }


}
