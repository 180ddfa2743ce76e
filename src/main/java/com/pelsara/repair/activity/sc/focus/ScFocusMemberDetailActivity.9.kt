package com.pelsara.repair.activity.sc.focus

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.RemoteException
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap

class ScFocusMemberDetailActivity : BasePrintActivity() {

    private var scPlanUserInfo: ScPlanUserInfo? = null
    private val images1 = ArrayList<String>()
    private val images2 = ArrayList<String>()


    @SuppressLint("SetTextI18n")
    private fun initData(tempUserInfo: TempUserInfo) {
        if (tempUserInfo.autograph != null && tempUserInfo.autograph!!.isNotEmpty()) {
            scPlanUserInfo!!.autograph = tempUserInfo.autograph
            showSignImage1(tempUserInfo.autograph!!)
        }

        if (!TextUtils.isEmpty(tempUserInfo!!.imgs)) {
            images2.addAll(tempUserInfo!!.imgs!!.split(","))
            refImage2()
        }
        if (!TextUtils.isEmpty(tempUserInfo!!.meterPhoto)) {
            images1.addAll(tempUserInfo!!.meterPhoto!!.split(","))
            refImage1()
        }
        if (tempUserInfo!!.meterType != null) {
            if (tempUserInfo!!.meterType == 1) {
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

        if (tempUserInfo!!.xianGouType != null) {
            if (tempUserInfo!!.xianGouType == 1) {
                findViewById<CheckBox>(R.id_2.limit).isChecked = true
            }
        }
        if (tempUserInfo!!.gasMeterSecurity != null) {
            if (tempUserInfo!!.gasMeterSecurity == 1) {
                findViewById<CheckBox>(R.id_2.gasMeterSecurityCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.checkEducationName != null && tempUserInfo!!.checkEducationName!!.toString().isNotEmpty()) {
            findViewById<CheckBox>(R.id_2.checkEducationName).isChecked = true
        }
        if (tempUserInfo!!.gasEquipRql != null) {
            if (tempUserInfo!!.gasEquipRql == 1) {
                findViewById<CheckBox>(R.id_2.rqzCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.gasEquipRqrsq != null) {
            if (tempUserInfo!!.gasEquipRqrsq == 1) {
                findViewById<CheckBox>(R.id_2.rqrsqCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.gasEquipRqbgl != null) {
            if (tempUserInfo!!.gasEquipRqbgl == 1) {
                findViewById<CheckBox>(R.id_2.rqbglCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.gasEquipBwrg != null) {
            if (tempUserInfo!!.gasEquipBwrg == 1) {
                findViewById<CheckBox>(R.id_2.bwrgCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.gasEquipOther != null) {
            if (tempUserInfo!!.gasEquipOther == 1) {
                findViewById<CheckBox>(R.id_2.qtCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.gasEquipOtherValue != null) {
            findViewById<EditText>(R.id_2.qtText).setText(tempUserInfo!!.gasEquipOtherValue)
        }
        if (scPlanUserInfo?.isrecheck != null) {
            findViewById<CheckBox>(R.id_2.isrecheck).isChecked = tempUserInfo!!.isrecheck != null && tempUserInfo!!.isrecheck == 1
        }

        //待补气量
        findViewById<EditText>(R.id_2.icAllowance).setText(if (tempUserInfo!!.yl != null) "${tempUserInfo!!.yl}" else "")
        //表缴金
        findViewById<EditText>(R.id_2.bjyl).setText(if (tempUserInfo!!.meterBalance != null) "${tempUserInfo!!.meterBalance}" else "")
        //最近缴费有效指针
        findViewById<EditText>(R.id_2.lastChargePointer).text = Editable.Factory.getInstance().newEditable("${tempUserInfo!!.lastChargePointer}")
        //备注
        findViewById<EditText>(R.id_2.memo).setText(if (tempUserInfo!!.memo == null) "" else tempUserInfo!!.memo)
        //表类型
        if (tempUserInfo!!.meterType != null) {
            if (tempUserInfo!!.meterType == 0) { //机表
                findViewById<TextView>(R.id_2.meterType).text = "机表"
            } else if (tempUserInfo!!.meterType == 1) {//卡表
                findViewById<TextView>(R.id_2.meterType).text = "卡表"
            } else if (tempUserInfo!!.meterType == 3) {//物联网表
                findViewById<TextView>(R.id_2.meterType).text = "物联网表"
            }
        }
        if (tempUserInfo!!.planStatus != null && tempUserInfo!!.planStatus!!.isNotEmpty()) {
            var index1 = 0
            statusArray.forEachIndexed { index, s ->
                if (s == tempUserInfo!!.planStatus) {
                    index1 = index
                }
            }
            initSpinnerSort(index1)
        } else {
            //初始化状态排序列表
            initSpinnerSort(0)
        }
        scPlanUserInfo!!.dangerContent = tempUserInfo!!.dangerContent
        scPlanUserInfo!!.dangerOther = tempUserInfo!!.dangerOther
        scPlanUserInfo!!.dangerImages1 = tempUserInfo!!.dangerImages1
        var text = ""
        if (tempUserInfo!!.dangerContent != null && tempUserInfo!!.dangerContent!!.isNotEmpty()) {
            val dangerArray = tempUserInfo!!.dangerContent!!.split(",")
            dangerArray.forEach {
                if (text.isNotEmpty()) {
                    text += ","
                }
                text += it.split("|")[0]
            }
        }


        findViewById<TextView>(R.id_2.dangerText).text = text + if (TextUtils.isEmpty(text)) "" else ";" + scPlanUserInfo!!.dangerOther

        findViewById<EditText>(R.id_2.receptionist).setText(tempUserInfo!!.receptionist)

        //联系人-------------------------------------------------------------------------------------
        if (tempUserInfo!!.relationship != null) {
            if (tempUserInfo!!.relationship == "本人") {
                findViewById<Spinner>(R.id_2.relation).setSelection(0)
            }
            if (tempUserInfo!!.relationship == "租赁") {
                findViewById<Spinner>(R.id_2.relation).setSelection(1)
            }
            if (tempUserInfo!!.relationship == "亲属") {
                findViewById<Spinner>(R.id_2.relation).setSelection(2)
            }
        }
    }

    /**
     * 验证用户的气表是否已经被安检了
     *
     * @param userId 用户id
     */
    @SuppressLint("CheckResult")
    fun getIsSafeCheck(userId: String, id: String, planId: Int) {
        if (ToastUtils != null)
            ToastUtils!!.toastLoading(this@ScFocusMemberDetailActivity)
        //请求接口
        val map = HashMap<String, Any?>()
        map["userID"] = userId
        map["safePlanID"] = planId
        map["checkType"] = 3


        val call = ScApi.getApiUrl().getIsSafeCheck(map)
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(data: String) {
                    LogUtils.d(data)
                    ToastUtils!!.dismissTipDialog()
                    if (data == "false") {
                        jumpActivity(id)
                    } else if (data == "true") {
                        val info = ScPlanUserInfoDao.getInsterce(this@ScFocusMemberDetailActivity).load(id, 3)
                        info.status = 1
                        info.dataUpdate = 1
                        ScPlanUserInfoDao.getInsterce(this@ScFocusMemberDetailActivity).edit(info, 3)
                        AlertDialog.Builder(this@ScFocusMemberDetailActivity)
                            .setTitle("该户已安检，是否重复安检?")
                            .setPositiveButton("确认") { _: DialogInterface, _: Int ->
                                jumpActivity(id)
                            }
                            .setNeutralButton("取消", null)
                            .create().show()

                    } else {
                        ToastUtils!!.toastFail("获取数据失败")

                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                    LogUtils.d("失败")
                    ToastUtils!!.dismissTipDialog()
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils!!.toastFail(errorMsg)
                    }
                }
            })
    }

    fun jumpActivity(id: String) {
        val intent = Intent(this@ScFocusMemberDetailActivity, ScFocusMemberDetailActivity::class.java)
        intent.putExtra("id", id)
        startActivity(intent)
        finish()
    }


    private class PrinterCallback : AidlPrinterStateChangeListener.Stub() {

        override fun onPrintError(p0: Int) {}

        @Throws(RemoteException::class)
        override fun onPrintFinish() {}

        @Throws(RemoteException::class)
        override fun onPrintOutOfPaper() {}
    }
}
