package com.pelsara.repair.activity.sc

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.RemoteException
import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Toast
import com.bumptech.glide.Glide
import com.dralero.smartpos.aidl.printer.AidlPrinter
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener
import com.dralero.smartpos.aidl.sys.AidlDeviceManager
import com.hitomi.tilibrary.transfer.Transferee
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.adapter.AudioRecorderListAdapter
import com.pelsara.repair.activity.sc.adapter.PhotoListAdapter
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailHistoryActivity
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.AudioRecorder
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import com.pelsara.repair.core.util.NumberUtil
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.dao.ScPlanStateDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import kotlinx.android.synthetic.main.activity_sc_member_detail_new.*
import org.greenrobot.eventbus.EventBus

class ScMemberDetailNewActivity : BasePrintActivity() {

    // Printer state changes are not handled
    private class PrinterCallback : AidlPrinterStateChangeListener.Stub() {
        override fun onPrintError(error: Int) {}

        @Throws(RemoteException::class)
        override fun onPrintFinish() {}

        @Throws(RemoteException::class)
        override fun onPrintOutOfPaper() {}
    }

    private var ajPhotoAdapter: PhotoListAdapter? = null
    private var audioAdapter: AudioRecorderListAdapter? = null
    private var audioRecorder: AudioRecorder? = null
    private var paramStatus = 0
    private var playerPath: String? = null

    var scPlanUserInfo: ScPlanUserInfo? = null
    private lateinit var scUser: ScUser
    var checkType = -1
    private var id: String? = null
    private var transferee: Transferee? = null
    private var isShowMemberInfo = false
    private var isShowGasInfo = false

    private var REQUEST1 = 1
    private var REQUEST2 = 2
    private var REQUEST_DANGER = 3
    private var REQUEST4 = 4

    private var images1: ArrayList<String> = ArrayList()
    private var ajPhotos: ArrayList<String> = ArrayList()
    private var photoList: ArrayList<String> = ArrayList()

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

    var sortAdapter: ArrayAdapter<String>? = null

    private var editBiaoxiang = "左"
    private var LatitudeMemo = ""
    private var LongitudeMemo = ""

    //语音相关
    private var autoList: ArrayList<String> = ArrayList()
    private var audioCount = 1

    private var printDev: AidlPrinter? = null
    private val callback: AidlPrinterStateChangeListener = PrinterCallback()

