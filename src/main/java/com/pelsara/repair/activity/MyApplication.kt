/*
 * Sets up the process at startup: logging, push messaging and crash handling, then it starts and
 * binds the printer service. The binder from the service connection is kept in mGpService for
 * other code to use. A static instance gives access to this object and to its shared sync counter
 * and map. It also records activities so that exit can finish them all before stopping the
 * process.
 */
package com.pelsara.repair.activity

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.gprinter.aidl.GpService
import com.gprinter.service.GpPrintService
import com.pelsara.repair.core.util.LeoUtils
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import kotlin.properties.Delegates

class MyApplication: Application() {

    @JvmField
    var SynNum = 0
    var mConn: PrinterServiceConnection? = null
    var mGpService: GpService? = null
    private var synMap: HashMap<Int, Int> = HashMap()

    private val activityList: MutableList<Activity> = ArrayList()

    companion object {
        // Backed by Delegates.notNull, so reading it before onCreate assigns it throws
        // IllegalStateException.
        @get:JvmName("instance")
        var instance:MyApplication by Delegates.notNull()

        @JvmStatic
        fun getInstance() = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        LeoUtils.initContext(this)

        Logger.addLogAdapter(AndroidLogAdapter())

        //极光推送
        JPushInterface.setDebugMode(true) // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this) // 初始化 JPush

        //全局捕获异常
        CrashHandler.getInstance().init(applicationContext)

        //打印服务
        startPrint()
    }

    fun startPrint() {
        startService()
        connection()
    }

    fun addActivity(activity: Activity?) {
        if (activity != null) {
            activityList.add(activity)
        }
    }

    fun exit() {
        // Finishes every recorded activity, then System.exit ends the whole process.
        for (activity in activityList) {
            activity.finish()
        }
        System.exit(0)
    }

    fun isServiceRunning(context: Context, serviceName: String): Boolean {
        var isRunning = false
        val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // The argument caps how many running services are returned, so a match beyond that count
        // reads as not running.
        val srvList: List<ActivityManager.RunningServiceInfo> = am.getRunningServices(0x64)
        for (i in srvList.indices) {
            if (srvList[i].service.className == serviceName) {
                isRunning = true
                break
            }
        }
        return isRunning
    }

    private fun startService() {
        val service = Intent(this, GpPrintService::class.java)
        service.action = "android.intent.action.RESPOND_VIA_MESSAGE"
        startService(service)
    }

    private fun connection() {
        mConn = PrinterServiceConnection()
        val intent = Intent("com.gprinter.aidl.GpPrintService")
        intent.setPackage(packageName)
        // The service is started first, then bound with BIND_AUTO_CREATE. The binding completes
        // asynchronously, so mGpService stays null until onServiceConnected runs.
        bindService(intent, mConn!!, Context.BIND_AUTO_CREATE)
    }

    inner class PrinterServiceConnection : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Log.i("ServiceConnection", "onServiceDisconnected() called")
            // Cleared so callers see null instead of a dead binder until the service reconnects.
            mGpService = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mGpService = GpService.Stub.asInterface(service)
        }
    }

    fun getSynNum() = SynNum

    fun setSynNum(num: Int) {
        SynNum = num
    }

    fun getSynMap() = synMap

    fun setSynMap(key: Int, state: Int) {
        // An existing key is overwritten with the new state.
        synMap[Integer.valueOf(key)] = Integer.valueOf(state)
    }
}
