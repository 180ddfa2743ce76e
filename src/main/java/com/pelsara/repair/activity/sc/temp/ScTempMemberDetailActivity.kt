/*
 * Runs the detail form for one member record of a temporary safety-check plan. It loads a
 * ScPlanUserInfo by the "id" extra, shows it, collects readings, status, danger items, photos and
 * a signature, then validates the form and stores the record through ScPlanUserInfoDao. Handlers
 * share the record, the status index paramStatus into statusArray, and the photo lists images1 and
 * images2. Saving runs sub, then confirmDFBY, then subData, which moves on to the next member
 * through jumpNext and getIsSafeCheck. An unchecked record is kept as a SystemConst draft when the
 * screen is left and restored on the next open.
 */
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
import android.text.Editable
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.PopupWindow
import com.donkingliang.imageselector.utils.ImageSelector
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailHistoryActivity
import com.pelsara.repair.core.util.DimenUtils
import com.pelsara.repair.service.SecurityCheckService
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.widget.ImageView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.hitomi.tilibrary.style.index.NumberIndexIndicator
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator
import com.hitomi.tilibrary.transfer.TransferConfig
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.ImageUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import com.vansz.universalimageloader.UniversalImageLoader
import android.graphics.Bitmap
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.core.util.ScMemberHelp
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.core.view.SignView
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.ArrayList
import com.donkingliang.imageselector.utils.StringUtils
import com.pelsara.repair.bus.PrintAjqkBus
import com.pelsara.repair.bus.PrintDfbyBus
import com.pelsara.repair.bus.PrintRqaqyhBus
import android.Manifest
import android.util.Log
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.util.AMapLocationListenerUtils
import com.permissionx.guolindev.PermissionX
import java.io.File
import java.io.FileOutputStream
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Extends BasePrintActivity, which calls onDeviceConnected. The printer handle found there is
 * handed to each ScMemberHelp save dialog, together with the record and the logged-in user.
 */
public class ScTempMemberDetailActivity : BasePrintActivity() {

    /**
     * Logged-in user, read once in onCreate with a non-null assertion. Its realname is stamped
     * onto photos and put into print events, and its optUserId also goes into print events.
     */
    private lateinit var scUser: ScUser

    /**
     * Record under edit. It is null until getData loads it, and most handlers assert it non-null,
     * so they rely on onCreate having found plan states. getData replaces it with a fresh copy
     * from the DAO, so in-memory changes not yet stored are lost on a reload.
     */
    private var scPlanUserInfo: ScPlanUserInfo? = null

    /**
     * Key of the record, taken from the "id" extra. It is used to load the record, to key the
     * draft in SystemConst, and it is passed to the danger screen.
     */
    private var id: String? = null

    /**
     * Image viewer bound to this activity in onCreate, configured on each tap in refImage1 and
     * refImage2, and destroyed in onDestroy.
     */
    var transferee: Transferee? = null

    /**
     * Printer service handle. It stays null until onDeviceConnected sets it, and it is passed to
     * the save dialogs as it is, null or not.
     */
    private var printDev: AidlPrinter? = null

    private var mPrinterIndex: Int = 0

    var sortAdapter: ArrayAdapter<String>? = null

    /**
     * Position of the chosen status in statusArray. Validation, saving and drafts all read
     * statusArray[paramStatus], so it must be a valid index into whatever list statusArray holds
     * at that moment.
     */
    private var paramStatus: Int = 0

    /**
     * Visibility flags for the member, gas and signature sections. Each click flips the flag and
     * shows the section when the flag becomes true.
     */
    private var isShowMemberInfo: Boolean = false

    private var isShowGasInfo: Boolean = false

    private var isShowSign: Boolean = false

    private val callback: AidlPrinterStateChangeListener = PrinterCallback()

    /**
     * Request codes matched in onActivityResult: REQUEST1 returns the meter photo for images1,
     * REQUEST2 returns extra photos for images2, and REQUEST_DANGER returns the danger items from
     * ScTempMemberDetailDangerActivity.
     */
    private var REQUEST1 = 1

    private var REQUEST2 = 2

    private var REQUEST_DANGER = 3

    /**
     * File paths of taken photos. images1 feeds the meter photo, and only its first entry is
     * saved. images2 holds the other photos, is capped at five by the add button, and is saved as
     * one comma-joined string.
     */
    var images1 = java.util.ArrayList<String>()
    var images2 = java.util.ArrayList<String>()

    /**
     * Status names shown in the spinner and the chooser dialog. onCreate replaces this list with
     * names from ScPlanStateDao. All status logic compares the selected text, so the branches for
     * "正常", "隐患" and "到访不遇" only fire if those exact names are present.
     */
    var statusArray = arrayListOf("正常","隐患","到访不遇","拒绝安检入户","未入户","已拆除","地址重复","其它")

    /**
     * Meter side sent with a meter-number edit. It starts as "左" and, being a field, keeps the
     * last left or right choice across edit popups.
     */
    private var editBiaoxiang : String = "左"
    /**
     * Coordinates from the last location fix, stored as text. They stay empty strings if
     * permission is denied or no fix arrives, and are saved as they are.
     */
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

