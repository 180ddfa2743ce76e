package com.pelsara.repair.activity.sc.cycle

import android.Manifest
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.AMapLocationListenerUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.permissionx.guolindev.PermissionX

class ScCycleMemberDetailActivity : BasePrintActivity() {

    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var id: String? = null
    private var paramStatus: Int = 0
    private var images1 = ArrayList<String>()
    private var images2 = ArrayList<String>()
    private var LatitudeMemo = ""
    private var LongitudeMemo = ""

    /**
     * 跳转到下一户，没有下一户时关闭页面
     */
    fun jumpNext() {
        if (scPlanUserInfo!!.status == 0) {
            SystemConst.getInstance().deleteTempData(id)
            Log.i("aaa", if (SystemConst.getInstance().getTempUser(id) == null) "null" else "优质")
        }

//最后一户 已完成/未完成的时候
        val tempInfo = ScPlanUserInfoDao.getInsterce(this@ScCycleMemberDetailActivity)
            .nextInfo(scPlanUserInfo!!.rownumber!!, 2, scPlanUserInfo!!.villageId.toString())
        if (tempInfo == null || tempInfo!!.id == null) {
            finish()
        } else {
            getIsSafeCheck(tempInfo.userId!!, tempInfo.id!!, tempInfo.planId!!)
        }
    }


    fun setPermissionX() {
        PermissionX.init(this as FragmentActivity)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ).request { allGranted, _, _ ->
                if (allGranted) {
                    initLocation()
                }
            }

    }

    fun initLocation() {
        // 权限同意之后  实例化A定位监听类
        val aMapLocationListenerUtils = AMapLocationListenerUtils(this)
        //设置定位成功回调方法，返回定位成功状态及定位结果
        aMapLocationListenerUtils.setListener(object : AMapLocationListenerUtils.LocationListener {

            //取到定位数据
            override fun success(aMapLocation: AMapLocation?) {
                //可在其中解析amapLocation获取相应内容。
                val address = aMapLocation!!.address
                LogUtils.v(address)
                LatitudeMemo = aMapLocation.latitude.toString()
                LongitudeMemo = aMapLocation.longitude.toString()
            }

            //定位失败回调
            override fun error() {
                LogUtils.v("获取定位失败")
            }
        })
        //lifecycle添加定位观察者
        lifecycle.addObserver(aMapLocationListenerUtils)
    }


    /**
     * 保存信息 并退出
     */
    private fun onFinish() {
        if (scPlanUserInfo != null) {
            if (scPlanUserInfo!!.status == 0) {
                saveTempData()
            }
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.getRepeatCount() == 0) {
                onFinish()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }


    /**
     * 保存信息
     */
    private fun saveTempData() {

        val tempInfo = TempUserInfo()
        LogUtils.v("........" + !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked)

        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            tempInfo.yl = findViewById<EditText>(R.id.icAllowance).text.trim().toString()
        }
        if (findViewById<EditText>(R.id.bjyl).text.trim().toString().length > 0) {
            tempInfo.meterBalance = findViewById<EditText>(R.id.bjyl).text.trim().toString()
        }
        tempInfo.gasEquipRql = if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
        tempInfo.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        tempInfo.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        tempInfo.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        tempInfo.gasEquipOther = if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0
        tempInfo.gasEquipOtherValue =
            findViewById<EditText>(R.id.qtText).text.toString().trim().toString()
        tempInfo.memo = findViewById<EditText>(R.id.memo).text.toString().trim().toString()
        tempInfo.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0
        tempInfo.checkEducationName =
                    if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""
        tempInfo!!.planStatus = statusArray.get(paramStatus)

        tempInfo.receptionist = findViewById<EditText>(R.id.receptionist).text.toString()
        //关系
        if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) {
            tempInfo.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
            tempInfo.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
            tempInfo.relationship = "亲属"
        }

        //获取上次指示值
        tempInfo?.lastChargePointer =
            findViewById<EditText>(R.id.lastChargePointer).text.toString()
        tempInfo.imgs = ""
        tempInfo.memo = findViewById<EditText>(R.id.memo).text.toString()
        tempInfo?.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
        tempInfo?.gasMeterSecurity =
            if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
        tempInfo?.latitudeMemo = LatitudeMemo
        tempInfo?.longitudeMemo = LongitudeMemo
        if (images1.size > 0) {
            tempInfo.meterPhoto = images1[0]
        }
        if (images2.size > 0) {
            for (path in images2) {
                if (!TextUtils.isEmpty(path)) {
                    if (tempInfo?.imgs != null && tempInfo.imgs!!.length > 0) {
                        tempInfo.imgs += ","
                    }
                    tempInfo?.imgs = tempInfo.imgs + path
                }
            }
        }
        tempInfo?.dangerContent = scPlanUserInfo!!.dangerContent
        tempInfo?.dangerOther = scPlanUserInfo!!.dangerOther
        tempInfo?.dangerImages1 = scPlanUserInfo!!.dangerImages1
        tempInfo?.autograph = scPlanUserInfo!!.autograph
        SystemConst.getInstance().saveTempData(id, tempInfo)
    }
}
