package com.pelsara.repair.activity.sc

import android.Manifest
import android.content.Intent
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

// This file is one piece of the activity class ScMemberDetailNewActivity. This piece covers
// moving to the next member, requesting location permission and starting location updates,
// handling the back key, and collecting the form into a temporary record that is saved.
// Members used here but declared in other pieces:
//   private val statusArray: ArrayList<String>
//   fun getData()
class ScMemberDetailNewActivity : BasePrintActivity() {

  private var id: String? = null
  private var paramStatus = 0
  var scPlanUserInfo: ScPlanUserInfo? = null
  var checkType = -1
  private val images1 = ArrayList<String>() ///存每次的图片
  private val ajPhotos = ArrayList<String?>() //存上一次的图片
  private var LatitudeMemo: String? = ""
  private var LongitudeMemo: String? = ""
  private val autoList = ArrayList<String>()

  fun jumpNext() {
    if (scPlanUserInfo!!.status == 0) {
      SystemConst.getInstance().deleteTempData(id)

      val tempUser = SystemConst.getInstance().getTempUser(id)

      Log.i("aaa", if (tempUser == null) "null" else "优质")
    }
    val dao = ScPlanUserInfoDao.getInsterce(this)
    val next = dao.nextInfo(
        scPlanUserInfo!!.rownumber!!.toInt(), checkType, scPlanUserInfo!!.villageId.toString())
    if (next != null && next.id != null) {
      finish()
      val intent = Intent(this, ScMemberDetailNewActivity::class.java)
      intent.putExtra("checkType", checkType)
      intent.putExtra("id", next.id)
      startActivity(intent)
      return
    }
    finish()
  }

  fun setPermissionX() { //动态申请必要的权限
    PermissionX.init(this)
        .permissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
          if (allGranted) {
            initLocation()
          }
        }
  }

  fun initLocation() { //开始定位
    val aMapLocationListenerUtils = AMapLocationListenerUtils(this)
    aMapLocationListenerUtils.setListener(object : AMapLocationListenerUtils.LocationListener {
      override fun success(aMapLocation: AMapLocation?) { //回调结果
        val address = aMapLocation!!.address
        LogUtils.v(address)
        LatitudeMemo = aMapLocation.latitude.toString()
        LongitudeMemo = aMapLocation.longitude.toString()
      }

      override fun error() { //回调结果
        LogUtils.v("获取定位失败")
      }
    })
    lifecycle.addObserver(aMapLocationListenerUtils)//将定位工具包设置给观察者
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
  fun onDownloadBus(addressBus: EditAddressBus) { //更新抄表地址
    getData()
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
    when (keyCode) {
      KeyEvent.KEYCODE_BACK -> {
        if (event!!.repeatCount == 0) {
          onFinish()
          return true
        }
      }
      else -> {}
    }
    return super.onKeyDown(keyCode, event)
  }

  private fun saveTempData() { //暂存表单内容
    val tempUserInfo = TempUserInfo()
    LogUtils.v("........" + !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked)
    if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
      tempUserInfo.yl = findViewById<EditText>(R.id.icAllowance).text.trim().toString()
    }
    if (findViewById<EditText>(R.id.bjyl).text.trim().toString().length > 0) {
      tempUserInfo.meterBalance = findViewById<EditText>(R.id.bjyl).text.trim().toString()
    }
    tempUserInfo.gasEquipRql = if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
    tempUserInfo.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
    tempUserInfo.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
    tempUserInfo.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
    tempUserInfo.gasEquipOther = if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0
    tempUserInfo.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).text.toString().trim()
    tempUserInfo.memo = findViewById<EditText>(R.id.memo).text.toString().trim()
    tempUserInfo.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0 //重新提交标记
    tempUserInfo.checkEducationName = if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""
    tempUserInfo.planStatus = statusArray[paramStatus] //设置检查状态
    tempUserInfo.receptionist = findViewById<EditText>(R.id.receptionist).text.toString() //接待人
    if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) { //关系
      tempUserInfo.relationship = "本人"
    } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
      tempUserInfo.relationship = "租赁"
    } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
      tempUserInfo.relationship = "亲属"
    }
    tempUserInfo.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text.toString()
    tempUserInfo.imgs = ""
    tempUserInfo.memo = findViewById<EditText>(R.id.memo).text.toString()
    tempUserInfo.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
    tempUserInfo.gasMeterSecurity = if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
    tempUserInfo.latitudeMemo = LatitudeMemo
    tempUserInfo.longitudeMemo = LongitudeMemo
    if (images1.size > 0) { //设置表照片
      tempUserInfo.meterPhoto = images1[0]
    }
    if (ajPhotos.size > 1) {
      for (url in ajPhotos) { //安检照片
        if (!TextUtils.isEmpty(url)) {
          if (tempUserInfo.imgs != null && tempUserInfo.imgs!!.length > 0) {
            tempUserInfo.imgs += ","
          }
          tempUserInfo.imgs += url
        }
      }
    }
    if (autoList.size > 0) { //设置录音
      tempUserInfo.voicePath = autoList[0]
    }

    tempUserInfo.dangerContent = scPlanUserInfo!!.dangerContent
    tempUserInfo.dangerOther = scPlanUserInfo!!.dangerOther
    tempUserInfo.dangerImages1 = scPlanUserInfo!!.dangerImages1
    tempUserInfo.autograph = scPlanUserInfo!!.autograph
    SystemConst.getInstance().saveTempData(id, tempUserInfo)
  }
}
