package com.pelsara.repair.activity.sc.temp

import android.Manifest
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.pelsara.repair.R
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.AMapLocationListenerUtils
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.permissionx.guolindev.PermissionX
import java.io.File
import java.io.FileOutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScTempMemberDetailActivity : BasePrintActivity() {
    private var paramStatus = 0

    private var scPlanUserInfo: ScPlanUserInfo? = null

    private var images1 = arrayListOf<String>()
    private var images2 = arrayListOf<String>()

    private var id : String ?= null

    private var LatitudeMemo = ""
    private var LongitudeMemo = ""


    fun subData() {
        var wcz = 0.0
        if (scPlanUserInfo?.planStatus != "到访不遇") {
            val b = findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked
            if (!b) {
                if (statusArray[paramStatus] == "正常"
                        || statusArray[paramStatus] == "隐患"
                ) {
                    wcz = (findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().toDouble()
                            + findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble())
                    if (scPlanUserInfo?.totalBuyGas != null) {
                        wcz = wcz - scPlanUserInfo?.totalBuyGas!!.toDouble()
                    }
                }
            }

        }
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            if (findViewById<EditText>(R.id.lastChargePointer).text.isNotEmpty() &&
                    findViewById<EditText>(R.id.icAllowance).text.isNotEmpty()) {
                val x = findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().run {
                    if (length > 0) {
                        findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().toDouble()
                    } else {
                        0.0
                    }
                }
                val y = findViewById<EditText>(R.id.icAllowance).text.toString().trim().run {
                    if (length > 0) {
                        findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble()
                    } else {
                        0.0
                    }
                }

                var z = 0.0
                if (scPlanUserInfo?.totalBuyGas != null) {
                    z = scPlanUserInfo?.totalBuyGas.toString().toDouble()
                }
                scPlanUserInfo?.wcz = (z-(x+y)).toInt()
            }
        }


        scPlanUserInfo?.let {
            it.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text.toString()
            it.imgs = ""
            it.memo = findViewById<EditText>(R.id.memo).text.toString()
            it.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
            it.gasMeterSecurity = if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
            it.latitudeMemo = LatitudeMemo
            it.longitudeMemo = LongitudeMemo
            it.repeat = if (findViewById<CheckBox>(R.id.repeat).isChecked) 1 else 2

            if (it.status == 0 || findViewById<CheckBox>(R.id.repeat).isChecked) {
                it.safeCheckDate = DateUtil.getDateTime("yyyy-MM-dd HH:mm") //安检时间
            }
        }

        if (images1.size > 0) {
            scPlanUserInfo?.meterPhoto = images1[0]
        }

        if (images2.size > 0) {
            for (s in images2) {
                if (!TextUtils.isEmpty(s)) {
                    scPlanUserInfo?.imgs?.let {
                        if (it.isNotEmpty()) {
                            scPlanUserInfo?.imgs = "${scPlanUserInfo?.imgs},"
                        }
                    }
                    scPlanUserInfo?.imgs = "${scPlanUserInfo?.imgs}${s}"
                }
            }
        }

        scPlanUserInfo?.status = 1

        if (wcz > 10 || wcz < -10) { //判断误差值
            //抄表数据异常 录入有误
            scPlanUserInfo?.matter = 1
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 1)
            AlertDialog.Builder(this)
                    .setTitle("数据异常，是否录入有误?")
                    .setPositiveButton("确认") { dialog, which ->
                        scPlanUserInfo?.matter = 0
                        ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 1)
                        Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
                        jumpNext()
                        EventBus.getDefault().post(MemberQueryBus())
                    }
                    .setNeutralButton("取消", null)
                    .create()
                    .show()
        } else {
            scPlanUserInfo?.matter = 0
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 1)
            Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
            jumpNext()
            EventBus.getDefault().post(MemberQueryBus())
        }

    }

    private fun setPermissionX() {
        PermissionX.init(this)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        initLocation()
                    }
                }
    }

    private fun initLocation() {
        val mAMapLocationListenerUtils = AMapLocationListenerUtils(this)
        mAMapLocationListenerUtils.setListener(object : AMapLocationListenerUtils.LocationListener {
            override fun success(mapLocation: AMapLocation?) {
                LogUtils.v(mapLocation!!.address)
                LatitudeMemo = mapLocation.latitude.toString()
                LongitudeMemo = mapLocation.longitude.toString()
            }

            override fun error() {
                LogUtils.v("获取定位失败")
            }
        })
        lifecycle.addObserver(mAMapLocationListenerUtils)
    }

    //进入下一个用户
    fun jumpNext() {
        if (scPlanUserInfo?.status == 0) {
            SystemConst.getInstance().deleteTempData(id)

            if (SystemConst.getInstance().getTempUser(id) == null) {
                Log.i("aaa", "null")
            } else {
                Log.i("aaa", "优质")
            }
        }

        val info = ScPlanUserInfoDao.getInsterce(this).nextInfo(scPlanUserInfo?.rownumber!!, 1, scPlanUserInfo?.villageId.toString())
        info?.let {
            if (it.id != null) {
                getIsSafeCheck(it.userId!!,it.id!!, it.planId!!)
            } else {
                finish()
            }
        }
                ?: finish()
    }

    fun bitmapCom1(path: String, path1: String) {

        val bitmap: Bitmap = BitmapFactory.decodeFile(path)

        try {
            var quality = 100
            val mFile = File(path)
            val length = mFile.length()
            val fileSize = length / 1024
            if (fileSize < 100) {
                quality = 100
            } else {
                quality = (100 / (fileSize/100 + 1)).toInt()
            }


            val fos = FileOutputStream(path1)

            bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun onFinish() {
        scPlanUserInfo?.let {
            if (it.status == 0) {
                saveTempData()
            }
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.repeatCount == 0) {
                onFinish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(event: EditAddressBus){
        getData()
    }
}
