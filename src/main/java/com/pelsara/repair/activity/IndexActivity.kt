/*
 * Home screen that sends the user into meter reading, safety inspection or the repair workflow,
 * passing a numeric "type" extra and gating repair entries on a role check. On creation it
 * registers with EventBus, asks for location permission and, when a safety-inspection user is
 * logged in, caches plan states from the server once and looks up the matching meter reader if
 * none is stored. A successful lookup stores that record and restarts this activity so onCreate
 * runs again with it. PrintSettingBus events open a printer connection dialog carrying the status
 * of three printer slots, and updateApk compares server and local versions before offering two
 * download links.
 */
package com.pelsara.repair.activity

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface

import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.UIData
import com.google.gson.JsonParser
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.CbApi
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseListObserver
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.print.PrinterConnectDialog
import com.pelsara.repair.activity.repair.activity.RepairMainActivity
import com.pelsara.repair.activity.sc.ScCenterActivity
import com.pelsara.repair.activity.sc.ScMainActivity
import com.pelsara.repair.bus.PrintSettingBus
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.dialog.DialogUtils
import com.pelsara.repair.core.util.ApkManager
import com.pelsara.repair.core.util.GsonUtil
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SnackbarUtil
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.dao.ScPlanStateDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.dao.UserDao
import com.pelsara.repair.db.entiey.ScPlanState
import com.pelsara.repair.db.entiey.ScUser
import com.orhanobut.logger.Logger
import com.permissionx.guolindev.PermissionX

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_index.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexActivity : BaseActivity() {

    /**
     * Assigned only in onCreate when a logged-in safety user exists; login and initDbData read it,
     * so calling them before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var scUser: ScUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index)
        settingTopBarHeighe(view1)
        // Paired with the unregister in onDestroy so printSettingBusFun only receives events while
        // this activity is alive.
        EventBus.getDefault().register(this)
        chaobiao.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
        anjian.setOnClickListener {
            //安检登录的人员进入安检首页
            if (ScUserDao.getInsterce(this).queryLoginOne() != null) { startActivity(Intent(this, ScMainActivity::class.java)); return@setOnClickListener }

            // Without a logged-in safety user, anjian falls back to the repair screen; the "type"
            // extra tells the five entries apart: 1 baoxiu, 2 anjian, 3 yanshou, 4 gaizao, 5
            // wenti.
            if (checkRole("维修")) {
                val intent =
                    Intent(this, com.pelsara.repair.activity.repair.activity.RepairMainActivity::class.java)
                intent.putExtra("type", 2)
                startActivity(intent)
            }else{
                // Every denied entry anchors its error snackbar to the baoxiu view, whichever
                // button was pressed.
                SnackbarUtil.showError(baoxiu,"无权限")
            }

        }
        baoxiu.setOnClickListener {
            if (checkRole("维修")) {
                val intent =
                    Intent(this, com.pelsara.repair.activity.repair.activity.RepairMainActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
            }else{
                SnackbarUtil.showError(baoxiu,"无权限")
            }


        }
        yanshou.setOnClickListener {

            if (checkRole("维修")) {
                val intent =
                    Intent(this, com.pelsara.repair.activity.repair.activity.RepairMainActivity::class.java)
                intent.putExtra("type", 3)
                startActivity(intent)
            }else{
                SnackbarUtil.showError(baoxiu,"无权限")
            }

        }
        gaizao.setOnClickListener {

            if (checkRole("维修")) {
                val intent =
                    Intent(this, com.pelsara.repair.activity.repair.activity.RepairMainActivity::class.java)
                intent.putExtra("type", 4)
                startActivity(intent)
            }else{
                SnackbarUtil.showError(baoxiu,"无权限")
            }
        }
        wenti.setOnClickListener {

            if (checkRole("维修")) {
                val intent =
                    Intent(this, com.pelsara.repair.activity.repair.activity.RepairMainActivity::class.java)
                intent.putExtra("type", 5)
                startActivity(intent)
            }else{
                SnackbarUtil.showError(baoxiu,"无权限")
            }

        }


        indexmore.setOnClickListener {
            showMore()
        }
        // Runs on every creation, including the restart that checkValue triggers.
        setPermissionX()
        // 安检登录进入时：缓存安检结果状态，并以安检用户的单位编号核对抄表员
        ScUserDao.getInsterce(this).queryLoginOne()?.let {
            scUser = it
            initDbData()
            // Only looks up the meter reader when none is stored; after checkValue saves one and
            // restarts, this check fails and login is not repeated.
            if (UserDao.getInsterce(this).queryOne() == null) login()
        }

        // Logs the JPush registration ID on each creation.
        Logger.i("registrationId:" + JPushInterface.getRegistrationID(this))

    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun login() {

        val hashMap = HashMap<String, String>()
        // The safety user's corpId is sent as the meter reader id, so both accounts must share
        // that number.
        hashMap["cbyId"] = scUser.corpId.toString()
        // The loading indicator is dismissed in both onSuccess and onFailure, so it never outlives
        // the request.
        ToastUtils.toastLoading(this)
        CbApi.getApiUrl().getUserInfo(hashMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                BaseObserver<String>() {
            override fun onSuccess(value: String) {
                ToastUtils.dismissTipDialog()
                checkValue(value)
            }

            override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                ToastUtils.dismissTipDialog()
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.toastFail(errorMsg)
                }
            }
        })

    }

    @SuppressLint("CheckResult")
    private fun checkValue(value: String) {
        // An empty body or the text "0" means no such meter reader; any other value is saved as
        // that reader's data.
        if (!TextUtils.isEmpty(value) && !value.equals("0")) {
            val instance = UserDao.getInsterce(this@IndexActivity)
            // Clearing first keeps at most one stored meter reader, keyed by the safety user's
            // corpId.
            instance.delAll()
            UserDao.getInsterce(this@IndexActivity)
                .add(scUser.corpId.toString(), value)
            // Restarting and finishing makes onCreate run again, where UserDao.queryOne now finds
            // the saved record.
            startActivity(Intent(this, IndexActivity::class.java))
            finish()
            return
        } else {
            SnackbarUtil.showError(chaobiao, "无此抄表员")
        }
    }

    private fun checkRole(s: String): Boolean {

        val repairUser = SystemConst.getInstance().repairUser

        // Requires SystemConst to hold a repair user; the !! assertion throws if it is absent, so
        // every repair button depends on it being set earlier.
        if (repairUser!!.roleNames.contains(s)) {
            return true
        }
        return false

    }




    /**
     * The event's contents are not read; any PrintSettingBus post opens the dialog, delivered on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun printSettingBusFun(event: PrintSettingBus) {
        startActivity(
            Intent(this@IndexActivity, PrinterConnectDialog::class.java)
                .putExtra("connect.status", getConnectState())
        )
    }

    /**
     * Returns one flag per printer index 0 to 2, true only where the print service reports status
     * 3; for example statuses 3, 0, 3 give true, false, true.
     */
    fun getConnectState(): BooleanArray {
        val status = booleanArrayOf(false, false, false)
        for (i in 0..2) {
            status[i] = false
        }
        for (i in 0..2) {
            // A RemoteException for one index leaves that flag false and the loop goes on to the
            // remaining indices.
            try {
                // status 3 means the printer is connected
                if (MyApplication.getInstance().mGpService!!.getPrinterConnectStatus(i) == 3) {
                    status[i] = true
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        return status
    }

    fun showMore() {

        startActivity(Intent(this, ScCenterActivity::class.java))

    }

    /**
     * Permanently denied permissions lead to a settings dialog; only full approval shows the
     * success toast, and partial approval shows nothing.
     */
    fun setPermissionX() {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限", "我已明白")
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    ToastUtils.toastSuccess("定位申请成功")
                }
            }

    }

    @SuppressLint("CheckResult")
    fun initDbData() {
        val query = ScPlanStateDao.getInsterce(this).query()
        // Fetches from the server only while the local plan-state table is empty, so a filled
        // cache is reused on later launches.
        if (query.size <= 0) {
            ToastUtils.toastLoading(this)
            val hashMap = HashMap<String, Any>()
            // The !! assertion requires the safety user to have a corpId.
            val corpId = scUser.corpId!!
            hashMap["corpID"] = corpId
            ScApi.getApiUrl().getSafeState(hashMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                    BaseListObserver<String>() {
                @SuppressLint("CheckResult")
                @TargetApi(Build.VERSION_CODES.N)
                override fun onSuccess(value: String) {
                    ToastUtils.dismissTipDialog()
                    if (!TextUtils.isEmpty(value)) {
                        // The body must be a JSON array whose elements are objects with an integer
                        // "ID" and a string "StateName"; other shapes throw while parsing.
                        val datalist = JsonParser().parse(value)
                            .asJsonArray
                        // An empty array leaves the table as it is, so delAll runs only when there
                        // are rows to replace it.
                        if (datalist != null && datalist.size() > 0) {
                            // Clearing before inserting means a repeated fetch never duplicates
                            // plan states.
                            ScPlanStateDao.getInsterce(this@IndexActivity).delAll()
                            datalist.forEach {
                                val scPlanState = ScPlanState()
                                scPlanState.id = it.asJsonObject.get("ID").asInt
                                scPlanState.stateName = it.asJsonObject.get("StateName").asString

                                ScPlanStateDao.getInsterce(this@IndexActivity)
                                    .add(scPlanState)
                            }

                        }
                    }


                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                    ToastUtils.dismissTipDialog()
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.toastFail(errorMsg)
                    }
                }
            })
        }
    }

    @SuppressLint("CheckResult")
    fun updateApk() {

        ScApi.getApiUrl().updateApk().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                BaseObserver<String>() {
            override fun onSuccess(value: String) {
                LogUtils.d(value)
                ToastUtils.dismissTipDialog()
                Logger.i(value)
                // The same JSON body carries "version", which is compared with the installed
                // version string from getVersion.
                val serverVersion = GsonUtil.getJsonFromKey(value, "version")
                Logger.i(serverVersion)
                val version = getVersion()
                // The dialog appears only when compareVersion returns a positive value for the
                // server version against the local one; a zero or negative result shows nothing.
                if (ApkManager.getInstance().compareVersion(serverVersion, version) > 0) {
                    showDialog(value)
                }

            }

            override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                ToastUtils.dismissTipDialog()
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.toastFail(errorMsg)
                }
            }
        })
    }

    /**
     * All fields come from the same JSON body as updateApk; descrptionBig5 is true only when its
     * text is "true", ignoring case, and false for anything else.
     */
    private fun showDialog(value: String?) {
        val url = GsonUtil.getJsonFromKey(value, "apkurl")
        val url1 = GsonUtil.getJsonFromKey(value, "apkurl1")
        val descrptionBig5 = GsonUtil.getJsonFromKey(value, "descrptionBig5").toBoolean()
        val version = GsonUtil.getJsonFromKey(value, "version")
        // The callback's integer picks the build: 1 downloads from apkurl, 2 from apkurl1, and any
        // other value does nothing.
        DialogUtils.customUpdateDialog(
            this,
            "发现新版本 ${version}",
            "",
            descrptionBig5
        ) { i ->
            when (i) {
                1 -> {
                    AllenVersionChecker
                        .getInstance()
                        .downloadOnly(
                            UIData.create().setTitle("燃气维修移动宝 ${version}")
                                .setContent("您确定要下载手机端版本吗").setDownloadUrl(url)

                        )
                        .executeMission(this)

                }
                2 -> {
                    AllenVersionChecker
                        .getInstance()
                        .downloadOnly(
                            UIData.create().setTitle("燃气业务移动宝 ${version}")
                                .setContent("您确定要下载一体机版本吗").setDownloadUrl(url1)
                        )
                        .executeMission(this)
                }
            }
        }
    }

    /**
     * Supplies the installed version string that updateApk compares with the server's "version"
     * field.
     */
    fun getVersion(): String {
        val appVersion = ApkManager.getInstance().getAppVersion(this)
        return appVersion
    }


}
