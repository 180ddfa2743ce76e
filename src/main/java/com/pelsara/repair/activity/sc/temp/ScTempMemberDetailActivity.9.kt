package com.pelsara.repair.activity.sc.temp

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScTempMemberDetailActivity : BasePrintActivity() {
    // Asks the server whether this member was already safety-checked; if so, marks the local
    // record as checked and asks before opening the check again.
    fun getIsSafeCheck(userId: String, id: String, planId: Int) {
        ToastUtils.toastLoading(this)
        val map: HashMap<String, Any?> = HashMap()
        map["userID"] = userId
        map["safePlanID"] = planId
        map["checkType"] = 1
        ScApi.getApiUrl()
            .getIsSafeCheck(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(result: String) {
                    LogUtils.d(result)
                    ToastUtils.dismissTipDialog()
                    if (result == "false") {
                        jumpActivity(id)
                    } else if (result == "true") {
                        val scPlanUserInfo =
                            ScPlanUserInfoDao.getInsterce(this@ScTempMemberDetailActivity)
                                .load(id, 1)
                        scPlanUserInfo.status = 1
                        scPlanUserInfo.dataUpdate = 1
                        ScPlanUserInfoDao.getInsterce(this@ScTempMemberDetailActivity)
                            .edit(scPlanUserInfo, 1)
                        AlertDialog.Builder(this@ScTempMemberDetailActivity)
                            .setTitle("该户已安检，是否重复安检?")
                            .setPositiveButton(
                                "确认"
                            ) { _: DialogInterface?, _: Int -> jumpActivity(id) }
                            .setNeutralButton("取消", null)
                            .create()
                            .show()
                    } else {
                        ToastUtils.toastFail("获取数据失败")
                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                    LogUtils.d("失败")
                    ToastUtils.dismissTipDialog()
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.toastFail(errorMsg)
                    }
                }
            })
    }


    private class PrinterCallback : AidlPrinterStateChangeListener.Stub() {
        override fun onPrintError(errorCode: Int) {}

        override fun onPrintFinish() {}

        override fun onPrintOutOfPaper() {}
    }

    fun jumpActivity(id: String) {
        val intent = Intent(this, ScTempMemberDetailActivity::class.java)
        intent.putExtra("id", id)
        startActivity(intent)
        finish()
    }
}
