package com.pelsara.repair.activity.sc.focus

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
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
import com.pelsara.repair.core.util.NumberUtil
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.core.view.SignView
import com.pelsara.repair.db.dao.ScPlanStateDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanState
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import org.greenrobot.eventbus.EventBus

class ScFocusMemberDetailActivity : BasePrintActivity() {
    private var isShowMemberInfo = false
    private var isShowGasInfo = false
    private var isShowSign = false
    private var paramStatus = 0
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var scUser: ScUser? = null
    var transferee: Transferee? = null
    private var id: String? = null
    var sortAdapter: ArrayAdapter<String>? = null
    var images1 = ArrayList<String>()
    var images2 = ArrayList<String>()
    private var REQUEST_DANGER = 3
    var statusArray = arrayListOf(
        "正常",
        "隐患",
        "到访不遇",
        "拒绝安检入户",
        "未入户",
        "已拆除",
        "地址重复",
        "其它"
    )
    private var editBiaoxiang = "左"
    private var LatitudeMemo = ""
    private var LongitudeMemo = ""

    private var REQUEST1 = 1
    private var REQUEST2 = 2

    private var mPrinterIndex = 0
    private var mGpService: GpService? = null

    private var printDev: AidlPrinter? = null
    override fun onDeviceConnected(deviceManager: AidlDeviceManager?) {
        try {
            // 8195: printer device type
            printDev = AidlPrinter.Stub.asInterface(deviceManager?.getDevice(8195))
            initPrinter()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initPrinter() {
        var thread = Thread {
            try {
                printDev!!.initPrinter()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        thread.start()
    }

    private val callback: AidlPrinterStateChangeListener = object : AidlPrinterStateChangeListener.Stub() {
        @Throws(RemoteException::class)
        override fun onPrintFinish() {}
        override fun onPrintError(errorCode: Int) {}
        @Throws(RemoteException::class)
        override fun onPrintOutOfPaper() {}
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        transferee?.destroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail)
        LogUtils.v("ScFocusMemberDetailActivity")
        EventBus.getDefault().register(this)
        setPermissionX()
        val context: Context = this

        scUser = ScUserDao.getInsterce(context).queryLoginOne()!!
        id = intent.getStringExtra("id")
        transferee = Transferee.getDefault(context)

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { view ->
            onFinish()
        }

        findViewById<LinearLayout>(R.id.showMemberInfo).setOnClickListener({ view ->
            isShowMemberInfo = !isShowMemberInfo
            if (isShowMemberInfo) {
                findViewById<LinearLayout>(R.id.memberInfo).setVisibility(View.VISIBLE)
            } else {
                findViewById<LinearLayout>(R.id.memberInfo).setVisibility(View.GONE)
            }
        })
        findViewById<LinearLayout>(R.id.showGasInfo).setOnClickListener({ view ->
            isShowGasInfo = !isShowGasInfo
            if (isShowGasInfo) {
                findViewById<LinearLayout>(R.id.gasInfo).setVisibility(View.VISIBLE)
            } else {
                findViewById<LinearLayout>(R.id.gasInfo).setVisibility(View.GONE)
            }
        })
        findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.gasMeterSecurityCheck).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.gasMeterSecurityCheck).setVisibility(View.VISIBLE)
            }
        }
        findViewById<LinearLayout>(R.id.more).setOnClickListener({ v -> showMore() })
        findViewById<LinearLayout>(R.id.clean).setOnClickListener { view ->
            findViewById<SignView>(R.id.sign).clear()
            scPlanUserInfo!!.setAutograph(null)
        }
        findViewById<LinearLayout>(R.id.writeFinish).setOnClickListener { view ->
            findViewById<SignView>(R.id.sign).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.writeFinish).setVisibility(View.GONE)

