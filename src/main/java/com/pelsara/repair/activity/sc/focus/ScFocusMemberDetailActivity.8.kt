package com.pelsara.repair.activity.sc.focus

import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.amap.api.location.AMapLocation
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.AMapLocationListenerUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.permissionx.guolindev.PermissionX
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScFocusMemberDetailActivity : BasePrintActivity() {

    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var id: String? = null

    private var LatitudeMemo = ""
    private var LongitudeMemo = ""

    private var paramStatus = 0

    private var images1 = ArrayList<String>()
    private var images2 = ArrayList<String>()


    fun jumpNext() {
        if (scPlanUserInfo!!.status == 0) {
            SystemConst.getInstance().deleteTempData(id)
            Log.i(
                "aaa",
                ( if (SystemConst.getInstance().getTempUser(id) == null  ) "null" else "优质")
            )
        }
            val info = ScPlanUserInfoDao.getInsterce(this@ScFocusMemberDetailActivity)
                .nextInfo(
                    scPlanUserInfo!!.rownumber!!, 3,
                    scPlanUserInfo!!.villageId.toString())

            if (info?.id != null) {
                getIsSafeCheck(info.userId!!,info.id!!,info.planId!!)
            }else{
                finish()
            }



    }

    fun setPermissionX() {
        PermissionX.init(this)
            .permissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    initLocation()
                }

            }
    }

    fun initLocation() {
        val location = AMapLocationListenerUtils(this)
        location.setListener(object : AMapLocationListenerUtils.LocationListener {
            override fun success(mapLocation: AMapLocation?) {
                LogUtils.v(mapLocation!!.address)
                LatitudeMemo = mapLocation.latitude.toString()
                LongitudeMemo = mapLocation.longitude.toString()
            }

            override fun error() {
                LogUtils.v("获取定位失败")
            }

        })
        lifecycle.addObserver(location)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(event: EditAddressBus) {
        getData()
    }

    private fun onFinish(){
        if (scPlanUserInfo != null) {
            if (scPlanUserInfo!!.status == 0) saveTempData()
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(event!!.repeatCount == 0){//此处主要是避免点击多次back键的情况
                onFinish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun saveTempData() {
        val info = TempUserInfo()
        LogUtils.v("........" + !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked)
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            info.yl = findViewById<EditText>(R.id.icAllowance).text.trim().toString()
        }
        if (findViewById<EditText>(R.id.bjyl).text.trim().toString().length > 0) {
            info.meterBalance = findViewById<EditText>(R.id.bjyl).text.trim().toString()
        }
        info.gasEquipRql = if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
        info.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        info.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        info.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        info.gasEquipOther = if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0
        info.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).text.toString().trim()
            .toString()
        info.memo = findViewById<EditText>(R.id.memo).text.toString().trim().toString()
        info.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0
        info.checkEducationName = if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""

        info.planStatus = statusArray.get(paramStatus)
        info.receptionist =
            findViewById<EditText>(R.id.receptionist).text.toString()
        if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) {
            info.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
            info.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
            info.relationship = "亲属"
        }
        info.lastChargePointer =
            findViewById<EditText>(R.id.lastChargePointer).text.toString()
        info.imgs = ""
        info.memo = findViewById<EditText>(R.id.memo).text.toString()
        info.xianGouType =
            if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0

        info.gasMeterSecurity =
            if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0

        info.latitudeMemo = LatitudeMemo
        info.longitudeMemo = LongitudeMemo

        if (images1.size > 0) {
            info.meterPhoto = images1[0]
        }

        if (images2.size > 0) {
            for (s in images2) {
                if (!TextUtils.isEmpty(s)) {
                    if (info.imgs != null && info.imgs!!.length > 0) {
                        info.imgs = info.imgs + ","
                    }
                    info.imgs = info.imgs + s
                }
            }
        }

        info.dangerContent = scPlanUserInfo!!.dangerContent
        info.dangerOther = scPlanUserInfo!!.dangerOther
        info.dangerImages1 = scPlanUserInfo!!.dangerImages1

        info.autograph = scPlanUserInfo!!.autograph
        SystemConst.getInstance().saveTempData(id, info)
    }
}