    /**
     * BasePrintActivity calls this once the device manager is bound. Any exception thrown here is
     * only printed, leaving printDev as it was.
     */
    override fun onDeviceConnected(deviceManager: AidlDeviceManager?) {
        try {
            printDev = AidlPrinter.Stub.asInterface(deviceManager?.getDevice(8195))
            initPrinter()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Initialises the printer on a new thread so the UI thread is not blocked. Any exception,
     * including one from printDev being null, is caught and printed inside that thread.
     */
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

    /**
     * Unregisters from EventBus to balance the register in onCreate, and frees the image viewer.
     */
    override fun onDestroy() {
        super.onDestroy()
        transferee?.destroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail)
        LogUtils.v("ScTempMemberDetailActivity")

        // Registers for EditAddressBus, which onDownloadBus handles. Location permission is
        // requested next, and location tracking starts only once both permissions are granted.
        EventBus.getDefault().register(this)
        setPermissionX()

        // Non-null assertion: opening this screen with no logged-in user throws here.
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!

        id = intent.getStringExtra("id")
        transferee = Transferee.getDefault(this)

        // The toolbar back button takes the same onFinish path as the hardware back key, so an
        // unchecked record is saved as a draft first.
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

        // Ticking this box hides the meter section. The same box makes sub and subData skip
        // reading validation, and makes confirmDFBY and drafts leave out the card balance.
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

        // Clearing also drops the stored signature path, so a save holds no signature until
        // writeFinish stores a new one.
        clean.setOnClickListener {
            sign.clear()
            scPlanUserInfo!!.autograph = null
        }

        // Finishing hides the pad and writes the drawing to a file through saveSign. writeAgain
        // and writeName both reopen the pad.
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

        // Saving goes through sub, which validates the form before anything is stored.
        save.setOnClickListener {
            sub()
        }

        // Shows total bought minus (this reading plus card balance). For example, total 120,
        // reading 80 and balance 30 give 10.0. Both fields must be filled, and a missing total
        // counts as 0.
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

        // Extra photos are capped at five. The count is checked before the camera opens.
        addImg.setOnClickListener {
            if(images2.size >= 5) {
                Toast.makeText(this, "最多添加5张照片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            showPopupWindow1()
        }

        // Looks up the previous member in the same village by row number. If one exists,
        // getIsSafeCheck decides whether to reopen this screen for it; otherwise a toast says the
        // top was reached.
        prev.setOnClickListener {
            var info = ScPlanUserInfoDao.getInsterce(this).prevInfo(scPlanUserInfo!!.rownumber!!.toInt(),1, scPlanUserInfo!!.villageId.toString())
            if(info != null && info.id != null) {
                getIsSafeCheck(info.userId!!, info.id!!, info.planId as Int)
            } else {
                Toast.makeText(this, "已经到顶，没有上一个了", Toast.LENGTH_SHORT).show()
            }
        }

        // The relation spinner is set up before getData, which selects an entry in it.
        initSpinnerRelation()
        lastChargePointer.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        icAllowance.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // Status names come from the local plan-state table. The record only loads when that table
        // has entries; with an empty table the form stays blank and a failure toast is shown.
        val states = ScPlanStateDao.getInsterce(this).query()!!
        if(states.size > 0){
            var list = ArrayList<String>()
            for (state in states) {
                list.add(state.stateName.toString())
            }
            // getData looks up the stored status in this list, so the list is replaced before
            // getData runs.
            statusArray = list
            getData()
            repeat.visibility = View.GONE
            // For an unchecked record (status 0), a saved draft is applied over the stored values
            // and then deleted, so it is restored only once. For a checked record with dataUpdate
            // 1, which getIsSafeCheck sets, the repeat box is shown.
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

    /**
     * The options are in a fixed order. getData, initData, confirmDFBY and saveTempData all map
     * relationship text to and from positions 0, 1 and 2 of this list.
     */
    fun initSpinnerRelation(){
        sortAdapter = ArrayAdapter<String>(this, R.layout.list_item_string, arrayListOf("本人","租赁","亲属"))
        relation.setAdapter(this.sortAdapter)
        relation.setOnItemSelectedListener(ScTempMemberDetailActivityInitSpinnerRelationClosure())
    }



    /**
     * Loads the record with flag 1 and copies it into the views. The equipment, limit, gas-valve
     * and real-name boxes are only ever set checked here, never cleared, so a reload keeps boxes
     * that were ticked before it.
     */
    fun getData(){
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!,1)
        if (scPlanUserInfo?.autograph != null && scPlanUserInfo?.autograph!!.isNotEmpty()) {
            showSignImage1(scPlanUserInfo?.autograph!!)
        }

        if (!TextUtils.isEmpty(scPlanUserInfo?.imgs)) {
            // Saved photo paths are split on commas and added only if not already listed, so a
            // reload after an address edit does not duplicate thumbnails.
            images2.addAll(scPlanUserInfo?.imgs!!.split(",").filter { it !in images2 })
            refImage2()
        }
        if (scPlanUserInfo?.meterPhoto != null) {
            images1.addAll(scPlanUserInfo?.meterPhoto!!.split(",").filter { it !in images1 })
            refImage1()
        }
        //卡表
        if (scPlanUserInfo?.meterType != null) {
            // Card meters (meterType 1) show errorBtn1 instead of errorBtn. Any other type, or a
            // missing one, shows errorBtn.
            if (scPlanUserInfo?.meterType==1) {
                findViewById<LinearLayout>(R.id.errorBtn).visibility = View.GONE
                findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
        }


        findViewById<TextView>(R.id.titleText).text = scPlanUserInfo?.villageName

        //限购用户
        if (scPlanUserInfo?.xianGouType != null) {
            if (scPlanUserInfo?.xianGouType==1) {
                findViewById<CheckBox>(R.id.limit).isChecked = true
            }
        }
        //闸阀安装
        if (scPlanUserInfo?.gasMeterSecurity != null) {
            if (scPlanUserInfo?.gasMeterSecurity==1) {
                findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
            }
        }

        //实名制用户
        if (scPlanUserInfo?.checkEducationName != null) {
            // Any non-empty stored text ticks the real-name box. confirmDFBY writes back either
            // "燃气使用证书" or an empty string.
            if (scPlanUserInfo?.checkEducationName.toString().isNotEmpty()) {
                findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
            }
        }
        findViewById<TextView>(R.id.userId).text = scPlanUserInfo?.userId

        findViewById<TextView>(R.id.userName).text = scPlanUserInfo?.userName

        findViewById<TextView>(R.id.address).text = scPlanUserInfo?.ajaddress
        //燃气灶
        if (scPlanUserInfo?.gasEquipRql != null) {
            if (scPlanUserInfo?.gasEquipRql==1) {
                findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
            }
        }

        //热水器
        if (scPlanUserInfo?.gasEquipRqrsq != null) {
            if (scPlanUserInfo!!.gasEquipRqrsq==1) {
                findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
            }
        }

        //壁挂炉
        if (scPlanUserInfo?.gasEquipRqbgl != null) {
            if (scPlanUserInfo!!.gasEquipRqbgl==1) {
                findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
            }
        }

        //锅炉
        if (scPlanUserInfo?.gasEquipBwrg != null) {
            if (scPlanUserInfo!!.gasEquipBwrg==1) {
                findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
            }
        }

        //其他
        if (scPlanUserInfo?.gasEquipOther != null) {
            if (scPlanUserInfo!!.gasEquipOther==1) {
                findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
            }
        }

        if (scPlanUserInfo?.gasEquipOtherValue != null) {
            findViewById<EditText>(R.id.qtText).setText(scPlanUserInfo!!.gasEquipOtherValue)
        }

        if (scPlanUserInfo?.planStatus != null) {
            // "隐患" or "到访不遇" shows the recheck row. initSpinnerSort, called further down, sets the
            // row again from the selected status.
            if (scPlanUserInfo!!.planStatus == "隐患") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }
        if (scPlanUserInfo?.planStatus != null) {
            if (scPlanUserInfo!!.planStatus == "到访不遇") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }

        if (scPlanUserInfo?.isrecheck != null) {
            findViewById<CheckBox>(R.id.isrecheck).isChecked = scPlanUserInfo!!.isrecheck==1
        }

        if (scPlanUserInfo?.isRepeat != null) {
            findViewById<CheckBox>(R.id.repeat).isChecked = scPlanUserInfo!!.isRepeat==1
        }

        findViewById<EditText>(R.id.phone).setText(Editable.Factory.getInstance().newEditable(scPlanUserInfo?.mobilePhone.toString()))

        findViewById<TextView>(R.id.lastChangeMeterDate).text = scPlanUserInfo?.lastChangeMeterDate

        findViewById<TextView>(R.id.lastChargeDate).text = scPlanUserInfo?.lastChargeDate

        findViewById<TextView>(R.id.meterNumber).text = scPlanUserInfo?.meterNumber

        findViewById<EditText>(R.id.icAllowance).setText(if (scPlanUserInfo?.yl != null) scPlanUserInfo?.yl.toString() else "")

        findViewById<EditText>(R.id.bjyl).setText(if (scPlanUserInfo?.meterBalance != null) scPlanUserInfo?.meterBalance.toString() else "")



        // lastNum always shows the stored reading. The editable reading field is filled only for a
        // record already checked (status 1), so an unchecked record starts with it blank.
        findViewById<TextView>(R.id.lastNum).text = if (scPlanUserInfo?.lastChargePointer != null) scPlanUserInfo?.lastChargePointer else ""
        if (scPlanUserInfo?.status==1) {
            findViewById<EditText>(R.id.lastChargePointer).setText(Editable.Factory.getInstance().newEditable(scPlanUserInfo?.lastChargePointer.toString()))
        }


        findViewById<EditText>(R.id.memo).setText(if(scPlanUserInfo?.memo == null) "" else scPlanUserInfo?.memo)

        //表类型：0机表、1卡表、3物联网表
        if (scPlanUserInfo?.meterType != null) {
            if (scPlanUserInfo?.meterType==0) {
                findViewById<TextView>(R.id.meterType).text = "机表"
            } else if (scPlanUserInfo?.meterType==1){
                findViewById<TextView>(R.id.meterType).text = "卡表"
            } else if (scPlanUserInfo?.meterType==3){
                findViewById<TextView>(R.id.meterType).text = "物联网表"
            }
        }


        findViewById<TextView>(R.id.biaomodel).text = scPlanUserInfo?.biaomodel
        findViewById<TextView>(R.id.biaoxiang).text = scPlanUserInfo?.biaoxiang
        findViewById<TextView>(R.id.factoryName).text = scPlanUserInfo?.factoryName
        findViewById<TextView>(R.id.songQiDate).text = scPlanUserInfo?.songQiDate
        findViewById<TextView>(R.id.lastSafeDate).text = scPlanUserInfo?.lastSafeDate
        // For card meters the total-bought field shows totalBuyGas. For types 0 and 3 it shows the
        // stored reading instead, and any other type leaves the field untouched.
        if (scPlanUserInfo?.meterType == 1) {
            findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.totalBuyGas
        } else if (scPlanUserInfo?.meterType == 0) {
            findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.lastChargePointer
        } else  if (scPlanUserInfo?.meterType == 3) {
            findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.lastChargePointer
        }

        findViewById<TextView>(R.id.accountBalance).text = scPlanUserInfo?.accountBalance.toString()

        // Finds the stored status in statusArray. The last match wins, and a name not in the list
        // falls back to position 0.
        if (scPlanUserInfo?.planStatus != null && scPlanUserInfo?.planStatus!!.isNotEmpty()) {
            var index = 0
            statusArray.forEachIndexed{ i, s ->
                if (s == scPlanUserInfo?.planStatus) {
                    index = i
                }
            }
            initSpinnerSort(index)
        } else {
            initSpinnerSort(0)
        }

        // dangerContent is a comma list of "name|…" entries, and only the names are shown. For
        // "A|x,B|y" the text is "A,B", followed by ";" and dangerOther. When there are no names,
        // dangerOther is not shown.
        var strResult: String =  ""
        if (scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.isNotEmpty()) {
            val array: List<String> = scPlanUserInfo!!.dangerContent!!.split(",")
            array.forEach{
                if (strResult.isNotEmpty()) {
                    strResult += ","
                }
                strResult += it.split("|")[0]
            }
        }
        findViewById<TextView>(R.id.dangerText).text = strResult+ (if (TextUtils.isEmpty(strResult)) "" else ";"+scPlanUserInfo!!.dangerOther)

        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.receptionist)
        //和本人关系
        if (scPlanUserInfo?.relationship != null) {
            if (scPlanUserInfo?.relationship == "本人") {
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if (scPlanUserInfo?.relationship == "租赁") {
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if (scPlanUserInfo?.relationship == "亲属") {
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }
        }
    }




    /**
     * 初始化状态选择
     */
    fun initSpinnerSort(index: Int) {
        // Rebuilds the status spinner from the current statusArray, so it shows the list loaded in
        // onCreate.
        val statusAdapter = ArrayAdapter(this, R.layout.list_item_string,statusArray)
        findViewById<Spinner>(R.id.status).adapter = statusAdapter
        findViewById<Spinner>(R.id.status).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                //这种是选中某项项后的监听
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    // Picks made in the spinner update paramStatus. Unlike picks in
                    // showPopupWindowStatus, they do not refresh the recheck or danger rows.
                    paramStatus = pos
                }

                //这种是当没有选择会调用的方法
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    LogUtils.v(".....onNothingSelected")
                }
            }
        // paramStatus is also set directly here, so initSpinnerView reads the right status without
        // waiting for the listener.
        findViewById<Spinner>(R.id.status).setSelection(index)
        paramStatus = index
        initSpinnerView()
    }

    /**
     * Shows the recheck row for "隐患" and "到访不遇", and the danger row only for "隐患". Both rows are
     * hidden first, so switching away from those statuses hides them again.
     */
    private fun initSpinnerView() {
        findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
        if (statusArray[paramStatus] =="隐患"){
            //显示隐患
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
        }else if (statusArray[paramStatus] =="到访不遇"){
            //显示复查
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
        }
    }

    /**
     * Drop-down anchored under the more button, with history, member-edit and meter-number
     * entries. Each entry dismisses the popup before acting.
     */
    fun showMore(){
        val view = View.inflate(this, R.layout.layout_popupwindow, null)
        //创建PopupWindow对象，指定宽度和高度
        val pop = PopupWindow(view,
            DimenUtils.dp2px(this, 160f).toInt(),
            DimenUtils.dp2px(this, 150f).toInt(),true)
        //设置可以触摸弹出框以外的区域
        pop.isOutsideTouchable = true
        //监听popupwindow焦点改变的事件
        pop!!.contentView.setOnFocusChangeListener { v, hasFocus  ->
            if (!hasFocus){
                pop.dismiss()
            }
        }
        pop.contentView.findViewById<View>(R.id.history).setOnClickListener {
            pop.dismiss()

            // The history screen receives the member id, plan id, address and name from the loaded
            // record.
            val intent = Intent(this, ScCycleMemberDetailHistoryActivity::class.java)
            intent.putExtra("userId", scPlanUserInfo!!.userId)
            intent.putExtra("planid", scPlanUserInfo!!.planId)
            intent.putExtra("address", scPlanUserInfo!!.address)
            intent.putExtra("name", scPlanUserInfo!!.userName)
            startActivity(intent)
        }
        pop.contentView.findViewById<View>(R.id.edit).setOnClickListener {
            pop.dismiss()
            showEdit()
        }
        pop.contentView.findViewById<View>(R.id.editBiaohao).setOnClickListener {
            pop.dismiss()
            showEditBiao()
        }
        pop.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0);
    }

    /**
     * Full-screen meter-number editor. The left and right buttons only set editBiaoxiang; the ok
     * button sends the typed number together with that side.
     */
    fun showEditBiao(){
        val view = View.inflate(this, R.layout.layout_popupwindow_edit_biao, null)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true)
        pop.contentView.findViewById<View>(R.id.back).setOnClickListener {
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.cancel).setOnClickListener {
            pop.dismiss()

        }
        pop.contentView.findViewById<View>(R.id.left).setOnClickListener {
            editBiaoxiang = "左"
        }
        pop.contentView.findViewById<View>(R.id.right).setOnClickListener {
            editBiaoxiang = "右"
        }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            updateBiaohao(pop.contentView.findViewById<EditText>(R.id.meterNum).text.toString(),pop)
        }
        pop.showAtLocation(view, Gravity.TOP, 0, 0)
    }