            findViewById<LinearLayout>(R.id.writeAgain).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.clean).setVisibility(View.GONE)
            saveSign()
        }
        findViewById<LinearLayout>(R.id.writeAgain).setOnClickListener { view ->
            findViewById<LinearLayout>(R.id.writeName).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.writeAgain).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.writeFinish).setVisibility(View.VISIBLE)
            findViewById<SignView>(R.id.sign).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.clean).setVisibility(View.VISIBLE)
        }
        findViewById<LinearLayout>(R.id.writeName).setOnClickListener { view ->
            findViewById<LinearLayout>(R.id.writeName).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.writeAgain).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.writeFinish).setVisibility(View.VISIBLE)

            findViewById<SignView>(R.id.sign).setVisibility(View.VISIBLE)

            findViewById<LinearLayout>(R.id.clean).setVisibility(View.VISIBLE)
        }
        findViewById<LinearLayout>(R.id.camera).setOnClickListener { v -> showPopupWindow() }
        findViewById<LinearLayout>(R.id.update).setOnClickListener { view -> updatePhone() }
        findViewById<LinearLayout>(R.id.selStatus).setOnClickListener { v -> showPopupWindowStatus() }
        findViewById<TextView>(R.id.showSignView).setOnClickListener { view ->
            if (isShowSign) {
                isShowSign = false
                findViewById<LinearLayout>(R.id.signView).setVisibility(View.GONE)
            } else {
                isShowSign = true
                findViewById<LinearLayout>(R.id.signView).setVisibility(View.VISIBLE)
            }
        }
        findViewById<TextView>(R.id.save).setOnClickListener({ v -> sub() })
        findViewById<LinearLayout>(R.id.errorBtn).setOnClickListener { view ->
            if (findViewById<EditText>(R.id.lastChargePointer).getText().length <= 0) {
                Toast.makeText(context, "本次表数不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.icAllowance).getText().length <= 0) {
                Toast.makeText(context, "IC卡余量不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val pointer =
                if (findViewById<EditText>(R.id.lastChargePointer).getText().trim().length > 0) {
                    findViewById<EditText>(R.id.lastChargePointer).getText().trim()
                        .toString().toDouble()
                } else 0.0
            val allowance = if (findViewById<EditText>(R.id.icAllowance).getText().trim().length > 0) {
                findViewById<EditText>(R.id.icAllowance).getText().trim()
                    .toString().toDouble()
            } else {
                0.0
            }
            val totalBuyGas = scPlanUserInfo?.getTotalBuyGas()?.toDouble() ?: 0.0
            findViewById<TextView>(R.id.errorVal).setText(
                NumberUtil.sub(totalBuyGas, NumberUtil.add(pointer, allowance)).toString()
            )
        }
        findViewById<LinearLayout>(R.id.addImg).setOnClickListener { view ->
            if (images2.size >= 5) {
                Toast.makeText(context, "最多添加5张照片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showPopupWindow1()
        }
        findViewById<TextView>(R.id.prev).setOnClickListener { v ->
            val scPlanUserInfo1 = ScPlanUserInfoDao.getInsterce(context).prevInfo(
                scPlanUserInfo!!.getRownumber()!!, 3, scPlanUserInfo!!.getVillageId().toString()
            )
            if (scPlanUserInfo1 != null && scPlanUserInfo1.getId() != null) {
                getIsSafeCheck(
                    scPlanUserInfo1.getUserId()!!,
                    scPlanUserInfo1.getId()!!,
                    scPlanUserInfo1.getPlanId()!!
                )
            } else {
                Toast.makeText(context, "已经到顶，没有上一个了", Toast.LENGTH_SHORT).show()
            }
        }
        initSpinnerRelation()
        val lastCharge = findViewById<EditText>(R.id.lastChargePointer)
        lastCharge!!.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val ic = findViewById<EditText>(R.id.icAllowance)
        ic!!.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val list = ScPlanStateDao.getInsterce(context).query()
        if (list!!.size > 0) {
            val temp = ArrayList<String>()
            for (state: ScPlanState in list) {
                temp.add(state.getStateName().toString())
            }
            statusArray = temp
            getData()
            findViewById<CheckBox>(R.id.repeat).setVisibility(View.GONE)
            if (scPlanUserInfo!!.getStatus() == 0) {
                var tempUserInfo = SystemConst.getInstance().getTempUser(id)
                if (tempUserInfo != null) {
                    initData(tempUserInfo)
                    SystemConst.getInstance().deleteTempData(id)
                }
            } else {
                if (scPlanUserInfo!!.getDataUpdate() != null && scPlanUserInfo!!.getDataUpdate() == 1) {
                    findViewById<CheckBox>(R.id.repeat).setVisibility(View.VISIBLE)
                }
            }
        } else {
            ToastUtils.toastInfo("获取安检状态失败")
        }
    }
}
