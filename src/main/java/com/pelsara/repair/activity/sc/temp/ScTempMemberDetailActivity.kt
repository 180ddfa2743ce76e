package com.pelsara.repair.activity.sc.temp

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import com.dralero.smartpos.aidl.printer.AidlPrinter
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener
import com.dralero.smartpos.aidl.sys.AidlDeviceManager
import com.hitomi.tilibrary.transfer.Transferee
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.dao.ScPlanStateDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import kotlinx.android.synthetic.main.activity_sc_member_detail.*
import org.greenrobot.eventbus.EventBus

public class ScTempMemberDetailActivity : BasePrintActivity() {

    private var scUser: ScUser? = null

    private var scPlanUserInfo: ScPlanUserInfo? = null

    private var id: String? = null

    var transferee: Transferee? = null

    private var printDev: AidlPrinter? = null

    private var mPrinterIndex: Int = 0

    var sortAdapter: ArrayAdapter<String>? = null

    private var paramStatus: Int = 0

    private var isShowMemberInfo: Boolean = false

    private var isShowGasInfo: Boolean = false

    private var isShowSign: Boolean = false

    private val callback: AidlPrinterStateChangeListener = PrinterCallback()

    private var REQUEST1 = 1

    private var REQUEST2 = 2

    private var REQUEST_DANGER = 3

    var images1 = java.util.ArrayList<String>()
    var images2 = java.util.ArrayList<String>()

    var statusArray = arrayListOf("正常","隐患","到访不遇","拒绝安检入户","未入户","已拆除","地址重复","其它")

    private var editBiaoxiang : String = "左"
    private var LatitudeMemo : String = ""
    private var LongitudeMemo : String = ""

    private class PrinterCallback : AidlPrinterStateChangeListener.Stub() {
        override fun onPrintError(error: Int) {
        }

        override fun onPrintFinish() {
        }

        override fun onPrintOutOfPaper() {
        }
    }

    override fun onDeviceConnected(deviceManager: AidlDeviceManager?) {
        try {
            printDev = AidlPrinter.Stub.asInterface(deviceManager?.getDevice(8195))
            initPrinter()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initPrinter() {

        Thread{
        kotlin.run {
            try {
                printDev!!.initPrinter()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        transferee?.destroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail)
        LogUtils.v("ScTempMemberDetailActivity")

        EventBus.getDefault().register(this)
        setPermissionX()

        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!

        id = intent.getStringExtra("id")
        transferee = Transferee.getDefault(this)

        toolbarBack.setOnClickListener {
            this.onFinish()
        }

        showMemberInfo.setOnClickListener {
            isShowMemberInfo = !isShowMemberInfo
            if(isShowMemberInfo){
                memberInfo.visibility = View.VISIBLE
            }else{
                memberInfo.visibility = View.GONE
            }
        }

        showGasInfo.setOnClickListener {
            isShowGasInfo = !isShowGasInfo
            if(isShowGasInfo){
                gasInfo.visibility = View.VISIBLE
            }else{
                gasInfo.visibility = View.GONE
            }
        }

        gasMeterSecurityCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                gasMeterSecurityCheck.visibility = View.GONE
            }else{
                gasMeterSecurityCheck.visibility = View.VISIBLE
            }
        }

        more.setOnClickListener {
            showMore()
        }

        clean.setOnClickListener {
            sign.clear()
            scPlanUserInfo!!.autograph = null
        }

        writeFinish.setOnClickListener {
            sign.visibility = View.GONE
            writeFinish.visibility = View.GONE
            writeAgain.visibility = View.VISIBLE
            clean.visibility = View.GONE

            saveSign()
        }
        writeAgain.setOnClickListener {
            writeName.visibility = View.GONE
            writeAgain.visibility = View.GONE
            writeFinish.visibility = View.VISIBLE

            sign.visibility = View.VISIBLE
            clean.visibility = View.VISIBLE
        }

        writeName.setOnClickListener {
            writeName.visibility = View.GONE
            writeAgain.visibility = View.GONE
            writeFinish.visibility = View.VISIBLE

            sign.visibility = View.VISIBLE
            clean.visibility = View.VISIBLE
        }

        camera.setOnClickListener {
            showPopupWindow()
        }

        update.setOnClickListener {
            updatePhone()
        }

        selStatus.setOnClickListener {
            showPopupWindowStatus()
        }

        showSignView.setOnClickListener {
            if(isShowSign){
                isShowSign = false
                signView.visibility = View.GONE
            }else{
                isShowSign = true
                signView.visibility = View.VISIBLE
            }
        }

        save.setOnClickListener {
            sub()
        }

        errorBtn.setOnClickListener{
            if(lastChargePointer.text.length <= 0){
                Toast.makeText(this, "本次表数不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            if(icAllowance.text.length <= 0){
                Toast.makeText(this, "IC卡余量不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            var buy  = 0.0
            var ic = 0.0
            if(lastChargePointer.text.trim().length > 0){
                buy = lastChargePointer.text.trim().toString().toDouble()
            }
            if(icAllowance.text.trim().length > 0){
                ic = icAllowance.text.trim().toString().toDouble()
            }
            var total = 0.0
            if(scPlanUserInfo?.totalBuyGas != null) {
                total = scPlanUserInfo?.totalBuyGas!!.toDouble()
            }
            errorVal.setText((total - (buy + ic)).toString())
        }

        addImg.setOnClickListener {
            if(images2.size >= 5) {
                Toast.makeText(this, "最多添加5张照片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            showPopupWindow1()
        }

        prev.setOnClickListener {
            var info = ScPlanUserInfoDao.getInsterce(this).prevInfo(scPlanUserInfo!!.rownumber!!.toInt(),1, scPlanUserInfo!!.villageId.toString())
            if(info != null && info.id != null) {
                getIsSafeCheck(info.userId!!, info.id!!, info.planId as Int)
            } else {
                Toast.makeText(this, "已经到顶，没有上一个了", Toast.LENGTH_SHORT).show()
            }
        }

        initSpinnerRelation()
        lastChargePointer.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        icAllowance.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val states = ScPlanStateDao.getInsterce(this).query()!!
        if(states.size > 0){
            var list = ArrayList<String>()
            for (state in states) {
                list.add(state.stateName.toString())
            }
            statusArray = list
            getData()
            repeat.visibility = View.GONE
            if(scPlanUserInfo!!.status == 0){
                //恢复之前暂存未提交的数据
                var tempUserInfo = SystemConst.getInstance().getTempUser(id)
                if(tempUserInfo != null) {
                    initData(tempUserInfo)
                    SystemConst.getInstance().deleteTempData(id)
                }
            }else if(scPlanUserInfo!!.dataUpdate != null && (scPlanUserInfo!!.dataUpdate!! == 1)){
                repeat.visibility = View.VISIBLE
            }
        }else{
            ToastUtils.toastInfo("获取安检状态失败")
        }
    }

    fun initSpinnerRelation(){
        sortAdapter = ArrayAdapter<String>(this, R.layout.list_item_string, arrayListOf("本人","租赁","亲属"))
        relation.setAdapter(this.sortAdapter)
        relation.setOnItemSelectedListener(ScTempMemberDetailActivityInitSpinnerRelationClosure())
    }

}
