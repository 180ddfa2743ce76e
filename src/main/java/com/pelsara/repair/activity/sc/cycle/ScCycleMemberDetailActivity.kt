package com.pelsara.repair.activity.sc.cycle

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dralero.smartpos.aidl.printer.AidlPrinter
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener
import com.dralero.smartpos.aidl.sys.AidlDeviceManager
import com.gprinter.aidl.GpService
import com.hitomi.tilibrary.transfer.Transferee
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.core.view.SignView
import com.pelsara.repair.db.dao.ScPlanStateDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import org.greenrobot.eventbus.EventBus

class ScCycleMemberDetailActivity : BasePrintActivity() {

    private var id: String? = null
    private var isShowSign = false
    private var isShowMemberInfo = false
    private var isShowGasInfo = false
    private var paramStatus = 0
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var scUser: ScUser? = null
    var transferee: Transferee? = null
    var sortAdapter: ArrayAdapter<String>? = null

    private var REQUEST1 = 1
    private var REQUEST2 = 2
    private var REQUEST_DANGER = 3

    var images1 = ArrayList<String>()
    var images2 = ArrayList<String>()

    private var LatitudeMemo = ""
    private var LongitudeMemo = ""

    private var mGpService: GpService? = null
    private var printDev: AidlPrinter? = null
    private var mPrinterIndex = 0
    private val callback: AidlPrinterStateChangeListener = PrinterCallback()

