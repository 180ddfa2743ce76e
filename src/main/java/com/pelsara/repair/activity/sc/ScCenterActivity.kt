/*
 * Hosts the service-center settings screen: navigation buttons open the data sync, password,
 * export and printer-connection screens, and dialogs handle logout and cache clearing. On startup
 * it fills in the version labels and cache size, and hides the printer row when the company config
 * turns printing off. The version button calls upgrade, then updateApk, which asks the server
 * through ScApi for update JSON. If that JSON names a newer version, the private
 * showDialog(result) offers two downloads through AllenVersionChecker. getConnectState reads the
 * shared print service from MyApplication for the printer dialog, so that service must exist
 * before it is called.
 */
package com.pelsara.repair.activity.sc

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder
import com.allenliu.versionchecklib.v2.builder.UIData
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener
import com.gprinter.service.GpPrintService
import com.pelsara.repair.R
import com.pelsara.repair.activity.LoginActivity
import com.pelsara.repair.activity.MyApplication
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.print.PrinterConnectDialogNew
import com.pelsara.repair.config.Attribute
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.dialog.DialogUtils
import com.pelsara.repair.core.util.ApkManager
import com.pelsara.repair.core.util.ChickUtils
import com.pelsara.repair.core.util.GsonUtil
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.dao.UserDao
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * All work is wired in onCreate. The other members are reached only through the click handlers it
 * installs.
 */
class ScCenterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_center)
        val activity = this
        val view = findViewById<LinearLayout>(R.id.view)
        // Passes the root LinearLayout to the inherited settingTopBarHeighe before any listeners
        // are attached.
        settingTopBarHeighe(view)
        activity.findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            activity.finish()
        }
        activity.findViewById<Button>(R.id.data_synchronize).setOnClickListener {
            activity.startActivity(Intent(activity,ScDataSynchronousActivity::class.java))
        }
        activity.findViewById<Button>(R.id.editPassword).setOnClickListener {
            activity.startActivity(Intent(activity,ScEditPasswordActivity::class.java))
        }
        activity.findViewById<Button>(R.id.data_export).setOnClickListener {
            activity.startActivity(Intent(activity,ScDataExportActivity::class.java))
        }

        activity.findViewById<Button>(R.id.bluetoothSetting).setOnClickListener {
            // getConnectState dereferences mGpService with !!, so this null check is what keeps
            // the printer dialog from being opened without a service.
            if (MyApplication.getInstance().mGpService == null) {
                ToastUtils.toastFail("打印服务没有启动")
            } else {
                // The printer dialog is started only when ChickUtils.isFastClick returns true.
                // Otherwise the tap is ignored without a message.
                if (ChickUtils.isFastClick) {
                    val intent = Intent(activity, PrinterConnectDialogNew::class.java)
                    // The dialog receives a three-element boolean array, one slot per printer port
                    // 0 to 2.
                    intent.putExtra("connect.status", activity.getConnectState())
                    activity.startActivity(intent)
                }
            }
        }
        //退出
        activity.findViewById<Button>(R.id.quit).setOnClickListener {
            // Nothing is cleared until the user confirms. "取消" only dismisses the dialog.
            AlertDialog.Builder(this).setTitle("是否要切换用户?").setPositiveButton("确认",
                DialogInterface.OnClickListener { dialog, which ->
                    UserDao.getInsterce(activity).delAll()
                    ScUserDao.getInsterce(activity).delAll()
                    SystemConst.getInstance().delRepairUser()
                    //关闭打印后台服务
                    if (ApkManager.getInstance().isServiceRunning(activity,"com.gprinter.service.GpPrintService")) {
                        activity.stopService(Intent(activity, GpPrintService::class.java))
                    }
                    val intent = Intent()
                    intent.setClass(activity, LoginActivity::class.java)
                    //注意本行的FLAG设置
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // Together with FLAG_ACTIVITY_CLEAR_TASK above, this starts LoginActivity as
                    // the root of a fresh task and discards the existing back stack, so Back from
                    // login cannot return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                    activity.finish()

            }).setNeutralButton("取消", null).create().show()
        }

        activity.findViewById<Button>(R.id.clearCache).setOnClickListener {
            AlertDialog.Builder(this).setTitle("确认要清除缓存数据?").setPositiveButton("确认",
                DialogInterface.OnClickListener { dialog, which ->
                    ApkManager.getInstance().clearAllCache(activity)
                    // Re-reads the cache size after clearing so the label shows the size that
                    // remains rather than the stale startup value.
                    activity.findViewById<TextView>(R.id.diskSize).text = ApkManager.getInstance().getTotalCacheSize(activity).toString()
                }).setNeutralButton("取消", null).create().show()
        }
        //版本检查更新
        activity.findViewById<Button>(R.id.version).setOnClickListener {
            upgrade()
        }


        //        设置版本名称
        val versionText =  "v"+ApkManager.getInstance().getAppVersion(this)
        val tvVersion1 = activity.findViewById<TextView>(R.id.tv_version1)
        tvVersion1.setText(versionText)
        activity.findViewById<TextView>(R.id.tv_version2).setText(versionText)

        //判断是否显示打印机功能
        var companyConfig = SystemConst.getInstance().companyConfig
        // A null companyConfig leaves the printer row visible. The row is hidden only when a
        // config exists and its print flag is false.
        if (companyConfig!=null){
            if (!companyConfig.print)
                activity.findViewById<LinearLayout>(R.id.printer).visibility = View.GONE
        }
        // Sets the initial cache-size label. It changes again only after the clear-cache dialog is
        // confirmed.
        activity.findViewById<TextView>(R.id.diskSize).text = ApkManager.getInstance().getTotalCacheSize(activity).toString()
    }



    fun upgrade(){
        updateApk()
    }

    /**
     * A getter with no backing field, so each read asks ApkManager for the installed version
     * again.
     */
    val version:String
        get(){
            return ApkManager.getInstance().getAppVersion(this)
    }

    /**
     * Checks printer ports 0, 1 and 2 and marks a port true when getPrinterConnectStatus returns
     * 3. For example, status 3 on port 1 only gives [false, true, false]. A RemoteException on a
     * port leaves that slot false. It requires mGpService to be non-null.
     */
    fun getConnectState(): BooleanArray {
        val state = booleanArrayOf(false, false, false)
        for (i in 0..2) {
            state[i] = false
        }
        for (i in 0..2) {
            try {
                if (MyApplication.getInstance().mGpService!!.getPrinterConnectStatus(i) == 3)
                    state[i] = true
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        return state
    }

    /** app 升级
     *
     */
    fun updateApk() {
        // The request runs on the IO scheduler, and the BaseObserver callbacks are delivered on
        // the main thread, so they can show toasts and dialogs.
        ScApi.getApiUrl()
            .updateApk()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: BaseObserver<String>() {
                override fun onSuccess(result: String) {
                    LogUtils.d(result)
                    ToastUtils.dismissTipDialog()
                    Logger.i(result)
                    // Reads the server's "version" field from the raw JSON string. The whole
                    // string is later passed to showDialog, which extracts the download URLs.
                    val jsonFromKey = GsonUtil.getJsonFromKey(result, "version")
                    Logger.i(jsonFromKey)

                    var version = version
                    // A positive compareVersion result is treated as the server being ahead of the
                    // installed version, and only then is the download dialog shown. Equal or
                    // older versions give a toast instead.
                    if (ApkManager.getInstance().compareVersion(jsonFromKey,version)>0){
                        showDialog(result)
                    }else{
                        ToastUtils.toastNothing("已是最新版本")
                    }
                }
                override fun onFailure(call: Throwable?, errorCode: Int, msg: String) {
                    LogUtils.d("失败")
                    ToastUtils.dismissTipDialog()
                    // An empty failure message produces no toast, but the tip dialog is still
                    // dismissed.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.toastFail(msg)
                    }
                }
            })
    }


    //    下载apk得更新对话框
    private fun showDialog(result: String?) {
        // The response carries two download URLs. apkurl is used for dialog choice 1 (the handset
        // build) and apkurl1 for choice 2 (the all-in-one build).
        val apkUrl = GsonUtil.getJsonFromKey(result, "apkurl")
        val apkUrl1 = GsonUtil.getJsonFromKey(result, "apkurl1")
        var newVersion = GsonUtil.getJsonFromKey(result,"version")
        DialogUtils.customUpdateDialog(this,"发现新版本 "+newVersion, "", false) { dialogId ->

            when (dialogId) {
                1 -> {
                    AllenVersionChecker
                        .getInstance()
                        .downloadOnly(
                            UIData.create()
                                .setTitle("燃气维修移动宝 "+newVersion)
                                .setContent("您确定要下载手机端版本吗")
                                .setDownloadUrl(apkUrl)
                        )
                        .executeMission(this)
                }
                2 -> {
                    AllenVersionChecker
                        .getInstance()
                        .downloadOnly(
                            UIData.create()
                                .setTitle("燃气业务移动宝 "+newVersion)
                                .setContent("您确定要下载一体机版本吗")
                                .setDownloadUrl(apkUrl1)
                        )
                        .executeMission(this)

                }
                else -> {
                }
            }
        }

    }

    /**
     * This parameterless overload lets AllenVersionChecker fetch the version itself from the ScUrl
     * base plus the UpdateApk path. It does not use ScApi.
     */
    private fun showDialog() {
        AllenVersionChecker
            .getInstance()
            .requestVersion()
            .setRequestUrl(Attribute.getScUrl(this)+"/ServiceBusiness.asmx/UpdateApk")
            .request(object : RequestVersionListener {
                override fun onRequestVersionSuccess(
                    downloadBuilder: DownloadBuilder,
                    result: String?
                ): UIData? {
                    // Returning a UIData makes the library show the update prompt, and returning
                    // null shows nothing. A null result, or no newer version, ends at the null
                    // return below.
                    if (result!=null){
                        Logger.i(result)
                        val jsonFromKey = GsonUtil.getJsonFromKey(result, "apkurl")
                        val jsonFromKey1 = GsonUtil.getJsonFromKey(result, "version")
                        Logger.i(jsonFromKey1)
                        var version = version
                        if (ApkManager.getInstance().compareVersion(jsonFromKey1,version)>0){
                            return UIData.create().setDownloadUrl(jsonFromKey)
                                .setTitle("版本更新 " + jsonFromKey1 )
                                .setContent("1:修改已知问题")
                        }else{
                            ToastUtils.toastNothing("已是最新版本")
                        }
                    }else{}
                    return null
                }

                // A failed request is only logged, with no toast to the user.
                override fun onRequestVersionFailure(message: String?) {
                    if (message != null) {
                        Logger.i(message)
                    }
                }
            })
            .setShowDownloadingDialog(true)
            .executeMission(this)
    }


}