    /**
     * Rejects numbers shorter than two characters, then calls the server on a new thread. Only the
     * exact reply "true" counts as success: the popup closes and the local row is updated. Any
     * other reply is shown after the failure text.
     */
    fun updateBiaohao(meterNum:String,pop: PopupWindow){
        if (meterNum.length <2){
            Toast.makeText(this,"燃气表号错误",Toast.LENGTH_SHORT).show()
            return
        }
        getDialog()?.showLoading()
        Thread(Runnable {
            val s = SecurityCheckService.updateBiaoxiang(this,meterNum,editBiaoxiang,scPlanUserInfo!!.userId!!)
            runOnUiThread(java.lang.Runnable {
                getDialog()?.hideLoading()
                if (s.equals("true")){
                    Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show()
                    pop.dismiss()
                    updateBiaohaoLocation(meterNum)
                }else{
                    Toast.makeText(this,"修改失败:"+s,Toast.LENGTH_SHORT).show()
                }
            })
        }).start()
    }
    /**
     * Writes the new number and side into the local row by record id, then reloads everything
     * through getData so the screen shows the stored values.
     */
    fun updateBiaohaoLocation(meterNum:String){
        ScPlanUserInfoDao.getInsterce(this).updateBiaoXiang(scPlanUserInfo!!.id!!,meterNum,editBiaoxiang)
        getData()
    }
    /**
     * Full-screen editor, prefilled with the current phone and address.
     */
    fun showEdit(){
        val view = View.inflate(this, R.layout.layout_popupwindow_edit_user, null)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true)
        pop.contentView.findViewById<View>(R.id.back).setOnClickListener {
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.cancel).setOnClickListener {
            pop.dismiss()

        }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            val phone = pop.contentView.findViewById<EditText>(R.id.mobilePhone).text.toString()
            val address = pop.contentView.findViewById<EditText>(R.id.address).text.toString()
            // An empty address passes. A non-empty one must split into exactly four parts on "-":
            // "a-b-c-d" passes and "a-b-c" is rejected.
            if (address.length >0) {
                if (address.split("-").size != 4) {
                    Toast.makeText(this,"地址格式错误",Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
            }
            updatePhoneAddress(phone,address,pop)
        }

        pop.contentView.findViewById<EditText>(R.id.mobilePhone).setText(scPlanUserInfo?.mobilePhone)
        pop.contentView.findViewById<EditText>(R.id.address).setText(scPlanUserInfo?.ajaddress)

        pop.showAtLocation(view, Gravity.TOP, 0, 0)
    }