    var statusArray: ArrayList<String> = arrayListOf("正常", "隐患", "到访不遇", "拒绝安检入户", "未入户", "已拆除", "地址重复", "其它")
    private var editBiaoxiang = "左"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail)
        LogUtils.v("ScCycleMemberDetailActivity")
        EventBus.getDefault().register(this)
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!

        id = intent.getStringExtra("id")


        transferee = Transferee.getDefault(this)
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            onFinish()
        }

        findViewById<LinearLayout>(R.id.showMemberInfo).setOnClickListener { v: View? ->
            isShowMemberInfo = !isShowMemberInfo
            if (isShowMemberInfo) {
                findViewById<LinearLayout>(R.id.memberInfo).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.memberInfo).visibility = View.GONE
            }
        }
        findViewById<LinearLayout>(R.id.showGasInfo).setOnClickListener { v: View? ->
            isShowGasInfo = !isShowGasInfo
            if (isShowGasInfo) {
                findViewById<LinearLayout>(R.id.gasInfo).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.gasInfo).visibility = View.GONE
            }
        }
        findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.gasMeterSecurityCheck).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.gasMeterSecurityCheck).visibility = View.VISIBLE
            }
        }

        findViewById<LinearLayout>(R.id.more).setOnClickListener { v: View? ->
            showMore()
        }


        findViewById<LinearLayout>(R.id.clean).setOnClickListener {
            findViewById<SignView>(R.id.sign).clear()
            scPlanUserInfo!!.autograph = null
        }





        findViewById<LinearLayout>(R.id.writeFinish).setOnClickListener {
            findViewById<SignView>(R.id.sign).visibility = View.GONE
            findViewById<LinearLayout>(R.id.writeFinish).visibility = View.GONE
            findViewById<LinearLayout>(R.id.writeAgain).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.clean).visibility = View.GONE
            saveSign()
        }
        findViewById<LinearLayout>(R.id.writeAgain).setOnClickListener {
            findViewById<LinearLayout>(R.id.writeName).visibility = View.GONE
            findViewById<LinearLayout>(R.id.writeAgain).visibility = View.GONE
            findViewById<LinearLayout>(R.id.writeFinish).visibility = View.VISIBLE
            findViewById<SignView>(R.id.sign).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.clean).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.writeName).setOnClickListener {
            findViewById<LinearLayout>(R.id.writeName).visibility = View.GONE
            findViewById<LinearLayout>(R.id.writeAgain).visibility = View.GONE
            findViewById<LinearLayout>(R.id.writeFinish).visibility = View.VISIBLE
            findViewById<SignView>(R.id.sign).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.clean).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.camera).setOnClickListener { v: View? ->
            showPopupWindow()
        }
        findViewById<LinearLayout>(R.id.update).setOnClickListener { v: View? ->
            updatePhone()
        }


        findViewById<LinearLayout>(R.id.selStatus).setOnClickListener { v: View? ->
            showPopupWindowStatus()
        }

        findViewById<TextView>(R.id.showSignView).setOnClickListener { v2: View? ->
            if (isShowSign) {
                isShowSign = false
                findViewById<LinearLayout>(R.id.signView).visibility = View.GONE
            } else {
                isShowSign = true
                findViewById<LinearLayout>(R.id.signView).visibility = View.VISIBLE
            }
        }



        findViewById<TextView>(R.id.save).setOnClickListener { v: View? ->
            sub()
        }

        findViewById<LinearLayout>(R.id.errorBtn).setOnClickListener { v: View? ->
            if (findViewById<EditText>(R.id.lastChargePointer).text.isEmpty()) {
                Toast.makeText(this@ScCycleMemberDetailActivity, "本次表数不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.icAllowance).text.isEmpty()) {
                Toast.makeText(this@ScCycleMemberDetailActivity, "IC卡余量不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val last =
                    if (findViewById<EditText>(R.id.lastChargePointer).text.trim().isNotEmpty()) findViewById<EditText>(
                            R.id.lastChargePointer
                    ).text.trim().toString().toDouble() else 0.0
            val ktzl =
                    if (findViewById<EditText>(R.id.icAllowance).text.trim().isNotEmpty()) findViewById<EditText>(R.id.icAllowance).text.trim()
                        .toString().toDouble() else 0.0
            findViewById<TextView>(R.id.errorVal).setText("${(if (scPlanUserInfo?.totalBuyGas != null) scPlanUserInfo?.totalBuyGas!!.toDouble() else 0.0) - (last + ktzl)}")



        }

        findViewById<LinearLayout>(R.id.addImg).setOnClickListener {
            if (images2.size >= 5) {
                Toast.makeText(this@ScCycleMemberDetailActivity, "最多添加5张照片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showPopupWindow1()
        }
        findViewById<TextView>(R.id.prev).setOnClickListener { view ->
            val prevInfo = ScPlanUserInfoDao.getInsterce(this).prevInfo(
                    scPlanUserInfo!!.rownumber!!,
                    2,
                    scPlanUserInfo!!.villageId.toString()
            )
            if (prevInfo == null || prevInfo.id == null) {
                Toast.makeText(
                        this@ScCycleMemberDetailActivity, "已经到顶，没有上一个了", Toast.LENGTH_SHORT
                ).show()

            } else {
                getIsSafeCheck(prevInfo.userId!!, prevInfo.id!!, prevInfo.planId as Int)

            }
        }
        initSpinnerRelation()
        findViewById<EditText>(R.id.lastChargePointer).inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        findViewById<EditText>(R.id.icAllowance).inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL


        setPermissionX()
        val items = ScPlanStateDao.getInsterce(this).query()!!
        if (items.size > 0) {
            statusArray = ArrayList()
            for (item1 in items) {
                statusArray.add(item1.stateName.toString())
            }
            getData()
            findViewById<CheckBox>(R.id.repeat).visibility = View.GONE
            if (scPlanUserInfo!!.status == 0) {
                val tempUserInfo = SystemConst.getInstance().getTempUser(id)
                if (tempUserInfo != null) {
                    initData(tempUserInfo)
                    SystemConst.getInstance().deleteTempData(id)
                }
            } else {
                if (scPlanUserInfo!!.dataUpdate != null && scPlanUserInfo!!.dataUpdate == 1) {
                    findViewById<CheckBox>(R.id.repeat).visibility = View.VISIBLE
                }
            }
        } else {
            ToastUtils.toastInfo("获取安检状态失败")
        }
    }

    private class PrinterCallback : AidlPrinterStateChangeListener.Stub() {
        override fun onPrintError(errorCode: Int) {}
        override fun onPrintFinish() {}
        override fun onPrintOutOfPaper() {}
    }

    override fun onDeviceConnected(deviceManager: AidlDeviceManager?) {
        try {
            printDev = AidlPrinter.Stub.asInterface(deviceManager?.getDevice(8195))
            initPrinter()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }


    fun initPrinter() {

        Thread {
            try {
                printDev!!.initPrinter()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }.start()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        transferee?.destroy()
    }


}
