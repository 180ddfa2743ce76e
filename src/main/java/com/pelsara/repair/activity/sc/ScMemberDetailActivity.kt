package com.pelsara.repair.activity.sc

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import com.dralero.smartpos.aidl.printer.AidlPrinter
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener
import com.gprinter.aidl.GpService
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
import kotlinx.android.synthetic.main.activity_sc_member_detail_add.*
import org.greenrobot.eventbus.EventBus

class ScMemberDetailActivity : BasePrintActivity() {

    private var isShowMemberInfo = true
    private var isShowGasInfo = true
    private var id:String? = null
    private var scPlanUserInfo : ScPlanUserInfo? = null
    private var checkType = -1

    var sortAdapter: ArrayAdapter<String>? = null
    private var isShowSign = false
    private var scUser: ScUser? = null

    private var REQUEST1 = 1
    private var REQUEST2 = 2
    private var REQUEST_DANGER = 3
    var images1 = ArrayList<String>()

    var images2 = ArrayList<String>()

    var transferee:Transferee? = null

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        transferee?.destroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sc_member_detail_add)
        LogUtils.v("ScCycleMemberDetailActivity")
        EventBus.getDefault().register(this)
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!
        id = intent.getStringExtra("id")
        transferee = Transferee.getDefault(this)
        toolbarBack.setOnClickListener {
            onFinish()
        }
        showMemberInfo.setOnClickListener {
            isShowMemberInfo = !isShowMemberInfo
            if (isShowMemberInfo){
                memberInfo.visibility = View.VISIBLE
            }else{
                memberInfo.visibility = View.GONE
            }
        }
        showGasInfo.setOnClickListener {
            isShowGasInfo = !isShowGasInfo
            if (isShowGasInfo){
                gasInfo.visibility = View.VISIBLE
            }else{
                gasInfo.visibility = View.GONE
            }
        }
        gasMeterSecurityCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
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
            if (isShowSign){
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
        errorBtn.setOnClickListener {
            if (lastChargePointer.text.length<=0){
                Toast.makeText(this, "本次表数不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (icAllowance.text.length <=0){
                Toast.makeText(this, "IC卡余量不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val lastChargePointerDou = if(lastChargePointer.text.trim().length>0){
                lastChargePointer.text.trim().toString().toDouble()
            }else{
                0.0
            }
            val icAllowanceDou = if(icAllowance.text.trim().length>0){
                icAllowance.text.trim().toString().toDouble()
            }else{
                0.0
            }
            val totalBuyGas = if(scPlanUserInfo != null && scPlanUserInfo!!.totalBuyGas != null){
                scPlanUserInfo!!.totalBuyGas!!.toDouble()
            }else{
                0.0
            }
            errorVal.setText("${totalBuyGas - (lastChargePointerDou+icAllowanceDou)}")
        }

        addImg.setOnClickListener {
            if (images2.size>=5){
                Toast.makeText(this, "最多添加5张照片", Toast.LENGTH_SHORT).show()
            }else{
                showPopupWindow1()
            }
        }
        prev.setOnClickListener {
            val scPlanUserInfos =
                ScPlanUserInfoDao.getInsterce(this).prevInfo(
                    scPlanUserInfo!!.rownumber!!,
                    checkType,
                    scPlanUserInfo!!.villageId.toString()
                )
            if (scPlanUserInfos == null || scPlanUserInfos.id == null) {
                Toast.makeText(this, "已经到顶，没有上一个了", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
        }
        initSpinneRmeterType()
        initSpinnerRelation()
        lastChargePointer.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        icAllowance.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        setPermissionX()
        val scStates =
            ScPlanStateDao.getInsterce(this).query()!!
        if (scStates.size > 0) {
            val _statusArray = java.util.ArrayList<String>()
            // status names come from the locally stored plan states
            for (scState in scStates) {
                _statusArray.add("${scState.stateName}")
            }
            statusArray = _statusArray
            getData()
            repeat.visibility = View.GONE
            if(scPlanUserInfo!!.status!=1){

            }
            if(scPlanUserInfo!!.status == 0){
                val tempUser = SystemConst.instance.getTempUser(REGISTER_USER)
                if (tempUser!=null){
                    initData(tempUser)
                    SystemConst.instance.deleteTempData(REGISTER_USER)
                }
            }else{
                if (scPlanUserInfo!!.dataUpdate != null && scPlanUserInfo!!.dataUpdate==1){
                    repeat.visibility = View.VISIBLE
                }
            }
        } else {
            ToastUtils.toastInfo("获取安检状态失败")
        }

    }

    var statusArray = arrayListOf<String>(
        "正常", "隐患", "到访不遇",
        "拒绝安检入户", "未入户", "已拆除", "地址重复", "其它"
    )

    private var editBiaoxiang = "左"

    private class PrinterCallback : AidlPrinterStateChangeListener.Stub(){
        override fun onPrintFinish() {
        }

        override fun onPrintOutOfPaper() {
        }

        override fun onPrintError(error: Int) {
        }
    }

    private var mGpService : GpService? = null
    private var printDev : AidlPrinter? = null
    private var mPrinterIndex : Int = 0
    private var paramStatus = 0

    private var LatitudeMemo = ""
    private var LongitudeMemo = ""

    private val REGISTER_USER = "register_user"

    private val callback: AidlPrinterStateChangeListener = PrinterCallback()

}
