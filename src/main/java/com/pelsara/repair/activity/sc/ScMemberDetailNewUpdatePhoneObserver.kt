/*
 * Handles the server reply to a phone and address change made from ScMemberDetailNewActivity. On a
 * "true" body it writes both values to ScPlanUserInfoDao for the current plan user and check type,
 * closes the popup and reloads the screen. Any other body, or a request error, only shows a
 * failure toast. Both callbacks dismiss the tip dialog first.
 */
package com.pelsara.repair.activity.sc

import android.text.TextUtils
import android.widget.PopupWindow

import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao

import kotlin.jvm.internal.Ref

// Stores the new phone and address locally once the server accepted them
internal class ScMemberDetailNewUpdatePhoneObserver
    (private val that: Ref.ObjectRef<ScMemberDetailNewActivity>, private val activity: ScMemberDetailNewActivity, private val phone:String, private val address:String, private val pop:PopupWindow) :
    BaseObserver<String>() {

    override fun onSuccess(t: String) {
        ToastUtils.dismissTipDialog()

        // Only the exact body "true" is success; "false", for example, shows "修改失败:false" and
        // leaves the popup open.
        if ("true" == t) {

            // The DAO is reached through that.element while the user id comes from activity; both
            // !! throw if scPlanUserInfo or its userId is null.
            ScPlanUserInfoDao.getInsterce(that.element)
                .updatePhone(
                    activity.scPlanUserInfo!!.userId!!,
                    phone, activity.checkType
                )
            ScPlanUserInfoDao.getInsterce(that.element)
                .updateAddress(
                    activity.scPlanUserInfo!!.userId!!,
                    address, activity.checkType
                )
            pop.dismiss()
            // Runs after both writes, so the reload shows the new phone and address.
            activity.getData()
            ToastUtils.toastSuccess("修改成功")
        }else{
            ToastUtils.toastFail("修改失败:$t")
        }
    }

    override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
        LogUtils.d("失败")
        ToastUtils.dismissTipDialog()
        // An empty message shows no toast; the user only sees the dialog close.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.toastFail(errorMsg)
        }
    }
}
