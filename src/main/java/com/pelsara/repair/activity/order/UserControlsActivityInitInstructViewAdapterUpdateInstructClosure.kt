/*
 * Callback holding an activity, an instruct record and a type. On result 1 it shows the loading
 * dialog, builds an update request and passes it to the activity. Any other result does nothing.
 */
package com.pelsara.repair.activity.order

import com.pelsara.repair.activity.bean.Dictionary
import com.pelsara.repair.activity.bean.InstructData
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.core.util.SystemConst

internal class UserControlsActivityInitInstructViewAdapterUpdateInstructClosure (
    private val activity:UserControlsActivity,
    private val data:InstructData,
    private val type:Int)
    : (Int) -> Unit {
    override fun invoke(result: Int) {
        if (result == 1) {
            ToastUtils.toastLoading(activity)
            val map = HashMap<String, Any>()
            // The selected area entry must be a Dictionary with a non-null value; otherwise the
            // cast or !! throws after the dialog is already shown.
            val areaCode = (activity.areaList[activity.selectSrea] as Dictionary).value!!
            map["AreaCode"] = areaCode
            map["ID"] = data.id!!
            map["Issued"] = type
            // Joins user id and name with an underscore, e.g. id 7 and name A give "7_A".
            map["OptUser"] =
                SystemConst.instance.repairUser!!.userID.toString() + "_" + SystemConst.instance.repairUser!!.userName
            map["Type"] = 2
            activity.updateUserInstruct(map)
        }
    }
}