    override fun onDeviceConnected(deviceManager: AidlDeviceManager?) {
        try {
            printDev =
                AidlPrinter.Stub.asInterface(deviceManager?.getDevice(8195))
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
        audioRecorder?.apply {
            if (isRecording()) {
                stopRecord()
            }
            if (isPlaying()) {
                stopPlay()
            }
        }
        transferee?.destroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail_new)
        LogUtils.v("ScFocusMemberNewDetailActivity")
        EventBus.getDefault().register(this)
        setPermissionX()
        scUser = ScUserDao.getInsterce(this)?.queryLoginOne()!!
        id = intent.getStringExtra("id")
        //从上个页面传过来
        checkType = intent.getIntExtra("checkType", -1)
        transferee = Transferee.getDefault(this)
        if (checkType == -1) {
            ToastUtils.toastInfo("获取数据失败")
            finish()
        }
        if (checkType == MeterReaderUtils.PLAN_RECHECK) {
            ll_recheck.visibility = LinearLayout.VISIBLE
        }

        toolbarBack.setOnClickListener {
            onFinish()
        }
        showMemberInfo.setOnClickListener {
            //显示和关闭业务
            isShowMemberInfo = !isShowMemberInfo
            if (isShowMemberInfo) {
                memberInfo.visibility = LinearLayout.VISIBLE
            } else {
                memberInfo.visibility = LinearLayout.GONE
            }
        }
        showGasInfo.setOnClickListener {
            //显示和关闭业务
            isShowGasInfo = !isShowGasInfo
            if (isShowGasInfo) {
                gasInfo.visibility = LinearLayout.VISIBLE
            } else {
                gasInfo.visibility = LinearLayout.GONE
            }
        }
        gasMeterSecurityCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                gasMeterSecurityCheck.visibility = LinearLayout.GONE
            } else {
                gasMeterSecurityCheck.visibility = LinearLayout.VISIBLE
            }
        }
        more.setOnClickListener {
            showMore()
        }
        ajRecord.setOnClickListener {
            val intent = Intent(this, ScCycleMemberDetailHistoryActivity::class.java)
            intent.putExtra("userId", scPlanUserInfo!!.userId)
            intent.putExtra("planid", scPlanUserInfo!!.planId)
            intent.putExtra("address", scPlanUserInfo!!.address)
            intent.putExtra("name", scPlanUserInfo!!.userName)
            startActivity(intent)
        }
        //语音相关
        tv_audio.setOnClickListener {
            setAutoPermissionX()
        }
        tv_sign.setOnClickListener {
            val intent = Intent(this, ScSignatureActivity::class.java)
            startActivityForResult(intent, REQUEST4)
        }
        initAudio()
        initRbView()
        initPhoto()
        camera.setOnClickListener {
            if (images1.size > 0) {
                //显示大图
                showImage(images1)
            } else {
                //显示拍照
                showPopupWindow(REQUEST1)
            }
        }
        camera.setOnLongClickListener {
            //删除该照片然后重新拍照显示
            if (images1.size > 0) {
                AlertDialog.Builder(this).setTitle("确定要删除这张照片吗?")
                    .setPositiveButton("确认") { dialog, which ->
                        FileUtils.deleteFile(images1[0])
                        images1.clear()
                        Glide.with(this).load(R.mipmap.icon_photo).into(camera)
                    }.setNeutralButton("取消", null).create().show()
            } else {
                showPopupWindow(REQUEST1)
            }
            true
        }
        update.setOnClickListener {   // 修改手机号码
            updateUserPhone()
        }
        selStatus.setOnClickListener {
            showPopupWindowStatus()
        }
        save.setOnClickListener {
            sub(0)
        }
        update_data.setOnClickListener {
            sub(1)
        }
        btn_next.setOnClickListener {
            jumpNext()
        }

        //错误处理
        errorBtn.setOnClickListener {
            if (lastChargePointer.text.length <= 0) {
                Toast.makeText(this, "本次表数不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (icAllowance.text.length <= 0) {
                Toast.makeText(this, "IC卡余量不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            //购气量-本次表数- IC卡余量 = 异常气量
            val syzq =
                if (lastChargePointer.text.trim().length > 0) lastChargePointer.text.trim().toString()
                    .toDouble() else 0.0
            val yzq = if (icAllowance.text.trim().length > 0) icAllowance.text.trim().toString()
                .toDouble() else 0.0

            val gq = if (scPlanUserInfo?.totalBuyGas != null) scPlanUserInfo!!.totalBuyGas!!
                .toDouble() else 0.0

            errorVal.text = NumberUtil.sub(gq, NumberUtil.add(syzq, yzq)).toString()

        }
        prev.setOnClickListener {
            //获取上一个用户信息
            val scPlanUserInfoDao = ScPlanUserInfoDao.getInsterce(this)
            val info = scPlanUserInfoDao.prevInfo(
                scPlanUserInfo!!.rownumber!!,
                checkType,
                scPlanUserInfo!!.villageId.toString()
            )
            if (info != null && info.id != null) {

                finish()
                val intent = Intent(this, ScMemberDetailNewActivity::class.java)
                intent.putExtra("checkType", checkType)
                intent.putExtra("id", info.id)
                startActivity(intent)

            } else {
                Toast.makeText(this, "已经到顶，没有上一个了", Toast.LENGTH_SHORT).show()
            }
        }

        //初始化继电器选择框控件
        initSpinnerRelation()
        //输入小数
        lastChargePointer.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        icAllowance.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL


        //获取状态列表
        val planStates = ScPlanStateDao.getInsterce(this)?.query()!!
        if (planStates.size > 0) {
            val listSelect =
                planStates.map {
                    it.stateName.toString()
                }
            statusArray = ArrayList(listSelect)
        } else {
            ToastUtils.toastInfo("获取安检状态失败")
            return
        }
        //获取数据
        getData()
        repeat.visibility = CheckBox.GONE

        if (scPlanUserInfo!!.status == 0) {
            //判断temp中是否有数据如果有数据就拿temp中的数据显示，没有就拿原始的
            val tempUser = SystemConst.instance.getTempUser(id)
            if (tempUser != null) {
                initData(tempUser)
                SystemConst.instance.deleteTempData(id)
            }
        } else {
            //判断是否是上次返回成功之后被回退的
            if (scPlanUserInfo!!.dataUpdate != null && scPlanUserInfo!!.dataUpdate == 1) {
                //如果是回退的,就显示修改之前的数据
                repeat.visibility = CheckBox.VISIBLE
            }
        }


    }

}