    /**
     * Opens the camera-only picker for the meter photo. Results come back under REQUEST1.
     */
    private fun showPopupWindow() {
        ImageSelector.builder()
            .onlyTakePhoto(true)
            .start(this, REQUEST1); // 拍照
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 11 skips the branches below and moves on to the next member. The other
        // branches each need the Intent data.
        if (requestCode == 11) {
            jumpNext()
            return
        }

        // Each taken photo is passed to ImageUtils.convert with two text lines: the member name
        // with the address, and the current time with the inspector's name. Only a non-empty
        // returned path is kept.
        if (requestCode == REQUEST1 && data != null) {
            val result = data.getStringArrayListExtra("select_result")

            for (s in result!!) {
                var adds = ArrayList<String>()
                adds.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                adds.add(DateUtil.getDateTime() + "  " + scUser.realname)
                val url = ImageUtils.convert(this, s, adds)
                if (!TextUtils.isEmpty(url)){
                    images1.add(url)
                    // When PHONE_TYPE equals PHONE_STATE_1, the source file is deleted once a
                    // converted path has come back.
                    if (MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) {
                        FileUtils.deleteFile(s)
                    }
                }
            }

            refImage1()
        }

        if (requestCode == REQUEST2 && data != null) {
            val result = data.getStringArrayListExtra("select_result")

            for (s in result!!) {
                var adds = ArrayList<String>()
                adds.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                adds.add(DateUtil.getDateTime() + "  " + scUser.realname)

                val url = ImageUtils.convert(this, s, adds)
                if (!TextUtils.isEmpty(url)) {
                    images2.add(url)
                    if (MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) {
                        FileUtils.deleteFile(s)
                    }
                }
            }

            refImage2()
        }

        // Takes the danger list, free text and danger photos from
        // ScTempMemberDetailDangerActivity. They are kept on the in-memory record until subData or
        // a draft stores them.
        if (requestCode == REQUEST_DANGER && data != null) {
            val dangerContent = data.getStringExtra("danger_content")
            val dangerOther = data.getStringExtra("danger_other")
            val dangerImages1 = data.getStringArrayListExtra("danger_images1")

            // Each entry is "name|..."; only the part before "|" is shown
            var dangerDisplay = ""
            if (dangerContent != null && dangerContent.length > 0) {
                for (s in dangerContent.split(",")) {
                    if (dangerDisplay.length > 0) dangerDisplay += ","
                    dangerDisplay += s.split("|")[0]
                }
            }

            findViewById<TextView>(R.id.dangerText).setText(dangerDisplay + if (TextUtils.isEmpty(dangerDisplay)) "" else ";" + dangerOther)
            scPlanUserInfo!!.dangerContent = dangerContent
            scPlanUserInfo!!.dangerOther = dangerOther

            // Danger photos are joined with commas. An empty or missing list keeps the earlier
            // value.
            if (dangerImages1 != null && dangerImages1.size > 0) {
                var s = ""
                for (s1 in dangerImages1) {
                    if (s.length > 0) s += ","
                    s += s1
                }
                scPlanUserInfo!!.dangerImages1 = s
            }
        }

    }

    private fun getPlanState() {
        ToastUtils.toastLoading(this)
        var activity = this
        Thread {
            var result =
                SecurityCheckService.getPlanState(this, activity.scUser.corpId!!)
            var data: JsonArray? = null
            if (result != null && result.length > 0) {
                var gson = JsonParser()
                data = gson.parse(result).asJsonArray
            }
            var finalData = data
            activity.runOnUiThread {
                var data = ArrayList<String>()

                if (finalData != null && finalData.size() > 0) {
                    for (item in finalData) {
                        val itemobject = item.asJsonObject
                        data.add(itemobject.get("StateName").asString)
                    }
                }

                statusArray = (data)
                sortAdapter!!.notifyDataSetChanged()

                getData()

                if (scPlanUserInfo!!.status == 0) {
                    var tempUserInfo = SystemConst.getInstance().getTempUser(id)
                    if (tempUserInfo != null) {
                        initData(tempUserInfo)
                        //删除原始记录
                        SystemConst.getInstance().deleteTempData(id)
                    }
                }

                ToastUtils.dismissTipDialog()
            }
        }.start()
    }

