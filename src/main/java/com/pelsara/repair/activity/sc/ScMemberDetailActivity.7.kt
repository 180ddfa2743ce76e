package com.pelsara.repair.activity.sc

import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import androidx.lifecycle.LifecycleObserver
import com.amap.api.location.AMapLocation
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.AMapLocationListenerUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.entiey.ScPlanUserInfo

class ScMemberDetailActivity : BasePrintActivity() {

    private var paramStatus: Int = 0

    private var scPlanUserInfo: ScPlanUserInfo? = null

    private var checkType = -1

    private lateinit var statusArray: ArrayList<String>

    private var images1 = ArrayList<String>()

    private var images2 = ArrayList<String>()

    //纬度
    private var LatitudeMemo = ""

    //经度
    private var LongitudeMemo = ""


    fun initLocation() {
        val aMapLocationListenerUtils = AMapLocationListenerUtils(this)
        aMapLocationListenerUtils.setListener(object : AMapLocationListenerUtils.LocationListener {
            override fun success(mapLocation: AMapLocation?) {
                LogUtils.v(mapLocation!!.address)
                LatitudeMemo = mapLocation.latitude.toString()

                LongitudeMemo = mapLocation.longitude.toString()
            }

            override fun error() {
                LogUtils.v("获取定位失败")
            }
        })
        lifecycle.addObserver(aMapLocationListenerUtils)
    }

    private fun onFinish() {
        if (scPlanUserInfo != null) {
            if (scPlanUserInfo!!.status == 0) {
                saveTempData()
            }
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.repeatCount == 0) {
                onFinish()
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    // 缓存
    private val REGISTER_USER = ""

    private fun saveTempData() {
        val tempUserInfo = TempUserInfo()
        LogUtils.v("........" + !gasMeterSecurityCheckBox.isChecked())
        tempUserInfo.checkType = checkType
        tempUserInfo.userName = userName.text.toString().trim()
        tempUserInfo.address = address.text.toString().trim()
        tempUserInfo.address = address.text.toString().trim()
        tempUserInfo.mobilePhone = phone.text.toString().trim()
        tempUserInfo.meterNumber = meterNumber.text.toString().trim()
        val mSelectType = when (meterType.selectedItem.toString()) {
            "机表" -> 0
            "卡表" -> 1
            "物联网表" -> 3
            else -> {
                0
            }
        }
        tempUserInfo.meterType = mSelectType
        tempUserInfo.biaomodel = biaomodel.text.toString().trim()
        tempUserInfo.biaoxiang = if (biaoxiangLeft.isChecked) "左" else "右"
        tempUserInfo.factoryName = factoryName.text.toString().trim()
        if (!gasMeterSecurityCheckBox.isChecked) {
            tempUserInfo.yl = icAllowance.text.toString().trim()
        }
        if (bjyl.text.toString().trim().isNotEmpty()) {
            tempUserInfo.meterBalance = bjyl.text.toString().trim()
        }
        tempUserInfo.gasEquipRql = if (rqzCheckBox.isChecked) 1 else 0
        tempUserInfo.gasEquipRqrsq = if (rqrsqCheckBox.isChecked) 1 else 0
        tempUserInfo.gasEquipRqbgl = if (rqbglCheckBox.isChecked) 1 else 0

        tempUserInfo.gasEquipBwrg = if (bwrgCheckBox.isChecked) 1 else 0

        tempUserInfo.gasEquipOther = if (qtCheckBox.isChecked) 1 else 0
        tempUserInfo.gasEquipOtherValue = qtText.text.toString().trim()
        tempUserInfo.memo = memo.text.toString().trim()
        tempUserInfo.isrecheck = if (isrecheck.isChecked) 1 else 0
        tempUserInfo.checkEducationName =
            if (checkEducationName.isChecked) "燃气使用证书" else ""
        tempUserInfo.planStatus = statusArray[paramStatus]
        tempUserInfo.receptionist = receptionist.text.toString()
        if (relation.selectedItemPosition == 0) {
            tempUserInfo.relationship = "本人"
        } else if (relation.selectedItemPosition == 1) {
            tempUserInfo.relationship = "租赁"
        } else if (relation.selectedItemPosition == 2) {
            tempUserInfo.relationship = "亲属"
        }

        tempUserInfo.lastChargePointer = lastChargePointer.text.toString()

        tempUserInfo.imgs = ""

        tempUserInfo.memo = memo.text.toString()

        tempUserInfo.xianGouType = if (limit.isChecked) 1 else 0
        tempUserInfo.gasMeterSecurity = if (gasMeterSecurityCheckBox.isChecked) 1 else 0

        tempUserInfo.latitudeMemo = LatitudeMemo
        tempUserInfo.longitudeMemo = LongitudeMemo

        if (images1.size > 0) {
            tempUserInfo.meterPhoto = images1[0]
        }
        if (images2.size > 0) {
            for (s in images2) {
                if (s.isNotEmpty()) {
                    if (tempUserInfo.imgs != null && tempUserInfo.imgs!!.length > 0) {
                        tempUserInfo.imgs += ","
                    }
                    tempUserInfo.imgs += s
                }
            }

        }

        tempUserInfo.dangerContent = scPlanUserInfo!!.dangerContent
        tempUserInfo.dangerOther = scPlanUserInfo!!.dangerOther
        tempUserInfo.dangerImages1 = scPlanUserInfo!!.dangerImages1
        tempUserInfo.autograph = scPlanUserInfo!!.autograph

        SystemConst.getInstance().saveTempData(REGISTER_USER, tempUserInfo)
    }
}
