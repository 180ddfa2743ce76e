/*
 * Builds the home screen after login by showing the current user's name and department, wiring
 * each menu entry to its target screen, and asking for location permission on every creation. The
 * repair entries first check the user's role names and otherwise show an error snackbar, while the
 * other entries open their screens directly. A scan result comes back through a launcher
 * registered when the activity is constructed. An update check can fetch version data from the
 * server, compare it with the installed version, and offer a dialog with two download links.
 */
package com.pelsara.repair.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.UIData
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.order.UserControlsActivity
import com.pelsara.repair.activity.repair.activity.RepairMainActivity
import com.pelsara.repair.activity.repair.activity.RepairSubmitActivity
import com.pelsara.repair.activity.sc.ScCenterActivity
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.dialog.DialogUtils
import com.pelsara.repair.core.util.ApkManager
import com.pelsara.repair.core.util.GsonUtil
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SnackbarUtil
import com.pelsara.repair.core.util.SystemConst
import com.orhanobut.logger.Logger
import com.permissionx.guolindev.PermissionX
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity() {
    // True when the current user's roleNames contains the given role. The `!!` throws if
    // SystemConst holds no repairUser, so this must only run after a user has been set.
    private fun checkRole(role:String): Boolean {
        var flag = false
        val roleNames = SystemConst.getInstance().repairUser!!.roleNames
        if (roleNames.contains(role)) {
            flag = true
        }
        return flag
    }

    // Registered in a field initializer, so it exists before the activity reaches STARTED, which
    // registerForActivityResult requires. Results other than RESULT_OK, such as a cancelled scan,
    // are ignored.
    val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
             RESULT_OK -> handleScanResult(result.data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Both labels throw if no repairUser is stored, so this screen depends on login having
        // filled SystemConst first.
        tv_userName.text = SystemConst.getInstance().repairUser!!.userName
        tv_unit.text = SystemConst.getInstance().repairUser!!.departName
        // Each of the five repair entries calls the same "维修" role check. They differ only in the
        // "type" extra (1 to 5) given to RepairMainActivity. On denial, every snackbar is anchored
        // on the baoxiu view, whichever entry was tapped.
        anjian.setOnClickListener {
            if (checkRole("维修")) {
                val intent = Intent(this, RepairMainActivity::class.java)
                intent.putExtra("type", 2)
                startActivity(intent)
            }else{
                SnackbarUtil.showError(baoxiu,"无权限")
            }
        }
        baoxiu.setOnClickListener {
            if (checkRole("维修")) {
                val intent = Intent(this, RepairMainActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
            }else{
                SnackbarUtil.showError(baoxiu,"无权限")
            }
        }
        yanshou.setOnClickListener {
            if (checkRole("维修")) {
                val intent = Intent(this, RepairMainActivity::class.java)
                intent.putExtra("type", 3)
                startActivity(intent)
            }else{
                SnackbarUtil.showError(baoxiu,"无权限")
            }
        }
        gaizao.setOnClickListener {
            if (checkRole("维修")) {
                val intent = Intent(this, RepairMainActivity::class.java)
                intent.putExtra("type", 4)
                startActivity(intent)
            }else{
                SnackbarUtil.showError(baoxiu,"无权限")
            }
        }
        wenti.setOnClickListener {
            if (checkRole("维修")) {
                val intent = Intent(this, RepairMainActivity::class.java)
                intent.putExtra("type", 5)
                startActivity(intent)
            }else{
                SnackbarUtil.showError(baoxiu,"无权限")
            }
        }
        tv_centent.setOnClickListener{
            showMore()
        }
        // Unlike the repair entries, this opens RepairSubmitActivity without a role check.
        tv_luru.setOnClickListener {
            startActivity(Intent(this,RepairSubmitActivity::class.java))
        }
        // Started through the launcher rather than startActivity so that handleScanResult receives
        // the scanned text.
        ll_sm.setOnClickListener { val intent = Intent(this, ScanCodeActivity::class.java)
            launcher.launch(intent)
        }
        // ll_zlkz and ll_zlgl both pass type 1, so they open UserControlsActivity in the same
        // mode. ll_blackList passes 2 and ll_yhcx passes 3.
        ll_zlkz.setOnClickListener {
            val intent = Intent(this, UserControlsActivity::class.java)
            intent.putExtra("type",1)
            startActivity(intent)
        }
        ll_yhcx.setOnClickListener {
            val intent = Intent(this, UserControlsActivity::class.java)
            intent.putExtra("type",3)
            startActivity(intent)
        }
        ll_zlgl.setOnClickListener {
            val intent = Intent(this, UserControlsActivity::class.java)
            intent.putExtra("type",1)
            startActivity(intent)
        }
        ll_blackList.setOnClickListener {
            val intent = Intent(this, UserControlsActivity::class.java)
            intent.putExtra("type",2)
            startActivity(intent)
        }
        // Runs on every onCreate, including recreation, so the request is made again each time.
        setPermissionX()
    }

    fun showMore(){
        startActivity(Intent(this,ScCenterActivity::class.java))
    }
    // Does nothing when the intent is null or its "result" extra is null or empty. Otherwise the
    // raw string is shown as a toast.
    private fun handleScanResult(data: Intent?) {
        data?.let {
            val resultStr = it.getStringExtra("result")
            if(!TextUtils.isEmpty(resultStr)){
                ToastUtils.toastInfo(resultStr!!)
            }
        }
    }

    // Asks for both location permissions together. A permanently denied permission leads to a
    // dialog pointing the user to app settings. Only the all-granted case gives feedback, and a
    // partial or full denial is silent.
    fun setPermissionX() {
        PermissionX.init(this)
            .permissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "您需要去应用程序设置当中手动开启权限",
                    "我已明白"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    ToastUtils.toastSuccess("定位申请成功")
                }
            }
    }

    // The request runs on the IO scheduler and the callbacks run on the main thread. Both
    // callbacks dismiss the tip dialog first, so it closes whatever the outcome.
    fun updateApk(){
        ScApi.getApiUrl()
            .updateApk()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(result: String) {
                    LogUtils.d(result)
                    ToastUtils.dismissTipDialog()
                    Logger.i(result)
                    val serverVersion = GsonUtil.getJsonFromKey(result, "version")
                    Logger.i(serverVersion)
                    // The dialog opens only when compareVersion returns a positive value for the
                    // server's "version" against the installed version, so an equal or older
                    // server version shows nothing.
                    if (ApkManager.getInstance().compareVersion(serverVersion, version) > 0) {
                        showDialog(result)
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
    // Reads all fields from the same raw JSON string used for the version check.
    private fun showDialog(result: String) {
        val downLoadUrl = GsonUtil.getJsonFromKey(result, "apkurl")
        val downLoadUrl1 = GsonUtil.getJsonFromKey(result, "apkurl1")
        // parseBoolean is true only for the text "true" in any case. A missing key or any other
        // value gives false, so the dialog is then not forced.
        val forceUpdate = java.lang.Boolean.parseBoolean(GsonUtil.getJsonFromKey(result, "descrptionBig5"))
        val version = GsonUtil.getJsonFromKey(result, "version")
        // The callback's type picks the download. A type of 1 downloads the "apkurl" link, and 2
        // downloads "apkurl1". Any other value starts no download.
        DialogUtils.customUpdateDialog(this, "发现新版本 $version", "", forceUpdate) { type ->
            if (type == 1) {
                AllenVersionChecker
                    .getInstance()
                    .downloadOnly(
                        UIData.create()
                            .setTitle("燃气维修移动宝 $version")
                            .setContent("您确定要下载手机端版本吗")
                            .setDownloadUrl(downLoadUrl)
                    )
                    .executeMission(this)
            } else if (type == 2) {
                AllenVersionChecker
                    .getInstance()
                    .downloadOnly(
                        UIData.create()
                            .setTitle("燃气业务移动宝 $version")
                            .setContent("您确定要下载一体机版本吗")
                            .setDownloadUrl(downLoadUrl1)
                    )
                    .executeMission(this)
            }
        }
    }

    // Read from ApkManager on every access rather than cached.
    val version: String
        get() = ApkManager.getInstance().getAppVersion(this)

    // Adds nothing beyond the superclass behaviour.
    override fun onDestroy() {
        super.onDestroy()
    }
}