    /**
     * Status chooser dialog. Picking "隐患" with the gas-valve box unticked requires both the
     * reading and the card balance. If either is empty, a toast is shown and the status does not
     * change.
     */
    private fun showPopupWindowStatus() {
        AlertDialog.Builder(this).setItems(statusArray!!.toTypedArray(),
            object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
                    if (statusArray!!.get(p1) == "隐患") {
                        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
                            if (findViewById<EditText>(R.id.lastChargePointer).text.trim().length <= 0) {
                                Toast.makeText(baseContext, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                                return
                            }
                            if (findViewById<EditText>(R.id.icAllowance).text.trim().length <= 0) {
                                Toast.makeText(baseContext, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                                return
                            }
                        }
                        // "隐患" opens the danger screen for this record, and its result arrives
                        // under REQUEST_DANGER.
                        var intent = Intent(
                            this@ScTempMemberDetailActivity,
                            ScTempMemberDetailDangerActivity::class.java
                        )
                        intent.putExtra("id", id)
                        startActivityForResult(intent, REQUEST_DANGER)
                        findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
                    }

                    if (statusArray!!.get(p1) == "到访不遇") {
                        findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
                    }

                    // The spinner and paramStatus move to the pick only here, after the checks
                    // above have passed.
                    findViewById<Spinner>(R.id.status).setSelection(p1)
                    paramStatus = p1
                }
            }).create().show()
    }

    private fun showPopupWindow1() {
        ImageSelector.builder()
            .onlyTakePhoto(true)  // 仅仅显示拍照按钮
            .start(this, REQUEST2)
    }

    /**
     * Rebuilds the meter photo strip from images1. The camera button is visible only while the
     * list is empty, so no further meter photo can be taken until the list is emptied again.
     */
    fun refImage1() {
        findViewById<LinearLayout>(R.id.imgs).removeAllViews()
        if (images1 == null || images1.size <= 0) {
            findViewById<LinearLayout>(R.id.camera).visibility = View.VISIBLE
            return
        }
        findViewById<LinearLayout>(R.id.camera).visibility = View.GONE

        var activity = this
        for ((index, img) in images1.withIndex()) {
            var view = LayoutInflater.from(this).inflate(R.layout.item_img, null)
            view.findViewById<ImageView>(R.id.img)
                .setImageBitmap(BitmapFactory.decodeFile(img))
            view.findViewById<ImageView>(R.id.img).setOnClickListener(object : View.OnClickListener {
                //创建外部onClick
                override fun onClick(view: View?) {

                    var builder = TransferConfig.build()
                        .setNowThumbnailIndex(index)

                    var list = ArrayList<String>()
                    for (s in activity.images1) {
                        list.add("file://${s}")
                    }

                    val config = builder.setSourceUrlList(list)
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(
                            UniversalImageLoader.with(
                                applicationContext
                            )
                        )
                        .create()

                    activity.transferee!!.apply(config).show()
                }
            })
            view.findViewById<LinearLayout>(R.id.remove).setOnClickListener(object : View.OnClickListener {
                //创建外部onClick
                override fun onClick(view: View?) {
                    images1.remove(img)
                    activity.refImage1()
                }
            })
            findViewById<LinearLayout>(R.id.imgs)!!.addView(view)
        }
    }

    /**
     * Works like refImage1 for images2, but toggles no camera button; new photos are added through
     * addImg with its limit of five.
     */
    fun refImage2() {
        findViewById<LinearLayout>(R.id.imgView).removeAllViews()
        if (images2 == null || images2.size <= 0) {
            return
        }

        var activity = this
        for ((index, img) in images2.withIndex()) {
            var view = LayoutInflater.from(this).inflate(R.layout.item_img, null)
            view.findViewById<ImageView>(R.id.img)
                .setImageBitmap(BitmapFactory.decodeFile(img))
            view.findViewById<ImageView>(R.id.img).setOnClickListener(object : View.OnClickListener {
                //创建外部onClick
                override fun onClick(view: View?) {

                    var builder = TransferConfig.build()
                        .setNowThumbnailIndex(index)

                    var list = ArrayList<String>()
                    for (s in activity.images2) {
                        list.add("file://${s}")
                    }

                    val config = builder.setSourceUrlList(list)
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(
                            UniversalImageLoader.with(
                                applicationContext
                            )
                        )
                        .create()

                    activity.transferee!!.apply(config).show()
                }
            })
            view.findViewById<LinearLayout>(R.id.remove).setOnClickListener(object : View.OnClickListener {
                //创建外部onClick
                override fun onClick(view: View?) {
                    images2.remove(img)
                    activity.refImage2()
                }
            })
            findViewById<LinearLayout>(R.id.imgView)!!.addView(view)
        }
    }

    /**
     * The phone field must be non-empty. The server call and the local DAO update both run on a
     * new thread. The local row gets the new number whatever the server replied, while the
     * in-memory record changes only on "true".
     */
    fun updatePhone() {
        if (findViewById<EditText>(R.id.phone)!!.text.length <= 0) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }

        if (dialog != null) dialog!!.showLoading()
        var activity = this
        Thread {
            var telMsg = SecurityCheckService.updateUserPhone(
                this,
                scPlanUserInfo!!.userId!!,
                findViewById<EditText>(R.id.phone)!!.text.toString()
            )
            ScPlanUserInfoDao.getInsterce(this)
                .updatePhone(scPlanUserInfo!!.userId!!, findViewById<EditText>(R.id.phone)!!.text.toString(), 1)
            runOnUiThread {
                updatePhoneResult(telMsg.toString())
            }
        }.start()
    }



    /**
     * Runs on the UI thread. On "true" it copies the field into the record, so later saves carry
     * the new number.
     */
    private fun updatePhoneResult(value:String)
    {
        dialog?.hideLoading()
        if(value=="true")
        {
            scPlanUserInfo!!.mobilePhone = findViewById<EditText>(R.id.phone).text.toString()
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
        }
        else
        {
            Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * The phone must be non-empty. On a "true" reply, the record and the local rows get the new
     * phone and address, the popup closes, and an EditAddressBus is posted. This activity receives
     * that event itself and reloads through getData.
     */
    fun  updatePhoneAddress(_phone:String,address:String,pop:PopupWindow)
    {
        if(_phone.length<=0)
        {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread{
            var ret1 = SecurityCheckService.updateUserInfo(this,scPlanUserInfo!!.userId!!,_phone,address)
            if(ret1=="true") {
                scPlanUserInfo!!.ajaddress = address
                scPlanUserInfo!!.address = address
                scPlanUserInfo!!.mobilePhone = _phone
            ScPlanUserInfoDao.getInsterce(this).updatePhone(scPlanUserInfo!!.userId!!, _phone, 1)
            ScPlanUserInfoDao.getInsterce(this).updateAddress(scPlanUserInfo!!.userId!!, address, 1)
            }
            runOnUiThread {
                dialog?.hideLoading()
                if(ret1=="true")
                {
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                    findViewById<EditText>(R.id.phone).setText(_phone)
                    pop.dismiss()
                    EventBus.getDefault().post(EditAddressBus())
                }
                else
                {
                    Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Saves the pad drawing as a PNG with a random name under the app's files directory, and keeps
     * that path as the signature.
     */
    fun saveSign()
    {
        var p = filesDir.toString()+"/"+ StringUtil.uuid()+".png"
        findViewById<SignView>(R.id.sign)!!.save(p)
        scPlanUserInfo!!.autograph = p
        showSignImage(p)
    }

    /**
     * Rotates the signature by -90 degrees about its centre. The pivot uses the view's size at the
     * moment of the call.
     */
    fun showSignImage(file:String)
    {
        findViewById<ImageView>(R.id.signImage)!!.setImageBitmap(getLoacalBitmap(file))
        findViewById<ImageView>(R.id.signImage)!!!!.pivotX = (findViewById<ImageView>(R.id.signImage)!!.width/2).toFloat()
        findViewById<ImageView>(R.id.signImage)!!!!.pivotY = (findViewById<ImageView>(R.id.signImage)!!.height/2).toFloat()
        findViewById<ImageView>(R.id.signImage)!!.rotation = -90f
    }

    /**
     * Used for stored and draft signatures. It sets the rotation without moving the pivot.
     */
    fun showSignImage1(file:String)
    {
        findViewById<ImageView>(R.id.signImage)!!.setImageBitmap(BitmapFactory.decodeFile(file))
        findViewById<ImageView>(R.id.signImage)!!.rotation = -90f
    }

    /**
     * Returns null, after printing the trace, when the file does not exist.
     */
    fun getLoacalBitmap(url:String): Bitmap? {
        return try {
            val fis = FileInputStream(url)
            BitmapFactory.decodeStream(fis) ///把流转化为Bitmap图片
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
    }


    /**
     * Validates the form for the chosen status, then shows a confirmation that runs confirmDFBY
     * followed by subData. "到访不遇" needs at least one extra photo. "正常" and "隐患" with the gas-valve
     * box unticked need a reading above 0 and a card balance of 0 or more.
     */
    fun sub()
    {
        if(statusArray[paramStatus] == "到访不遇")
        {
            if(images2.size<=0)
            {
                Toast.makeText(this, "必须上传照片", Toast.LENGTH_SHORT).show()
                return
            }
        }
        else {
            if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox)!!.isChecked
                &&(statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患")) {
                if (findViewById<EditText>(R.id.lastChargePointer).text.trim().isEmpty()) {
                    Toast.makeText(this, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                    return
                } else if ((findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDoubleOrNull() ?: 0.0) <= 0) {
                    Toast.makeText(this, "本次表数必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.icAllowance).text.trim().isEmpty()) {
                    Toast.makeText(this, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                    return
                } else if (findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble() < 0) {
                    Toast.makeText(this, "IC卡余量必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }
        // Passes mode 1 for the not-met notice, 0 for normal and 2 for danger. Each callback runs
        // confirmDFBY before subData, because subData reads the planStatus that confirmDFBY sets.
        if(statusArray[paramStatus] == "到访不遇")
        {
            ScMemberHelp().showScSaveDialog(this,1,"“到访不遇”通知单",scPlanUserInfo!!,scUser,printDev,{
                confirmDFBY()
                subData()
            })
        }
        else  if(statusArray[paramStatus] == "正常")
        {
            ScMemberHelp().showScSaveDialog(this,0,"安检情况”通知单",scPlanUserInfo!!,scUser,printDev,{
                confirmDFBY()
                subData()
            })
        }
        else
        if(statusArray[paramStatus] == "隐患")
        {
            // The rectification notice is only shown when any danger item was recorded
            if(
                    (( !scPlanUserInfo!!.dangerContent.isNullOrEmpty() && scPlanUserInfo!!.dangerContent!!.length>0)
                            && scPlanUserInfo!!.dangerOther.isNullOrEmpty())
                ||
                    ((scPlanUserInfo!!.dangerContent.isNullOrEmpty() && scPlanUserInfo!!.dangerOther.isNullOrEmpty()== false && scPlanUserInfo!!.dangerOther!!.length>0)
                    )
                ||
                        (scPlanUserInfo!!.dangerContent.isNullOrEmpty() == false && scPlanUserInfo!!.dangerContent!!.length>0 && scPlanUserInfo!!.dangerOther.isNullOrEmpty()== false && scPlanUserInfo!!.dangerOther!!.length>0)

            ) {
                // Reached when at least one of dangerContent and dangerOther is non-empty. For
                // example, content "A|x" with no other text matches the first clause.
                ScMemberHelp().showScSaveDialog(this, 2, "“隐患整改通知书”", scPlanUserInfo!!, scUser, printDev
                ) {
                    confirmDFBY()
                    subData()
                }
            }
            else
            {
                // With neither a danger list nor free text, a plain confirmation replaces the
                // notice, and it runs the same save steps.
                AlertDialog.Builder(this)
                    .setTitle("是否需要保存?")
                    .setPositiveButton("确认") { dialog: DialogInterface?, which: Int ->
                        confirmDFBY()
                        subData()
                    }
                    .setNeutralButton("取消", null)
                    .create().show()
            }
        }
        else
        {
            // Any other status gets a plain confirmation that runs the same save steps.
            AlertDialog.Builder(this)
                .setTitle("是否需要保存?")
                .setPositiveButton("确认") { dialog: DialogInterface?, which: Int ->
                    confirmDFBY()
                    subData()
                }
                .setNeutralButton("取消", null)
                .create().show()
        }
    }





    /**
     * Posts the inspection notice data as PrintAjqkBus for its subscribers. It carries a time
     * formatted as yyyyMMddHHmm and a separate printed date.
     */
    fun printZcData() {
        // 时间
        val date = DateUtil.getDateTime("yyyyMMddHHmm")
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日")

        val meterType = when (scPlanUserInfo?.meterType) {
            0 -> "机表"
            1 -> "卡表"
            3 -> "物联网表"
            else -> ""
        }

        /**
         * 自行整改
         */
        var zxzg = ""
        // Sorts danger entries into those marked "自行整改" and "上门整改", by the part after "|". For
        // "A|自行整改,B|上门整改,C|自行整改" this gives "A,C" and "B", and an empty group becomes "无". Each
        // entry needs a part after "|".
        val dangerContent = scPlanUserInfo?.dangerContent
        if (!dangerContent.isNullOrEmpty() && dangerContent.isNotEmpty()) {
            val dstr: Array<String> = dangerContent.split(",").toTypedArray()
            for (j in dstr.indices) {
                val strs = dstr[j].split("\\|".toRegex()).toTypedArray()
                if ("自行整改" == strs[1]) {
                    if (zxzg.isNotEmpty()) {
                        zxzg += ","
                    }
                    zxzg += strs[0]
                }
            }
        }
        if (zxzg.isEmpty()) {
            zxzg = "无"
        }

        /**
         * 上门整改
         */
        var smzg = ""
        if (!dangerContent.isNullOrEmpty() && dangerContent.isNotEmpty()) {
            val dstr: Array<String> = dangerContent.split(",").toTypedArray()
            for (j in dstr.indices) {
                val strs = dstr[j].split("\\|".toRegex()).toTypedArray()
                if ("上门整改" == strs[1]) {
                    if (smzg.isNotEmpty()) {
                        smzg += ","
                    }
                    smzg += strs[0]
                }
            }
        }
        if (smzg.isEmpty()) {
            smzg = "无"
        }
        EventBus.getDefault().post(PrintAjqkBus(date, printDate, scUser.optUserId.toString(), scPlanUserInfo?.userId.toString(), scPlanUserInfo?.userName.toString(), (if (StringUtils.isEmptyString(scPlanUserInfo?.address)) "" else scPlanUserInfo?.address).toString(), scPlanUserInfo?.meterNumber.toString(), meterType, scPlanUserInfo?.factoryName.toString(), scPlanUserInfo?.lastChargePointer.toString(), zxzg.toString(), smzg.toString(), scUser.realname.toString()))
    }

    /**
     * Posts the not-met notice data as PrintDfbyBus, with the printed time down to the minute.
     */
    fun _printDfbyData() {
        // 时间
        val date = DateUtil.getDateTime("yyyyMMddHHmm")
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日HH时mm分")
        EventBus.getDefault().post(PrintDfbyBus(date, printDate, scUser.optUserId.toString(), scPlanUserInfo?.userName.toString(), (if (StringUtils.isEmptyString(scPlanUserInfo?.address)) "" else scPlanUserInfo?.address).toString()))
    }


    /**
     * Groups danger items the same way as printZcData and posts them as PrintRqaqyhBus, without
     * meter details.
     */
    fun printYhzgtzsData() {
        // 时间
        val date = DateUtil.getDateTime("yyyyMMddHHmm")
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日")

        /**
         * 自行整改
         */
        var zxzg = ""
        val dangerContent = scPlanUserInfo?.dangerContent
        if (!dangerContent.isNullOrEmpty() && dangerContent.isNotEmpty()) {
            val dstr: Array<String> = dangerContent.split(",").toTypedArray()
            for (j in dstr.indices) {
                val strs = dstr[j].split("\\|".toRegex()).toTypedArray()
                if ("自行整改" == strs[1]) {
                    if (zxzg.isNotEmpty()) {
                        zxzg += ","
                    }
                    zxzg += strs[0]
                }
            }
        }
        if (zxzg.isEmpty()) {
            zxzg = "无"
        }

        /**
         * 上门整改
         */
        var smzg = ""
        if (!dangerContent.isNullOrEmpty() && dangerContent.isNotEmpty()) {
            val dstr: Array<String> = dangerContent.split(",").toTypedArray()
            for (j in dstr.indices) {
                val strs = dstr[j].split("\\|".toRegex()).toTypedArray()
                if ("上门整改" == strs[1]) {
                    if (smzg.isNotEmpty()) {
                        smzg += ","
                    }
                    smzg += strs[0]
                }
            }
        }
        if (smzg.isEmpty()) {
            smzg = "无"
        }

        EventBus.getDefault().post(PrintRqaqyhBus(date, printDate, scUser.optUserId.toString(), scPlanUserInfo?.userId.toString(), scPlanUserInfo?.userName.toString(), (if (StringUtils.isEmptyString(scPlanUserInfo?.address)) "" else scPlanUserInfo?.address).toString(), zxzg.toString(), smzg.toString(), scUser.realname.toString()))
    }



    /**
     * Copies the form into the in-memory record; nothing is stored here. It must run before
     * subData, which reads the planStatus set below.
     */
    fun confirmDFBY() {
        LogUtils.v("........" + (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked))
        // With the gas-valve box ticked, the card balance is not copied, so the record keeps its
        // earlier yl.
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            scPlanUserInfo!!.yl = if (TextUtils.isEmpty(findViewById<EditText>(R.id.icAllowance).text)) 0.0
            else findViewById<EditText>(R.id.icAllowance).getText().toString().trim().toDouble()
        }
        // An empty meter-balance field keeps the earlier meterBalance.
        if (findViewById<EditText>(R.id.bjyl).getText().toString().trim().length > 0) {
            scPlanUserInfo!!.meterBalance = findViewById<EditText>(R.id.bjyl).getText().toString().trim().toDouble()
        }
        scPlanUserInfo!!.gasEquipRql = if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked()) 1 else 0
        scPlanUserInfo!!.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked()) 1 else 0
        scPlanUserInfo!!.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked()) 1 else 0
        scPlanUserInfo!!.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked()) 1 else 0
        scPlanUserInfo!!.gasEquipOther = if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked()) 1 else 0
        scPlanUserInfo!!.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).getText().toString().trim()
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).getText().toString().trim()
        scPlanUserInfo!!.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked()) 1 else 0
        scPlanUserInfo!!.checkEducationName = if (findViewById<CheckBox>(R.id.checkEducationName).isChecked()) "燃气使用证书" else ""
        scPlanUserInfo!!.planStatus = statusArray.get(paramStatus)
        scPlanUserInfo!!.receptionist = findViewById<EditText>(R.id.receptionist).getText().toString()
        // The spinner position maps back to the text fixed in initSpinnerRelation.
        when (findViewById<Spinner>(R.id.relation).getSelectedItemPosition()) {
            0 -> scPlanUserInfo!!.relationship = "本人"
            1 -> scPlanUserInfo!!.relationship = "租赁"
            2 -> scPlanUserInfo!!.relationship = "亲属"
        }
    }



    /**
     * Completes the record from the form, stores it with edit(...,1), and moves on. wcz measures
     * how far the reading plus the card balance is from the total bought, and decides whether the
     * save is flagged.
     */
    fun subData() {
        var wcz = 0.0
        // wcz stays 0 for "到访不遇". It also stays 0 when the gas-valve box is ticked or the status
        // is neither "正常" nor "隐患". For reading 80, balance 51 and total 120 it is 11, which is
        // outside the limit checked below.
        if (scPlanUserInfo?.planStatus != "到访不遇") {
            val b = findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked
            if (!b) {
                if (statusArray[paramStatus] == "正常"
                        || statusArray[paramStatus] == "隐患"
                ) {
                    wcz = (findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().toDouble()
                            + findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble())
                    if (scPlanUserInfo?.totalBuyGas != null) {
                        wcz = wcz - scPlanUserInfo?.totalBuyGas!!.toDouble()
                    }
                }
            }

        }
        // The stored wcz has the opposite sign and is truncated to Int. For total 120, reading 80
        // and balance 30.7 the value is 9.3, stored as 9.
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            if (findViewById<EditText>(R.id.lastChargePointer).text.isNotEmpty() &&
                    findViewById<EditText>(R.id.icAllowance).text.isNotEmpty()) {
                val x = findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().run {
                    if (length > 0) {
                        findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().toDouble()
                    } else {
                        0.0
                    }
                }
                val y = findViewById<EditText>(R.id.icAllowance).text.toString().trim().run {
                    if (length > 0) {
                        findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble()
                    } else {
                        0.0
                    }
                }

                var z = 0.0
                if (scPlanUserInfo?.totalBuyGas != null) {
                    z = scPlanUserInfo?.totalBuyGas.toString().toDouble()
                }
                scPlanUserInfo?.wcz = (z-(x+y)).toInt()
            }
        }


        // imgs is emptied here and rebuilt from images2 below, so removed photos drop out.
        scPlanUserInfo?.let {
            it.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text.toString()
            it.imgs = ""
            it.memo = findViewById<EditText>(R.id.memo).text.toString()
            it.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
            it.gasMeterSecurity = if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
            it.latitudeMemo = LatitudeMemo
            it.longitudeMemo = LongitudeMemo
            // Repeat is stored as 1 when ticked and 2 when not.
            it.isRepeat = if (findViewById<CheckBox>(R.id.repeat).isChecked) 1 else 2

            // The check time is set on a first check or on a repeat. This reads status before it
            // is set to 1 below, so the order of these steps matters.
            if (it.status == 0 || findViewById<CheckBox>(R.id.repeat).isChecked) {
                it.safeCheckDate = DateUtil.getDateTime("yyyy-MM-dd HH:mm") //安检时间
            }
        }

        // Only the first meter photo is kept.
        if (images1.size > 0) {
            scPlanUserInfo?.meterPhoto = images1[0]
        }

        // Joins non-empty paths with commas, e.g. ["/a.jpg", "/b.jpg"] becomes "/a.jpg,/b.jpg".
        if (images2.size > 0) {
            for (s in images2) {
                if (!TextUtils.isEmpty(s)) {
                    scPlanUserInfo?.imgs?.let {
                        if (it.isNotEmpty()) {
                            scPlanUserInfo?.imgs = "${scPlanUserInfo?.imgs},"
                        }
                    }
                    scPlanUserInfo?.imgs = "${scPlanUserInfo?.imgs}${s}"
                }
            }
        }

        scPlanUserInfo?.status = 1

        // Above 10 or below -10, the record is stored with matter 1 first, so it stays flagged if
        // the dialog is cancelled. Confirming stores it again with matter 0 and moves on. Within
        // the range it is stored with matter 0 straight away.
        if (wcz > 10 || wcz < -10) { //判断误差值
            //抄表数据异常 录入有误
            scPlanUserInfo?.matter = 1
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 1)
            AlertDialog.Builder(this)
                    .setTitle("数据异常，是否录入有误?")
                    .setPositiveButton("确认") { dialog, which ->
                        scPlanUserInfo?.matter = 0
                        ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 1)
                        Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
                        jumpNext()
                        EventBus.getDefault().post(MemberQueryBus())
                    }
                    .setNeutralButton("取消", null)
                    .create()
                    .show()
        } else {
            scPlanUserInfo?.matter = 0
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 1)
            Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
            jumpNext()
            // MemberQueryBus is posted after each completed save, for its subscribers.
            EventBus.getDefault().post(MemberQueryBus())
        }

    }

    /**
     * Location tracking starts only when both fine and coarse location are granted.
     */
    private fun setPermissionX() {
        PermissionX.init(this)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        initLocation()
                    }
                }
    }

    /**
     * The helper is added as a lifecycle observer of this activity. Each successful fix overwrites
     * the stored coordinates.
     */
    private fun initLocation() {
        val mAMapLocationListenerUtils = AMapLocationListenerUtils(this)
        mAMapLocationListenerUtils.setListener(object : AMapLocationListenerUtils.LocationListener {
            override fun success(mapLocation: AMapLocation) {
                LogUtils.v(mapLocation!!.address)
                LatitudeMemo = mapLocation.latitude.toString()
                LongitudeMemo = mapLocation.longitude.toString()
            }

            override fun error() {
                LogUtils.v("获取定位失败")
            }
        })
        lifecycle.addObserver(mAMapLocationListenerUtils)
    }

    //进入下一个用户
    fun jumpNext() {
        // subData sets status to 1 before calling this, so the draft is dropped here only while
        // status is still 0, as on the request code 11 path.
        if (scPlanUserInfo?.status == 0) {
            SystemConst.getInstance().deleteTempData(id)

            if (SystemConst.getInstance().getTempUser(id) == null) {
                Log.i("aaa", "null")
            } else {
                Log.i("aaa", "优质")
            }
        }

        // Finds the next member in the same village by row number. A missing row, or one without
        // an id, closes the screen; otherwise getIsSafeCheck decides whether to open it.
        val info = ScPlanUserInfoDao.getInsterce(this).nextInfo(scPlanUserInfo?.rownumber!!, 1, scPlanUserInfo?.villageId.toString())
        info?.let {
            if (it.id != null) {
                getIsSafeCheck(it.userId!!,it.id!!, it.planId!!)
            } else {
                finish()
            }
        }
                ?: finish()
    }

    /**
     * Re-encodes the image at path into path1, with quality scaled by file size. Under 100 KB the
     * quality is 100; otherwise it is 100/(KB/100+1), so 350 KB gives 100/4 = 25.
     */
    fun bitmapCom1(path: String, path1: String) {

        val bitmap: Bitmap = BitmapFactory.decodeFile(path)

        try {
            var quality = 100
            val mFile = File(path)
            val length = mFile.length()
            val fileSize = length / 1024
            if (fileSize < 100) {
                quality = 100
            } else {
                quality = (100 / (fileSize/100 + 1)).toInt()
            }


            val fos = FileOutputStream(path1)

            bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Leaves the screen, first saving an unchecked record (status 0) as a draft. A checked record
     * is left as stored.
     */
    private fun onFinish() {
        scPlanUserInfo?.let {
            if (it.status == 0) {
                saveTempData()
            }
        }
        finish()
    }

    /**
     * Only the first back-key event is handled here; repeats fall through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.repeatCount == 0) {
                onFinish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }




    /**
     * Fires on the main thread for an EditAddressBus, such as the one posted by
     * updatePhoneAddress, and reloads the record and views from the DAO.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(event: EditAddressBus){
        getData()
    }




    /**
     * Snapshots the form into a TempUserInfo keyed by id. Numeric fields are kept as trimmed text.
     * Danger items and the signature come from the in-memory record, so results from the danger
     * screen are kept too.
     */
    private fun saveTempData() {
        val tempUserInfo = TempUserInfo()

        LogUtils.v("........" + !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked)

        // With the gas-valve box ticked, the card balance is not saved.
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            tempUserInfo.yl = findViewById<EditText>(R.id.icAllowance).text.toString().trim()
        }

        if (findViewById<EditText>(R.id.bjyl).text.toString().trim().isNotEmpty()) {
            tempUserInfo.meterBalance = findViewById<EditText>(R.id.bjyl).text.toString().trim()
        }

        tempUserInfo.gasEquipRql =
            if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
        tempUserInfo.gasEquipRqrsq =
            if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        tempUserInfo.gasEquipRqbgl =
            if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        tempUserInfo.gasEquipBwrg =
            if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        tempUserInfo.gasEquipOther =
            if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0
        tempUserInfo.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).text.toString().trim()
        tempUserInfo.memo = findViewById<EditText>(R.id.memo).text.toString().trim()
        tempUserInfo.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0
        tempUserInfo.checkEducationName = if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""
        tempUserInfo.planStatus = statusArray[paramStatus]
        tempUserInfo.receptionist = findViewById<EditText>(R.id.receptionist).text.toString()
        if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) {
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

        if(images1.size>0){
            tempUserInfo.meterPhoto = images1[0]
        }
        // Joins the extra photo paths with commas, as subData does.
        if (images2.size > 0) {
            for (i in images2) {
                if (!TextUtils.isEmpty(i)) {
                    if (tempUserInfo.imgs != null && tempUserInfo.imgs!!.isNotEmpty()) {
                        tempUserInfo.imgs += ","
                    }
                    tempUserInfo.imgs += i
                }
            }
        }
        tempUserInfo.dangerContent = scPlanUserInfo!!.dangerContent
        tempUserInfo.dangerOther = scPlanUserInfo!!.dangerOther
        tempUserInfo.dangerImages1 = scPlanUserInfo!!.dangerImages1
        tempUserInfo.autograph = scPlanUserInfo!!.autograph

        SystemConst.getInstance().saveTempData(id, tempUserInfo)
    }

    /**
     * Applies a draft over what getData showed. Photos are appended to the lists already loaded,
     * and checkboxes are only ticked. The status spinner, danger text and relation are all set
     * from the draft.
     */
    private fun initData(tempUserInfo: TempUserInfo) {

        if (tempUserInfo.autograph != null && tempUserInfo.autograph!!.isNotEmpty()) {
            scPlanUserInfo!!.autograph = tempUserInfo.autograph
            showSignImage1(tempUserInfo.autograph!!)

        }

        if (!TextUtils.isEmpty(tempUserInfo.imgs)) {
            images2.addAll(tempUserInfo.imgs!!.split(","))
            refImage2()
        }

        if (tempUserInfo.meterPhoto != null) {
            images1.addAll(tempUserInfo.meterPhoto!!.split(","))
            refImage1()
        }


        if (tempUserInfo.meterType != null) {
            if (tempUserInfo.meterType == 1) {
                findViewById<LinearLayout>(R.id.errorBtn).visibility = View.GONE
                findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
        }

        if (tempUserInfo.xianGouType != null) {
            if (tempUserInfo.xianGouType == 1) {
                findViewById<CheckBox>(R.id.limit).isChecked = true
            }
        }
        if (tempUserInfo.gasMeterSecurity != null) {
            if (tempUserInfo.gasMeterSecurity == 1) {
                findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
            }
        }

        if (tempUserInfo.checkEducationName != null && !tempUserInfo.checkEducationName.isNullOrEmpty()) {
            findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
        }
        if (tempUserInfo.gasEquipRql != null) {
            if (tempUserInfo.gasEquipRql == 1) {
                findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
            }
        }
        if (tempUserInfo.gasEquipRqrsq != null) {
            if (tempUserInfo.gasEquipRqrsq == 1) {
                findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
            }
        }
        if (tempUserInfo.gasEquipRqbgl != null) {
            if (tempUserInfo.gasEquipRqbgl == 1) {
                findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
            }
        }
        if (tempUserInfo.gasEquipBwrg != null) {
            if (tempUserInfo.gasEquipBwrg == 1) {
                findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
            }
        }
        if (tempUserInfo.gasEquipOther != null) {
            if (tempUserInfo.gasEquipOther == 1) {
                findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
            }
        }
        if (tempUserInfo.gasEquipOtherValue != null) {
            findViewById<EditText>(R.id.qtText).setText(tempUserInfo.gasEquipOtherValue)
        }
        // The recheck box follows the draft only if the stored record has a recheck value.
        if (scPlanUserInfo?.isrecheck != null) {
            findViewById<CheckBox>(R.id.isrecheck).isChecked = tempUserInfo.isrecheck != null && tempUserInfo.isrecheck == 1
        }
        findViewById<EditText>(R.id.icAllowance).setText(
            if (tempUserInfo.yl == null) {
                ""
            } else tempUserInfo.yl.toString()
        )

        findViewById<EditText>(R.id.bjyl).setText(
            if (tempUserInfo.meterBalance == null) {
                ""
            } else {
                tempUserInfo.meterBalance.toString()
            }
        )
        findViewById<EditText>(R.id.lastChargePointer).text = Editable.Factory.getInstance()
            .newEditable(tempUserInfo.lastChargePointer.toString())
        findViewById<EditText>(R.id.memo).setText(
            if (tempUserInfo.memo == null) {
                ""
            } else {
                tempUserInfo.memo
            }
        )
        if (null != tempUserInfo.meterType) {
            if (tempUserInfo.meterType == 0) {
                findViewById<TextView>(R.id.meterType).text = "机表"
            } else if (tempUserInfo.meterType == 1) {
                findViewById<TextView>(R.id.meterType).text = "卡表"
            } else if (tempUserInfo.meterType == 3) {
                findViewById<TextView>(R.id.meterType).text = "物联网表"
            }
        }
        // Looks up the draft status the same way as getData: the last match wins, with a fallback
        // to position 0.
        if (tempUserInfo.planStatus != null && tempUserInfo.planStatus!!.isNotEmpty()) {
            var tempI = 0
            for ((index, value) in statusArray.withIndex()) {
                if (value == tempUserInfo.planStatus) {
                    tempI = index
                }
            }
            initSpinnerSort(tempI)
        } else {
            initSpinnerSort(0)
        }

        // The draft's danger data replaces the record's, even when the draft holds none.
        scPlanUserInfo!!.dangerContent = tempUserInfo.dangerContent
        scPlanUserInfo!!.dangerOther = tempUserInfo.dangerOther
        scPlanUserInfo!!.dangerImages1 = tempUserInfo.dangerImages1
        var dangerValue = if (tempUserInfo.dangerContent != null && tempUserInfo.dangerContent!!.isNotEmpty()) {
            var tempDangerValue = ""
            for (t in tempUserInfo.dangerContent!!.split(",")) {
                if (tempDangerValue.isNotEmpty()) {
                    tempDangerValue += ","
                }
                tempDangerValue += t.split("|")[0]
            }
            tempDangerValue
        } else {
            ""
        }
        findViewById<TextView>(R.id.dangerText).text = dangerValue + if (TextUtils.isEmpty(dangerValue)) "" else ";" + scPlanUserInfo!!.dangerOther

        findViewById<EditText>(R.id.receptionist).setText(tempUserInfo.receptionist)
        if (tempUserInfo.relationship != null) {
            if (tempUserInfo.relationship == "本人") {
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if (tempUserInfo.relationship == "租赁") {
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if (tempUserInfo.relationship == "亲属") {
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }
        }
    }



    // Asks the server whether this member was already safety-checked; if so, marks the local
    // record as checked and asks before opening the check again.
    fun getIsSafeCheck(userId: String, id: String, planId: Int) {
        ToastUtils.toastLoading(this)
        // The request sends the member id, the plan id and checkType 1.
        val map: HashMap<String, Any?> = HashMap()
        map["userID"] = userId
        map["safePlanID"] = planId
        map["checkType"] = 1
        ScApi.getApiUrl()
            .getIsSafeCheck(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(result: String) {
                    LogUtils.d(result)
                    ToastUtils.dismissTipDialog()
                    // "false" opens the member straight away. "true" marks the local row as
                    // checked with dataUpdate 1 and asks before reopening. Any other reply gives a
                    // failure toast.
                    if (result == "false") {
                        jumpActivity(id)
                    } else if (result == "true") {
                        // Loads the local copy by the id passed in, not this screen's record.
                        val scPlanUserInfo =
                            ScPlanUserInfoDao.getInsterce(this@ScTempMemberDetailActivity)
                                .load(id, 1)
                        scPlanUserInfo.status = 1
                        scPlanUserInfo.dataUpdate = 1
                        ScPlanUserInfoDao.getInsterce(this@ScTempMemberDetailActivity)
                            .edit(scPlanUserInfo, 1)
                        AlertDialog.Builder(this@ScTempMemberDetailActivity)
                            .setTitle("该户已安检，是否重复安检?")
                            .setPositiveButton(
                                "确认"
                            ) { _: DialogInterface?, _: Int -> jumpActivity(id) }
                            .setNeutralButton("取消", null)
                            .create()
                            .show()
                    } else {
                        ToastUtils.toastFail("获取数据失败")
                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                    LogUtils.d("失败")
                    ToastUtils.dismissTipDialog()
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.toastFail(errorMsg)
                    }
                }
            })
    }



    /**
     * Opens a new instance of this screen for the given record and closes the current one.
     */
    fun jumpActivity(id: String) {
        val intent = Intent(this, ScTempMemberDetailActivity::class.java)
        intent.putExtra("id", id)
        startActivity(intent)
        finish()
    }
}
