/*
 * Shows one inspection record, loaded from ScPlanUserInfoDao by the intent's "id" and checkType,
 * as an editable form, and saves the operator's changes back. onCreate loads the plan state names
 * into statusArray and then calls getData to fill the views; for a record with status 0 it then
 * replaces them with a draft that saveTempData stored when the screen was last left. The selected
 * status, held as an index in paramStatus, decides which sections are visible and which path sub()
 * takes: addUserInfo adds the record under a fresh id, while confirmDFBY followed by subData
 * copies the form into the record and edits it. Meter and environment photos go through
 * ImageSelector into images1 and images2, and the phone, address and meter-number edits call
 * SecurityCheckService on a background thread before updating the local database.
 */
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
import android.text.Editable
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.app.ActionBar
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.PopupWindow
import com.donkingliang.imageselector.utils.ImageSelector
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailHistoryActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.DimenUtils
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.ImageUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.hitomi.tilibrary.style.index.NumberIndexIndicator
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator
import com.hitomi.tilibrary.transfer.TransferConfig
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailDangerActivity
import com.pelsara.repair.service.SecurityCheckService
import com.vansz.universalimageloader.UniversalImageLoader
import android.graphics.Bitmap
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.core.util.ScMemberHelp
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.core.view.SignView
import com.orhanobut.logger.Logger
import java.io.FileInputStream
import java.io.FileNotFoundException
import com.permissionx.guolindev.PermissionX
import android.view.KeyEvent
import android.widget.RadioButton
import androidx.lifecycle.LifecycleObserver
import com.amap.api.location.AMapLocation
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.core.util.AMapLocationListenerUtils
import android.os.RemoteException
import com.dralero.smartpos.aidl.sys.AidlDeviceManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity keeps the loaded record in scPlanUserInfo and writes form values into it only when
 * saving or drafting, so the views hold the edits until then.
 */
class ScMemberDetailActivity : BasePrintActivity() {

    /**
     * Toggle flags for the member-info and gas-info sections; each click flips the flag and shows
     * or hides the section to match.
     */
    private var isShowMemberInfo = true
    private var isShowGasInfo = true
    /**
     * Record id from the intent; it is the key for the DAO load in getData and is passed to the
     * danger screen.
     */
    private var id:String? = null
    /**
     * Filled by getData. Most handlers dereference it with !!, so they rely on getData having run
     * in onCreate.
     */
    private var scPlanUserInfo : ScPlanUserInfo? = null
    /**
     * Starts at -1 and is passed as the check type to most ScPlanUserInfoDao calls here and copied
     * into saved records.
     */
    private var checkType = -1

    /**
     * Holds the relation spinner's adapter, set in initSpinnerRelation; the meter-type and status
     * spinners use local adapters of the same name instead.
     */
    var sortAdapter: ArrayAdapter<String>? = null
    /**
     * Tracks whether signView is visible; showSignView flips it together with the view.
     */
    private var isShowSign = false
    /**
     * Logged-in user from ScUserDao; its realname is stamped on photos and it is passed to the
     * save dialog.
     */
    private lateinit var scUser: ScUser

    /**
     * Request codes that let onActivityResult tell meter photos, environment photos and the danger
     * screen apart.
     */
    private var REQUEST1 = 1
    private var REQUEST2 = 2
    private var REQUEST_DANGER = 3
    /**
     * Meter photo paths. refImage1 draws them, and only the first one is stored in meterPhoto on
     * save.
     */
    var images1 = ArrayList<String>()

    /**
     * Environment photo paths. addImg allows at most 5, and on save they are joined with commas
     * into imgs.
     */
    var images2 = ArrayList<String>()

    /**
     * Full-screen image viewer used by both thumbnail strips; it is destroyed in onDestroy.
     */
    var transferee:Transferee? = null

    /**
     * Unregisters from EventBus to match the register call in onCreate, so onDownloadBus stops
     * receiving events once the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        transferee?.destroy()
    }

    /**
     * Order matters here: the layout is set first, then the user and id are read, then the
     * listeners and the meter-type and relation spinners are set up. Only after that does getData
     * run, because it selects items in those spinners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sc_member_detail_add)
        LogUtils.v("ScCycleMemberDetailActivity")
        EventBus.getDefault().register(this)
        // The !! throws when no logged-in user is stored, so the screen needs a login.
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!
        id = intent.getStringExtra("id")
        transferee = Transferee.getDefault(this)
        // The toolbar back arrow goes through onFinish, which may store a draft, rather than
        // calling finish directly.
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
        // Checking this box hides the meter-check section. sub, confirmDFBY and subData then skip
        // the meter reading and IC balance.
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
        // Clears the drawing and drops the stored signature path, so a save after clearing carries
        // no autograph.
        clean.setOnClickListener {
            sign.clear()
            scPlanUserInfo!!.autograph = null
        }
        // Closes the pad and writes the drawing to a cache file through saveSign, which also shows
        // the saved image.
        writeFinish.setOnClickListener {
            sign.visibility = View.GONE
            writeFinish.visibility = View.GONE
            writeAgain.visibility = View.VISIBLE
            clean.visibility = View.GONE
            saveSign()
        }
        // writeAgain and writeName both reopen the signature pad in the same way. The earlier
        // autograph path stays set until writeFinish saves a new file or clean drops it.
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
        // All validation and the choice of save path happen in sub, based on the selected status.
        save.setOnClickListener {
            sub()
        }
        // Error calculation: both inputs must be non-empty. The shown value is totalBuyGas minus
        // (reading + IC balance); for example, 120 bought, a reading of 100 and 15 on the card
        // give 5.0.
        errorBtn.setOnClickListener {
            if (lastChargePointer.text.length<=0){
                Toast.makeText(this, "本次表数不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (icAllowance.text.length <=0){
                Toast.makeText(this, "IC卡余量不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // The trimmed re-check maps input that is only whitespace to 0.0, since the empty
            // check above used the untrimmed length.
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
            // totalBuyGas is held as text and parsed here. A missing record or value counts as
            // 0.0.
            val totalBuyGas = if(scPlanUserInfo != null && scPlanUserInfo!!.totalBuyGas != null){
                scPlanUserInfo!!.totalBuyGas!!.toDouble()
            }else{
                0.0
            }
            errorVal.setText("${totalBuyGas - (lastChargePointerDou+icAllowanceDou)}")
        }

        // The 5-photo cap on environment photos is checked only here, before the camera opens.
        addImg.setOnClickListener {
            if (images2.size>=5){
                Toast.makeText(this, "最多添加5张照片", Toast.LENGTH_SHORT).show()
            }else{
                showPopupWindow1()
            }
        }
        // Looks up the record before this one by rownumber within the same village and check type.
        // When the DAO returns null or a row without an id, it shows the "top of list" toast.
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
        // The spinners get their adapters before getData, because getData and initData call
        // setSelection on them.
        initSpinneRmeterType()
        initSpinnerRelation()
        lastChargePointer.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        icAllowance.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // Asks for location permission. Once it is granted, initLocation fills LatitudeMemo and
        // LongitudeMemo, which are saved with the record.
        setPermissionX()
        // Plan state names stored locally. The !! throws if the DAO returns null.
        val scStates =
            ScPlanStateDao.getInsterce(this).query()!!
        // The names replace the default statusArray before getData. getData looks up the record's
        // planStatus in that list to choose the initial spinner position.
        if (scStates.size > 0) {
            val _statusArray = java.util.ArrayList<String>()
            // status names come from the locally stored plan states
            for (scState in scStates) {
                _statusArray.add("${scState.stateName}")
            }
            statusArray = _statusArray
            getData()
            // The repeat checkbox is hidden by default. It is shown only for a record whose status
            // is not 0 and whose dataUpdate is 1.
            repeat.visibility = View.GONE
            if(scPlanUserInfo!!.status!=1){

            }
            // For a status-0 record, a draft saved by saveTempData under REGISTER_USER is applied
            // over the loaded values. The draft is then deleted, so it is restored only once.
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
            // On this path getData is not called, so the form keeps its layout defaults.
            ToastUtils.toastInfo("获取安检状态失败")
        }

    }

    /**
     * Default status names. onCreate replaces them with the stored plan states, and paramStatus
     * indexes into whichever list is current. sub, subData, initSpinnerView and the status dialog
     * compare entries against the literals "正常", "隐患" and "到访不遇", so those branches apply only
     * when the stored names match exactly.
     */
    var statusArray = arrayListOf<String>(
        "正常", "隐患", "到访不遇",
        "拒绝安检入户", "未入户", "已拆除", "地址重复", "其它"
    )

    /**
     * Meter-box side sent by updateBiaohao. It starts at "左" and keeps the last choice made in
     * showEditBiao across popups.
     */
    private var editBiaoxiang = "左"

    /**
     * Printer state listener whose three callbacks take no action.
     */
    private class PrinterCallback : AidlPrinterStateChangeListener.Stub(){
        override fun onPrintFinish() {
        }

        override fun onPrintOutOfPaper() {
        }

        override fun onPrintError(error: Int) {
        }
    }

    /**
     * printDev is handed to ScMemberHelp.showScSaveDialog in sub.
     */
    private var mGpService : GpService? = null
    private var printDev : AidlPrinter? = null
    private var mPrinterIndex : Int = 0
    /**
     * Index of the selected status in statusArray. It is written by the status spinner listener,
     * initSpinnerSort and the status dialog.
     */
    private var paramStatus = 0

    /**
     * Coordinates as text, set by the location success callback. They stay empty strings until a
     * fix arrives and are copied into the record by subData and saveTempData.
     */
    private var LatitudeMemo = ""
    private var LongitudeMemo = ""

    /**
     * Key under which saveTempData stores the draft and onCreate reads and deletes it.
     */
    private val REGISTER_USER = "register_user"

    private val callback: AidlPrinterStateChangeListener = PrinterCallback()


    /**
     * Reloads the record from the DAO and pushes each field into its view. It runs from onCreate,
     * after a meter-number change and on EditAddressBus. Photo paths are merged with a duplicate
     * filter, so repeated calls do not repeat thumbnails. Checkboxes are only set to checked when
     * a field is 1 and are never unchecked here.
     */
    fun getData() {
        // The !! throws if the intent had no "id".
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!, checkType)
        if (scPlanUserInfo?.autograph != null && scPlanUserInfo!!.autograph!!.isNotEmpty())
            showSignImage1(scPlanUserInfo!!.autograph!!)
        if (!TextUtils.isEmpty(scPlanUserInfo?.imgs)) {
            // Splits the comma-joined imgs and adds only paths not already listed. For example,
            // "a,b" merged into [a] gives [a, b].
            images2.addAll(scPlanUserInfo!!.imgs!!.split(",").filter { it !in images2 })
            refImage2()
        }
        if (scPlanUserInfo?.meterPhoto != null) {
            images1.addAll(scPlanUserInfo!!.meterPhoto!!.split(",").filter { it !in images1 })
            refImage1()
        }
        // meterType 1 shows errorBtn1 in place of errorBtn. Any other value, or null, shows
        // errorBtn.
        if (scPlanUserInfo?.meterType != null) {
            if (scPlanUserInfo?.meterType == 1) {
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
        if (scPlanUserInfo?.xianGouType != null) {
            if (scPlanUserInfo?.xianGouType == 1) findViewById<CheckBox>(R.id.limit).isChecked = true
        }
        if (scPlanUserInfo?.gasMeterSecurity != null) {
            if (scPlanUserInfo?.gasMeterSecurity == 1) findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.checkEducationName != null) {
            if (scPlanUserInfo?.checkEducationName.toString().isNotEmpty()) findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
        }
        findViewById<TextView>(R.id.userId).text = scPlanUserInfo?.userId
        findViewById<EditText>(R.id.userName).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.userName != null) scPlanUserInfo?.userName.toString() else "")
        // The receptionist field gets the user name for now; it is overwritten further down with
        // the stored receptionist value.
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.userName)
        findViewById<EditText>(R.id.address).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.ajaddress != null) scPlanUserInfo?.ajaddress.toString() else "")
        if (scPlanUserInfo?.gasEquipRql != null) {
            if (scPlanUserInfo?.gasEquipRql == 1) findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipRqrsq != null) {
            if (scPlanUserInfo?.gasEquipRqrsq == 1) findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipRqbgl != null) {
            if (scPlanUserInfo?.gasEquipRqbgl == 1) findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipBwrg != null) {
            if (scPlanUserInfo?.gasEquipBwrg == 1) findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipOther != null) {
            if (scPlanUserInfo?.gasEquipOther == 1) findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipOtherValue != null) {
            findViewById<EditText>(R.id.qtText).setText(scPlanUserInfo?.gasEquipOtherValue)
        }
        // reexamination is shown for the "隐患" and "到访不遇" statuses. initSpinnerSort, called below,
        // recomputes the same visibility from paramStatus.
        if (scPlanUserInfo?.planStatus != null) {
            if (scPlanUserInfo?.planStatus == "隐患") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }
        if (scPlanUserInfo?.planStatus != null) {
            if (scPlanUserInfo?.planStatus == "到访不遇") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }
        if (scPlanUserInfo?.isrecheck != null) {
            findViewById<CheckBox>(R.id.isrecheck).isChecked = scPlanUserInfo?.isrecheck == 1
        }
        if (scPlanUserInfo?.isRepeat != null) {
            findViewById<CheckBox>(R.id.repeat).isChecked = scPlanUserInfo?.isRepeat == 1
        }
        findViewById<EditText>(R.id.phone).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.mobilePhone != null) scPlanUserInfo?.mobilePhone.toString() else "")
        findViewById<TextView>(R.id.lastChangeMeterDate).text = scPlanUserInfo?.lastChangeMeterDate
        findViewById<TextView>(R.id.lastChargeDate).text = scPlanUserInfo?.lastChargeDate
        findViewById<EditText>(R.id.meterNumber).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.meterNumber != null) scPlanUserInfo?.meterNumber.toString() else "")
        findViewById<EditText>(R.id.icAllowance).setText(if (scPlanUserInfo?.yl != null) scPlanUserInfo?.yl.toString() else "")
        findViewById<EditText>(R.id.bjyl).setText(if (scPlanUserInfo?.meterBalance != null) scPlanUserInfo?.meterBalance.toString() else "")
        // lastNum always shows the stored reading as the previous value. The editable reading
        // field is prefilled only for submitted records, where status is 1.
        findViewById<TextView>(R.id.lastNum).text = if (scPlanUserInfo?.lastChargePointer != null) scPlanUserInfo?.lastChargePointer else ""
        if (scPlanUserInfo?.status == 1)
            findViewById<EditText>(R.id.lastChargePointer).text = Editable.Factory.getInstance().newEditable(scPlanUserInfo?.lastChargePointer.toString())
        findViewById<EditText>(R.id.memo).setText(if (scPlanUserInfo?.memo == null) "" else scPlanUserInfo?.memo)
        // Maps stored codes to spinner positions: 0 to 0, 1 to 1, 3 to 2. These positions agree
        // with the label-to-code mapping in initSpinneRmeterType only if the meterType array lists
        // 机表, 卡表, 物联网表 in that order.
        if (scPlanUserInfo?.meterType != null) when (scPlanUserInfo?.meterType) {
            0 -> {
                findViewById<Spinner>(R.id.meterType).setSelection(0)
            }
            3 -> findViewById<Spinner>(R.id.meterType).setSelection(2)

            1 -> {
                findViewById<Spinner>(R.id.meterType).setSelection(1)
            }
        }
        findViewById<EditText>(R.id.biaomodel).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.biaomodel == null) "" else scPlanUserInfo?.biaomodel)
        findViewById<TextView>(R.id.biaoxiang).text = scPlanUserInfo?.biaoxiang
        findViewById<EditText>(R.id.factoryName).text = Editable.Factory.getInstance().newEditable(if (scPlanUserInfo?.factoryName == null) "" else scPlanUserInfo?.factoryName)
        findViewById<TextView>(R.id.songQiDate).text = scPlanUserInfo?.songQiDate
        findViewById<TextView>(R.id.lastSafeDate).text = scPlanUserInfo?.lastSafeDate
        // A card meter (code 1) shows totalBuyGas. Codes 0 and 3 show the last reading in the same
        // view. A null or other code leaves the view unchanged.
        when (scPlanUserInfo?.meterType) {
            1 -> findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.totalBuyGas

            0 -> findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.lastChargePointer
            3 -> findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.lastChargePointer
        }
        findViewById<TextView>(R.id.accountBalance).text = if (scPlanUserInfo?.accountBalance == null) "" else scPlanUserInfo?.accountBalance.toString()
        // Finds the position of planStatus in statusArray; the last match wins. An empty or
        // unknown status falls back to position 0.
        if (scPlanUserInfo?.planStatus != null && scPlanUserInfo!!.planStatus!!.isNotEmpty()) {
            var index = 0
            statusArray.forEachIndexed { i, s ->
                if (s == scPlanUserInfo?.planStatus)
                    index = i
            }
            initSpinnerSort(index)
        } else initSpinnerSort(0)

        // Entries are comma separated; only the part before "|" of each entry is shown
        val statusContent = if (scPlanUserInfo!!.dangerContent == null) {
            ""
        } else if (scPlanUserInfo!!.dangerContent!!.isNotEmpty()) {
            // Example: "A|1,B|2" splits into two entries and yields "A,B".
            val dangerSelect = scPlanUserInfo!!.dangerContent!!.split(",")
            var str = ""
            dangerSelect.forEach {
                val i = it.split("|")
                if (str.isNotEmpty()) str += ","
                str += i[0]
            }
            str
        } else ""

        // The ";" and dangerOther are appended only when some danger entry exists. For example,
        // "A,B" with dangerOther "pipe" shows "A,B;pipe".
        findViewById<TextView>(R.id.dangerText).text = "$statusContent${if (TextUtils.isEmpty(statusContent)) "" else ";${scPlanUserInfo!!.dangerOther}"}"
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.receptionist)
        if (scPlanUserInfo?.relationship != null) {
            // Maps the stored relationship text to the fixed positions of the relation list built
            // in initSpinnerRelation. Any other text leaves the spinner as it was.
            if (scPlanUserInfo?.relationship == "本人") findViewById<Spinner>(R.id.relation).setSelection(0)
            if (scPlanUserInfo?.relationship == "租赁") findViewById<Spinner>(R.id.relation).setSelection(1)
            if (scPlanUserInfo?.relationship == "亲属") findViewById<Spinner>(R.id.relation).setSelection(2)
        }
    }

    /**
     * Fills the meter-type spinner from the meterType resource array. Each selection writes the
     * matching code straight into the record: 机表 is 0, 卡表 is 1, 物联网表 is 3. Other labels leave
     * meterType unchanged.
     */
    fun initSpinneRmeterType(){
        val sortAdapter = ArrayAdapter.createFromResource(this, R.array.meterType, R.layout.list_item_string)
        findViewById<Spinner>(R.id.meterType).adapter = sortAdapter
        findViewById<Spinner>(R.id.meterType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, id: Long) {
                val parms = (parent as Spinner).getItemAtPosition(pos).toString()
                when (parms) {
                    "机表" -> scPlanUserInfo?.meterType = 0
                    "卡表" -> scPlanUserInfo?.meterType = 1
                    "物联网表" -> scPlanUserInfo?.meterType = 3
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                ScMemberDetailActivity@ LogUtils.v(".....onNothingSelected")
            }
        }
    }

    /**
     * Relation spinner with three fixed entries. Its listener only logs, because confirmDFBY and
     * saveTempData read the selected position when saving.
     */
    fun initSpinnerRelation(){
        sortAdapter = ArrayAdapter(this, R.layout.list_item_string, arrayListOf("本人","租赁","亲属"))
        findViewById<Spinner>(R.id.relation).adapter = this.sortAdapter
        findViewById<Spinner>(R.id.relation).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LogUtils.v("....relation:$pos")
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        }
    }


    /**
     * Rebuilds the status spinner from the current statusArray and selects index. paramStatus is
     * set directly as well, so initSpinnerView reads the right status without waiting for the
     * listener to fire.
     */
    fun initSpinnerSort(index:Int){
        val sortAdapter = ArrayAdapter(this, R.layout.list_item_string, statusArray)
        findViewById<Spinner>(R.id.status).adapter = sortAdapter
        findViewById<Spinner>(R.id.status).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LogUtils.v("....当前状态:$pos")
                paramStatus = pos
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                ScMemberDetailActivity@ LogUtils.v(".....onNothingSelected")
            }
        }
        findViewById<Spinner>(R.id.status).setSelection(index)
        paramStatus = index
        initSpinnerView()
    }

    /**
     * Hides both optional sections, then shows reexamination and dangerVal for "隐患", or
     * reexamination alone for "到访不遇". Any other status leaves both hidden.
     */
    private fun initSpinnerView(){
        findViewById<LinearLayout>(R.id.reexamination).visibility =  View.GONE
        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
        if(statusArray[paramStatus] == "隐患"){
            findViewById<LinearLayout>(R.id.reexamination).visibility =  View.VISIBLE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
        }else if(statusArray[paramStatus] == "到访不遇"){
            findViewById<LinearLayout>(R.id.reexamination).visibility =  View.VISIBLE
        }
    }


    /**
     * Small popup menu, 160 by 150 dp, anchored under the more button. It offers history, a
     * phone/address edit and a meter-number edit. Each entry dismisses the popup before acting.
     */
    fun showMore(){
        val contentView: View = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_detail, null)
        val popupWindow = PopupWindow(contentView, DimenUtils.dp2px(this, 160f).toInt(), DimenUtils.dp2px(this, 150f).toInt(), true)
        popupWindow.isOutsideTouchable = true
        // Closes the menu once its content loses focus, in addition to outside touches.
        popupWindow.contentView.setOnFocusChangeListener { _, hasFocus ->
            if (false == hasFocus) {
                popupWindow.dismiss()
            }
        }
        // Opens the history screen for this user, passing userId, planId, address and userName.
        // The !! throws if no record was loaded.
        popupWindow.contentView.findViewById<View>(R.id.history).setOnClickListener {
            popupWindow.dismiss()
            val intent = Intent(this, ScCycleMemberDetailHistoryActivity::class.java)
            intent.putExtra("userId",scPlanUserInfo!!.userId)
            intent.putExtra("planid",scPlanUserInfo!!.planId)
            intent.putExtra("address",scPlanUserInfo!!.address)
            intent.putExtra("name",scPlanUserInfo!!.userName)
            startActivity(intent)
        }
        popupWindow.contentView.findViewById<View>(R.id.edit).setOnClickListener {
            popupWindow.dismiss()
            showEdit()
        }
        popupWindow.contentView.findViewById<View>(R.id.editBiaohao).setOnClickListener {
            popupWindow.dismiss()
            showEditBiao()
        }
        popupWindow.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0)
    }

    /**
     * Full-screen popup prefilled with the record's mobilePhone and ajaddress. OK validates the
     * address and hands both values to updatePhoneAddress, which dismisses the popup only on
     * success.
     */
    fun showEdit(){
        val contentView: View = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_user, null)
        val popupWindow = PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,true)
        popupWindow.contentView.findViewById<View>(R.id.title_back_id).setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.contentView.findViewById<View>(R.id.cancel).setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            val s = popupWindow.contentView.findViewById<EditText>(R.id.phone).text.toString()
            val s1 = popupWindow.contentView.findViewById<EditText>(R.id.address).text.toString()
            // a non-empty address must consist of four parts separated by '-'
            if(s1.length >0 && s1.split("-").size != 4){
                Toast.makeText(this,"地址格式错误", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // An empty address passes the check above and is sent as is. updatePhoneAddress then
            // rejects only an empty phone.
            updatePhoneAddress(s,s1,popupWindow)
        }
        val mc_phone = popupWindow.contentView.findViewById<EditText>(R.id.phone)
        mc_phone.setText(scPlanUserInfo?.mobilePhone)

        val mc_address = popupWindow.contentView.findViewById<EditText>(R.id.address)
        mc_address.setText(scPlanUserInfo?.ajaddress)
        popupWindow.showAtLocation(contentView, Gravity.TOP, 0, 0)
    }

    /**
     * Full-screen popup for a new meter number and meter-box side. The two checkboxes only set
     * editBiaoxiang, so if neither is touched the previous or default side is sent.
     */
    fun showEditBiao(){
        val contentView: View = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_biao, null)
        val popupWindow = PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,true)
        popupWindow.contentView.findViewById<View>(R.id.title_back_id).setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.contentView.findViewById<View>(R.id.cancel).setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.contentView.findViewById<View>(R.id.checkbox1).setOnClickListener {
            editBiaoxiang = "左"
        }
        popupWindow.contentView.findViewById<View>(R.id.checkbox2).setOnClickListener {
            editBiaoxiang = "右"
        }
        popupWindow.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            val s = popupWindow.contentView.findViewById<EditText>(R.id.meterNum).text.toString()
            updateBiaohao( s ,popupWindow)
        }
        popupWindow.showAtLocation(contentView, Gravity.TOP, 0, 0)
    }

    /**
     * Camera-only capture for the meter photo. The result arrives in onActivityResult under
     * REQUEST1.
     */
    private fun showPopupWindow() {
        ImageSelector.builder().onlyTakePhoto(true).start(this, REQUEST1)
    }


    /**
     * The branches are chosen by request code and data being non-null; resultCode is not checked.
     * For photos, each path is stamped by ImageUtils.convert with two text lines, user name plus
     * address and date-time plus inspector name. The returned path is added to the list only when
     * it is non-empty. The original file is deleted only when MeterReaderUtils.PHONE_TYPE is
     * PHONE_STATE_1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST1 && data != null) {

            // The !! throws when the selector returns data without its result list.
            val paths = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)!!
            for (path in paths) {

                LogUtils.v("......path:" + path)
                val lists = ArrayList<String>()
                lists.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                lists.add(DateUtil.getDateTime()+  "  " + scUser.realname)
                var mPath = ImageUtils.convert(this@ScMemberDetailActivity,path,lists)
                if(!TextUtils.isEmpty(mPath)){
                    images1.add(mPath)
                    if(MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1){
                        FileUtils.deleteFile(path)
                    }
                }
            }

            refImage1()
        }
        // Same flow as the meter photos, but into images2 and refreshed with refImage2.
        if (requestCode == REQUEST2 && data != null) {

            val paths = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)!!
            for (path in paths) {

                val lists = ArrayList<String>()
                lists.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                lists.add(DateUtil.getDateTime()+  "  " + scUser.realname)
                var mPath = ImageUtils.convert(this@ScMemberDetailActivity,path,lists)
                if(!TextUtils.isEmpty(mPath)) {
                    images2.add(mPath)

                    if(MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1){
                        FileUtils.deleteFile(path)
                    }
                }
            }

            refImage2()
        }
        // Result from the danger screen. Inside this branch the local images1 shadows the field:
        // it holds the danger photos, which are joined into dangerImages1, and the meter-photo
        // list is left untouched.
        if (requestCode == REQUEST_DANGER && data != null) {
            var dangerContent = data.getStringExtra("danger_content")
            var dangerOther = data.getStringExtra("danger_other")
            var images1 = data.getStringArrayListExtra("danger_images1")

            // keep the part before '|' of each comma-separated entry
            var dangerText = ""
            if(dangerContent != null && dangerContent.length > 0){
                for (content in dangerContent.split(",")){
                    if(dangerText.length > 0){
                        dangerText += ","
                    }
                    dangerText += content.split("|")[0]
                }
            }
            // The raw dangerContent, including the parts after "|", is kept on the record so that
            // saves and drafts carry it. Only the display text is shortened.
            scPlanUserInfo!!.dangerContent = dangerContent
            scPlanUserInfo!!.dangerOther = dangerOther
            findViewById<TextView>(R.id.dangerText).text = "" + dangerText + (if(TextUtils.isEmpty(dangerText))"" else ";"+scPlanUserInfo!!.dangerOther)
            // When the danger screen returns no photos, dangerImages1 keeps its previous value.
            // Otherwise the paths are joined with commas, for example [x, y] becomes "x,y".
            if(images1 != null && images1!!.size > 0){
                var images = ""
                for (url in images1){
                    if(images.length > 0){
                        images += ","
                    }
                    images += url
                }
                scPlanUserInfo!!.dangerImages1 = images
            }

        }

    }

    /**
     * 选择状态
     */
    private fun showPopupWindowStatus() {
        // Dialog listing statusArray. Choosing "隐患" while meter checking is on requires a reading
        // and an IC balance; if either is missing, the choice is dropped and the status stays
        // unchanged. Otherwise it opens the danger screen and shows both sections. Every accepted
        // choice updates the spinner and paramStatus.
        var builder = AlertDialog.Builder(this);
        builder.setItems(statusArray.toTypedArray(),
            DialogInterface.OnClickListener { dialog, which ->
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE;
                findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE;
                if(statusArray[which]=="隐患"){
                    if(!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked){
                        val lastChargePointer_temp = findViewById<EditText>(R.id.lastChargePointer).text
                        if(lastChargePointer_temp.toString().trim().length<=0){
                            Toast.makeText(baseContext,"本次表数不允许为空",Toast.LENGTH_SHORT).show()
                            return@OnClickListener
                        }
                        val icAllowance_temp = findViewById<EditText>(R.id.icAllowance).text
                        if(icAllowance_temp.toString().trim().length<=0){
                            Toast.makeText(baseContext,"IC卡余量不允许为空",Toast.LENGTH_SHORT).show()
                            return@OnClickListener
                        }
                    }
                    val intent = Intent(this@ScMemberDetailActivity, ScCycleMemberDetailDangerActivity::class.java)
                    intent.putExtra("id", this.id)
                    // The danger screen's answer is handled by the REQUEST_DANGER branch of
                    // onActivityResult, which fills dangerContent and dangerOther.
                    startActivityForResult(intent, REQUEST_DANGER);
                    findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE;
                    findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE;
                }
                if(statusArray[which]=="到访不遇"){
                    findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE;
                }
                // The spinner listener would also set paramStatus, but only later. Assigning it
                // here makes sub see the new status at once. The section visibility is handled
                // above, because the listener does not call initSpinnerView.
                findViewById<Spinner>(R.id.status).setSelection(which)
                paramStatus = which;
            })
        builder.create().show();
    }

    /**
     * 获取图片样式1
     */
    private fun showPopupWindow1() {
        ImageSelector.builder()
            .onlyTakePhoto(true)
            .start(this, REQUEST2);
    }

    /**
     * 刷新图片 样式1
     */
    fun refImage1() {
        // Rebuilds the meter-photo strip from images1. The camera button is hidden while any photo
        // is listed and shown again once the list is empty, so another photo is taken only after
        // removing the current one.
        findViewById<LinearLayout>(R.id.imgs).removeAllViews()
        if(images1!=null && images1.size>0) {
            findViewById<LinearLayout>(R.id.camera).visibility = View.GONE
            images1.forEachIndexed() { index, it ->
                val view = LayoutInflater.from(this@ScMemberDetailActivity).inflate(R.layout.item_img, null)
                // Decodes each file at full size on every refresh.
                view.findViewById<ImageView>(R.id.img).setImageBitmap(BitmapFactory.decodeFile(it))
                view.findViewById<ImageView>(R.id.img).setOnClickListener { v: View? ->
                    val config: TransferConfig = TransferConfig.build().setNowThumbnailIndex(index)
                        .setSourceUrlList(images1.map { "file://$it" } )
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(UniversalImageLoader.with(applicationContext))
                        .create()
                    transferee!!.apply(config).show()
                }
                // Removes by value, then redraws the whole strip so that the indices captured by
                // the click handlers stay correct.
                view.findViewById<LinearLayout>(R.id.remove).setOnClickListener { v: View? ->
                    images1.remove(it);
                    refImage1();
                }
                findViewById<LinearLayout>(R.id.imgs).addView(view)
            }
        }else{
            findViewById<LinearLayout>(R.id.camera).visibility = View.VISIBLE
        }
    }

    /**
     * 刷新图片 样式2
     */
    fun refImage2() {
        // Same rebuild for environment photos, without the camera toggle. The 5-photo limit is
        // enforced by the addImg handler.
        findViewById<LinearLayout>(R.id.imgView).removeAllViews()
        if(images2!=null && images2.size>0) {
            images2.forEachIndexed() { index, it ->
                val view = LayoutInflater.from(this@ScMemberDetailActivity).inflate(R.layout.item_img, null)
                view.findViewById<ImageView>(R.id.img).setImageBitmap(BitmapFactory.decodeFile(it))
                view.findViewById<ImageView>(R.id.img).setOnClickListener { v: View? ->
                    val config: TransferConfig = TransferConfig.build().setNowThumbnailIndex(index)
                        .setSourceUrlList(images2.map { "file://$it" } )
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(UniversalImageLoader.with(applicationContext))
                        .create()
                    transferee!!.apply(config).show()
                }
                view.findViewById<LinearLayout>(R.id.remove).setOnClickListener { v: View? ->
                    images2.remove(it);
                    refImage2();
                }
                findViewById<LinearLayout>(R.id.imgView).addView(view)
            }
        }
    }

    /**
     * 修改手机号
     */
    fun updatePhone(){
        if(findViewById<EditText>(R.id.phone).text.length<=0){
            Toast.makeText(this,"手机号不允许为空",Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread{
            var result = SecurityCheckService.updateUserPhone(this@ScMemberDetailActivity,scPlanUserInfo!!.userId!!,findViewById<EditText>(R.id.phone).text.toString())
            ScPlanUserInfoDao.getInsterce(this@ScMemberDetailActivity).updatePhone(scPlanUserInfo!!.userId!!,findViewById<EditText>(R.id.phone).text.toString(),checkType)
            this.runOnUiThread( Runnable {
                dialog?.hideLoading()
                // Any result other than the string "true" counts as a failure.
                if(!result.equals("true")){
                    Toast.makeText(this@ScMemberDetailActivity,"修改失败",Toast.LENGTH_SHORT).show()
                }else{
                    scPlanUserInfo!!.mobilePhone = findViewById<EditText>(R.id.phone).text.toString()
                    Toast.makeText(this@ScMemberDetailActivity,"修改成功",Toast.LENGTH_SHORT).show()
                }
            })
        }.start()
    }

    /**
     * 修改表号
     */
    fun updateBiaohao(meterNum :String,pop:PopupWindow) {
        // A meter number shorter than 2 characters is rejected before any network call.
        if (meterNum.length < 2) {
            Toast.makeText(this@ScMemberDetailActivity, "燃气表号错误", Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread {
            // Sends the new number, the chosen side in editBiaoxiang and the userId. On "true" the
            // popup closes and updateBiaohaoLocation updates the local row. Any other result is
            // shown in the failure toast.
            val result = SecurityCheckService.updateBiaoxiang(this@ScMemberDetailActivity,meterNum,editBiaoxiang,scPlanUserInfo!!.userId!!)
            this.runOnUiThread(Runnable {
                dialog?.hideLoading()
                if (result == "true") {
                    Toast.makeText(this@ScMemberDetailActivity, "修改成功", Toast.LENGTH_SHORT).show()
                    pop.dismiss()
                    updateBiaohaoLocation(meterNum)
                } else {
                    Toast.makeText(this@ScMemberDetailActivity, "修改失败:$result", Toast.LENGTH_SHORT).show()
                }
            })
        }.start()
    }

    /**
     * 更新本地表号和表箱位置
     */
    fun updateBiaohaoLocation(meterNum :String) {
        ScPlanUserInfoDao.getInsterce(this@ScMemberDetailActivity).updateBiaoXiang(scPlanUserInfo!!.id!!,meterNum,editBiaoxiang)
        getData()
    }

    /**
     * 修改手机号和地址
     */
    fun updatePhoneAddress(_phone :String,address :String,pop:PopupWindow){
        if(_phone.length<=0){
            Toast.makeText(this,"手机号不允许为空",Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread{
            var result = SecurityCheckService.updateUserInfo(this@ScMemberDetailActivity,scPlanUserInfo!!.userId!!,_phone,address)
            if(result=="true") {
                scPlanUserInfo!!.ajaddress=address
                scPlanUserInfo!!.address=address
                scPlanUserInfo!!.mobilePhone=_phone
                ScPlanUserInfoDao.getInsterce(this@ScMemberDetailActivity).updatePhone(scPlanUserInfo!!.userId!!,_phone,checkType)
                ScPlanUserInfoDao.getInsterce(this@ScMemberDetailActivity).updateAddress(scPlanUserInfo!!.userId!!,address,checkType)
            }
            this.runOnUiThread( Runnable {
                dialog?.hideLoading()
                if(result=="true") {
                    Toast.makeText(this@ScMemberDetailActivity, "修改成功", Toast.LENGTH_SHORT).show()
                    pop.dismiss()
                    findViewById<TextView>(R.id.phone).text=_phone
                    findViewById<TextView>(R.id.phone_b).text=_phone
                    findViewById<EditText>(R.id.address).setText(address)
                }else{
                    Toast.makeText(this@ScMemberDetailActivity,"修改失败:"+result,Toast.LENGTH_SHORT).show()
                }
            })
        }.start()
    }

    /**
     * Completion handler for a phone/address change. On "true" it updates the phone field, closes
     * the popup and posts EditAddressBus; this activity's onDownloadBus receives it and reloads
     * through getData.
     */
    private fun onPhoneAddressUpdated(value: String, phone: String, pop: PopupWindow) {
        getDialog()?.hideLoading()
        if (value == "true") {
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.phone).setText(phone)
            pop.dismiss()
            EventBus.getDefault().post(EditAddressBus())
        } else {
            Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show()

        }
    }
    /**
     * 保存签名到本地并显示
     */
    fun saveSign() {
        val cacheDir = this.getCacheDir().toString() + "/" +
                StringUtil.uuid() + ".png";
        findViewById<SignView>(R.id.sign).save(cacheDir)
        scPlanUserInfo!!.autograph = cacheDir
        showSignImage(cacheDir)

    }

    /**
     * 显示本地图片
     *
     * @param file
     */
    fun showSignImage(file: String) {
        findViewById<ImageView>(R.id.signImage).setImageBitmap(getLoacalBitmap(file))
        findViewById<ImageView>(R.id.signImage).pivotX = (findViewById<ImageView>(R.id.signImage).getWidth() / 2).toFloat()
        findViewById<ImageView>(R.id.signImage).pivotY = (findViewById<ImageView>(R.id.signImage).getHeight() / 2).toFloat()
        findViewById<ImageView>(R.id.signImage).rotation = -90f
    }

    /**
     * 显示本地图片
     *
     * @param file
     */
    fun showSignImage1(file: String) {
        findViewById<ImageView>(R.id.signImage).setImageBitmap(BitmapFactory.decodeFile(file));
        findViewById<ImageView>(R.id.signImage).rotation = -90f

    }

    /**
     * Returns the decoded bitmap, or null when the file does not exist.
     */
    fun getLoacalBitmap(url: String): Bitmap? {
        try {
            val fis = FileInputStream(url) //加载本地文件

            return BitmapFactory.decodeStream(fis)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }
    }


    /**
     * Validates the form for the selected status and then picks a save path. "到访不遇" needs at least
     * one environment photo. "正常" and "隐患" need a reading above 0 and an IC balance of at least 0,
     * unless meter checking is off. "到访不遇" and "隐患" save through confirmDFBY plus subData. "正常"
     * and every other status go through addUserInfo.
     */
    fun sub() {

        if (statusArray[paramStatus] == "到访不遇") {
            if (images2.size <= 0) {
                Toast.makeText(this, "必须上传照片", Toast.LENGTH_SHORT).show()
                return
            }
        }else {
            if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            if (statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患") {
                if (findViewById<EditText>(R.id.lastChargePointer).text.trim().isEmpty()) {
                    Toast.makeText(this, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                    return
                }
                // Text that cannot be parsed counts as 0, so "0" is rejected just like an empty
                // reading.
                if ((findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDoubleOrNull() ?: 0.0) <= 0) {
                    Toast.makeText(this, "本次表数必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.icAllowance).text.trim().isEmpty()) {
                    Toast.makeText(this, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                    return
                }
                // Only negative balances are rejected; 0 passes.
                if (findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()<0) {
                    Toast.makeText(this, "IC卡余量必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }
        }
        // The save steps are passed as the trailing lambda to ScMemberHelp.showScSaveDialog,
        // together with a variant number, a title, the record, the user and printDev.
        if (statusArray[paramStatus] == "到访不遇") {
            ScMemberHelp().showScSaveDialog(
                this, 1, "“到访不遇”通知单", scPlanUserInfo!!,scUser,
                printDev) {
                    confirmDFBY()
                    subData()
                }

        }else if(statusArray[paramStatus] == "正常"){
            ScMemberHelp().showScSaveDialog(
                this, 0, "安检情况”通知单", scPlanUserInfo!!,scUser,
                printDev) {
                addUserInfo()
            }
        }else if(statusArray[paramStatus] == "隐患"){
            // && binds tighter than ||, so the print dialog is used when either dangerContent or
            // dangerOther is non-empty. With neither, a plain confirm dialog leads to the same
            // save.
            if(scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.length > 0||scPlanUserInfo!!.dangerOther!=null&&scPlanUserInfo!!.dangerOther!!.length>0){
                ScMemberHelp().showScSaveDialog(
                this, 2, "“隐患整改通知书”", scPlanUserInfo!!,scUser,
                printDev) {
                    confirmDFBY()
                    subData()
                }
            }else {
                AlertDialog.Builder(this)
                    .setTitle("是否需要保存?")
                    .setPositiveButton("确认") { dialog, which ->
                        confirmDFBY()
                        subData()
                    }
                    .setNeutralButton("取消", null).create().show()
            }
        }else{
            AlertDialog.Builder(this)
                .setTitle("是否需要保存?")
                .setPositiveButton("确认") { dialog, which ->
                    addUserInfo()
                }
                .setNeutralButton("取消", null).create().show()

        }
    }

    /**
     * Needs a name, a four-part address and a phone; the message for a missing field is that
     * field's hint. Unlike the confirmDFBY/subData path, it copies only the identity and meter
     * fields into the record. It then adds the record under a new id and closes the screen.
     */
    fun addUserInfo() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.userName).text.trim().toString())) {
            ToastUtils.toastInfo(findViewById<EditText>(R.id.userName).hint.toString())
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.address).text.trim().toString())) {
            ToastUtils.toastInfo(findViewById<EditText>(R.id.address).hint.toString())
            return
        }
        // Example: "A-B-C-D" splits into 4 parts and passes; "A-B-C" gives 3 parts and is
        // rejected.
        if (findViewById<EditText>(R.id.address).text.trim().toString().split("-").size != 4) {
            ToastUtils.toastInfo("地址格式错误!")
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.phone).text.trim().toString())) {
            ToastUtils.toastInfo(findViewById<EditText>(R.id.phone).hint.toString())
            return
        }

        scPlanUserInfo!!.checkType = checkType
        scPlanUserInfo!!.userName = findViewById<EditText>(R.id.userName).text.trim().toString()
        scPlanUserInfo!!.address = findViewById<EditText>(R.id.address).text.trim().toString()
        scPlanUserInfo!!.address = findViewById<EditText>(R.id.address).text.trim().toString()
        scPlanUserInfo!!.mobilePhone = findViewById<EditText>(R.id.phone).text.trim().toString()
        scPlanUserInfo!!.meterNumber = findViewById<EditText>(R.id.meterNumber).text.trim().toString()
        // Labels the mapping does not know fall back to code 0.
        var class_type = when(findViewById<Spinner>(R.id.meterType).selectedItem.toString()){
            "机表" ->0
            "卡表"->1
            "物联网表"->3
            else->0
        }
        scPlanUserInfo!!.meterType = class_type
        scPlanUserInfo!!.biaomodel = findViewById<EditText>(R.id.biaomodel).text.trim().toString()

        scPlanUserInfo!!.biaoxiang = findViewById<TextView>(R.id.biaoxiang).text.trim().toString()
        scPlanUserInfo!!.factoryName = findViewById<EditText>(R.id.factoryName).text.trim().toString()
        Logger.i(scPlanUserInfo.toString())
        // The record gets a fresh uuid before DAO.add, so the add does not reuse the loaded
        // record's id.
        scPlanUserInfo!!.id = StringUtil.uuid()
        ScPlanUserInfoDao.getInsterce(this).add(scPlanUserInfo!!, checkType)
        finish()

    }

    /**
     * Copies the inspection fields from the views into the in-memory record without writing to the
     * database. subData, which always follows it here, does the write. The IC balance is copied
     * only while meter checking is on, and an empty field becomes 0.0.
     */
    fun confirmDFBY() {
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked()) {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.icAllowance).getText())) {
                scPlanUserInfo!!.yl = 0.0
            } else {
                scPlanUserInfo!!.yl = findViewById<EditText>(R.id.icAllowance).getText().toString().trim().toDouble()
            }
        }
        // An empty bjyl field leaves meterBalance at its previous value.
        if (findViewById<EditText>(R.id.bjyl).getText().toString().trim().length > 0) scPlanUserInfo!!.meterBalance = findViewById<EditText>(R.id.bjyl).getText().toString().trim().toDouble()
        scPlanUserInfo!!.gasEquipRql = if ((findViewById<CheckBox>(R.id.rqzCheckBox).isChecked)) 1 else 0
        scPlanUserInfo!!.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipOther = if ((findViewById<CheckBox>(R.id.qtCheckBox).isChecked)) 1 else 0
        scPlanUserInfo!!.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).getText().toString().trim()
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).getText().toString().trim()
        scPlanUserInfo!!.isrecheck = if ((findViewById<CheckBox>(R.id.isrecheck).isChecked)) 1 else 0
        //是否有有效的燃气使用证书
        scPlanUserInfo!!.checkEducationName = if ((findViewById<CheckBox>(R.id.checkEducationName).isChecked)) "燃气使用证书" else ""
        // 用户现状
        scPlanUserInfo!!.planStatus = statusArray[paramStatus]
        scPlanUserInfo!!.receptionist = findViewById<EditText>(R.id.receptionist).getText().toString()

        // The positions match the fixed "本人", "租赁", "亲属" list from initSpinnerRelation. Any other
        // position leaves relationship unchanged.
        if (findViewById<Spinner>(R.id.relation).getSelectedItemPosition() == 0) {
            scPlanUserInfo!!.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).getSelectedItemPosition() == 1) {
            scPlanUserInfo!!.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).getSelectedItemPosition() == 2) {
            scPlanUserInfo!!.relationship = "亲属"
        }
    }

    /**
     * Finishes a save. merit, which is reading plus IC balance minus totalBuyGas, decides whether
     * the record is flagged. wcz stores the opposite difference truncated to an Int. For example,
     * 200 bought with a reading of 150 and 30 on the card gives merit -20 and wcz 20. The record
     * is then marked status 1 and written with edit.
     */
    fun subData() {

        var merit = 0.0

        //正常用户
        if (scPlanUserInfo?.planStatus != "到访不遇") {
            if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked()) {
                if (statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患") {
                    // Parsing relies on sub having already rejected empty input for these
                    // statuses.
                    val a = findViewById<EditText>(R.id.lastChargePointer).getText().toString().trim().toDouble()
                    val b = findViewById<EditText>(R.id.icAllowance).getText().toString().trim().toDouble()
                    val totalBuyGas = scPlanUserInfo?.totalBuyGas?.toDouble() ?: 0.0
                    val c = a + b - totalBuyGas
                    merit = c
                }
            }
        }

        // Runs for any status as long as meter checking is on and both fields have text. It uses
        // the same inputs as merit above.
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked() && findViewById<EditText>(R.id.lastChargePointer).getText().length > 0 && findViewById<EditText>(R.id.icAllowance).getText().length > 0) {
            var aa = 0.toDouble()
            var bb = 0.toDouble()

            aa = if (findViewById<EditText>(R.id.lastChargePointer).getText().toString().trim().length > 0) findViewById<EditText>(R.id.lastChargePointer).getText().toString().trim().toDouble() else 0.0
            bb = if (findViewById<EditText>(R.id.icAllowance).getText().toString().trim().length > 0) findViewById<EditText>(R.id.icAllowance).getText().toString().trim().toDouble() else 0.0

            val totalBuyGas = scPlanUserInfo?.totalBuyGas?.toDouble() ?: 0.0

            // toInt truncates toward zero, so 20.7 becomes 20 and -3.9 becomes -3.
            scPlanUserInfo!!.wcz = (totalBuyGas - (aa + bb)).toInt()
        }

        scPlanUserInfo!!.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).getText().toString()
        // imgs is cleared and rebuilt from images2, so photos removed on screen drop out of the
        // saved list.
        scPlanUserInfo!!.imgs = ""
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).getText().toString()
        scPlanUserInfo!!.xianGouType = if ((findViewById<CheckBox>(R.id.limit).isChecked)) 1 else 0
        scPlanUserInfo!!.gasMeterSecurity = if ((findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked)) 1 else 0

        scPlanUserInfo!!.latitudeMemo = LatitudeMemo
        scPlanUserInfo!!.longitudeMemo = LongitudeMemo
        // An unchecked repeat box is stored as 2, not 0.
        if (findViewById<CheckBox>(R.id.repeat).isChecked()) {
            scPlanUserInfo!!.repeat = 1
        } else {
            //未复核
            scPlanUserInfo!!.repeat = 2
        }

        // The inspection time is set on the first submission or on a recheck. A later edit of a
        // submitted record keeps its original time.
        if (scPlanUserInfo!!.status == 0 || findViewById<CheckBox>(R.id.repeat).isChecked()) {
            // 未提交
            scPlanUserInfo!!.safeCheckDate = DateUtil.getDateTime("yyyy-MM-dd HH:mm")
        }

        // Only the first meter photo is kept.
        if (images1.size > 0) {
            //燃气表图片
            scPlanUserInfo!!.meterPhoto = images1.get(0)
        }

        if (images2.size > 0) {
            //环境图片
            for (im in images2) {
                if (!TextUtils.isEmpty(im)) {
                    if (scPlanUserInfo!!.imgs != null && scPlanUserInfo!!.imgs!!.length > 0) {
                        scPlanUserInfo!!.imgs += ","
                    }
                    scPlanUserInfo!!.imgs += im
                }
            }
        }

        // Status becomes 1 before either branch, so both the flagged and the normal save store the
        // record as submitted.
        scPlanUserInfo!!.status = 1
        // Flagged when merit is more than 10 away from zero. For example, 10.5 or -11 is flagged,
        // while exactly 10 is not.
        if (merit > 10 || merit < -10) {
            scPlanUserInfo!!.matter = 1
            // The record is written with matter 1 before asking. Cancelling therefore leaves a
            // saved, flagged record and the screen stays open; confirming rewrites it with matter
            // 0 and closes the screen.
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
            AlertDialog.Builder(this)
                .setTitle("数据异常，是否录入有误?")
                .setPositiveButton(
                    "确认",
                    DialogInterface.OnClickListener { arg0, arg1 ->

                        scPlanUserInfo!!.matter = 0
                        ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
                        Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
                        finish()
                    })
                .setNeutralButton("取消", null)
                .create()
                .show()
        } else {
            scPlanUserInfo!!.matter = 0
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
            Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Requests fine and coarse location. Location starts only when both are granted; otherwise the
     * coordinate fields stay empty strings.
     */
    fun setPermissionX() {
        PermissionX.init(this)
            .permissions(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
            )
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    initLocation()
                }
            }
    }


    /**
     * Creates the location helper and registers it as an observer of this activity's lifecycle.
     * Each success overwrites the stored latitude and longitude text. A failure only logs.
     */
    fun initLocation() {
        val aMapLocationListenerUtils = AMapLocationListenerUtils(this)
        aMapLocationListenerUtils.setListener(object : AMapLocationListenerUtils.LocationListener {
            override fun success(mapLocation: AMapLocation) {
                LogUtils.v(mapLocation!!.address)
                LatitudeMemo = mapLocation.latitude.toString()

                LongitudeMemo = mapLocation.longitude.toString()
            }

            override fun error() {
                LogUtils.v("获取定位失败")
            }
        })
        lifecycle.addObserver(aMapLocationListenerUtils)
    }

    /**
     * Leaving the screen stores a draft only for records with status 0. Submitted records close
     * without one.
     */
    private fun onFinish() {
        if (scPlanUserInfo != null) {
            if (scPlanUserInfo!!.status == 0) {
                saveTempData()
            }
        }
        finish()
    }

    /**
     * The first back press, with repeatCount 0, goes through onFinish. Repeats from a held key
     * fall through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.repeatCount == 0) {
                onFinish()
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Copies the current form into a TempUserInfo and stores it with SystemConst under
     * REGISTER_USER. onCreate restores it through initData the next time a status-0 record opens.
     * The IC and meter balances are kept as raw text, not parsed numbers.
     */
    private fun saveTempData() {
        val tempUserInfo = TempUserInfo()
        LogUtils.v("........" + !gasMeterSecurityCheckBox.isChecked())
        tempUserInfo.checkType = checkType
        tempUserInfo.userName = userName.text.toString().trim()
        tempUserInfo.address = address.text.toString().trim()
        tempUserInfo.address = address.text.toString().trim()
        tempUserInfo.mobilePhone = phone.text.toString().trim()
        tempUserInfo.meterNumber = meterNumber.text.toString().trim()
        val mSelectType = when (meterType.selectedItem.toString()) {
            "机表" -> 0
            "卡表" -> 1
            "物联网表" -> 3
            else -> {
                0
            }
        }
        tempUserInfo.meterType = mSelectType
        tempUserInfo.biaomodel = biaomodel.text.toString().trim()
        // The side comes from the radio buttons: "左" when biaoxiangLeft is checked, "右" otherwise.
        tempUserInfo.biaoxiang = if (biaoxiangLeft.isChecked) "左" else "右"
        tempUserInfo.factoryName = factoryName.text.toString().trim()
        if (!gasMeterSecurityCheckBox.isChecked) {
            tempUserInfo.yl = icAllowance.text.toString().trim()
        }
        if (bjyl.text.toString().trim().isNotEmpty()) {
            tempUserInfo.meterBalance = bjyl.text.toString().trim()
        }
        tempUserInfo.gasEquipRql = if (rqzCheckBox.isChecked) 1 else 0
        tempUserInfo.gasEquipRqrsq = if (rqrsqCheckBox.isChecked) 1 else 0
        tempUserInfo.gasEquipRqbgl = if (rqbglCheckBox.isChecked) 1 else 0

        tempUserInfo.gasEquipBwrg = if (bwrgCheckBox.isChecked) 1 else 0

        tempUserInfo.gasEquipOther = if (qtCheckBox.isChecked) 1 else 0
        tempUserInfo.gasEquipOtherValue = qtText.text.toString().trim()
        tempUserInfo.memo = memo.text.toString().trim()
        tempUserInfo.isrecheck = if (isrecheck.isChecked) 1 else 0
        tempUserInfo.checkEducationName =
            if (checkEducationName.isChecked) "燃气使用证书" else ""
        tempUserInfo.planStatus = statusArray[paramStatus]
        tempUserInfo.receptionist = receptionist.text.toString()
        if (relation.selectedItemPosition == 0) {
            tempUserInfo.relationship = "本人"
        } else if (relation.selectedItemPosition == 1) {
            tempUserInfo.relationship = "租赁"
        } else if (relation.selectedItemPosition == 2) {
            tempUserInfo.relationship = "亲属"
        }

        tempUserInfo.lastChargePointer = lastChargePointer.text.toString()

        tempUserInfo.imgs = ""

        tempUserInfo.memo = memo.text.toString()

        tempUserInfo.xianGouType = if (limit.isChecked) 1 else 0
        tempUserInfo.gasMeterSecurity = if (gasMeterSecurityCheckBox.isChecked) 1 else 0

        tempUserInfo.latitudeMemo = LatitudeMemo
        tempUserInfo.longitudeMemo = LongitudeMemo

        if (images1.size > 0) {
            tempUserInfo.meterPhoto = images1[0]
        }
        if (images2.size > 0) {
            for (s in images2) {
                if (s.isNotEmpty()) {
                    if (tempUserInfo.imgs != null && tempUserInfo.imgs!!.length > 0) {
                        tempUserInfo.imgs += ","
                    }
                    tempUserInfo.imgs += s
                }
            }

        }

        // The danger fields and autograph come from the record, because onActivityResult and
        // saveSign store them there instead of in views.
        tempUserInfo.dangerContent = scPlanUserInfo!!.dangerContent
        tempUserInfo.dangerOther = scPlanUserInfo!!.dangerOther
        tempUserInfo.dangerImages1 = scPlanUserInfo!!.dangerImages1
        tempUserInfo.autograph = scPlanUserInfo!!.autograph

        SystemConst.getInstance().saveTempData(REGISTER_USER, tempUserInfo)
    }

    /**
     * Restores a draft into the views after getData has run, so any field set here overrides the
     * loaded value. The danger fields and autograph are also written back into the record so that
     * a later save carries them.
     */
    private fun initData(userInfo: TempUserInfo){
        findViewById<EditText>(R.id.userName).setText(Editable.Factory.getInstance().newEditable(if(userInfo.userName!=null) userInfo.userName.toString() else ""))
        findViewById<EditText>(R.id.address).setText(Editable.Factory.getInstance().newEditable(if(userInfo.address!=null) userInfo.address.toString() else ""))
        findViewById<EditText>(R.id.phone).setText(Editable.Factory.getInstance().newEditable(if(userInfo.mobilePhone!=null) userInfo.mobilePhone.toString() else ""))
        findViewById<EditText>(R.id.meterNumber).setText(Editable.Factory.getInstance().newEditable(if(userInfo.meterNumber!=null) userInfo.meterNumber.toString() else ""))
        findViewById<EditText>(R.id.biaomodel).setText(Editable.Factory.getInstance().newEditable(if(userInfo.biaomodel!=null) userInfo.biaomodel.toString() else ""))
        if(userInfo.biaoxiang != null){
            if(userInfo.biaoxiang=="左"){
                findViewById<RadioButton>(R.id.biaoxiangLeft).isChecked = true;
            }
            if(userInfo.biaoxiang=="右"){
                findViewById<RadioButton>(R.id.biaoxiangRight).isChecked = true;
            }
        }
        findViewById<EditText>(R.id.factoryName).setText(Editable.Factory.getInstance().newEditable(if(userInfo.factoryName!=null) userInfo.factoryName.toString() else ""))
        if(userInfo.autograph!=null && userInfo.autograph!!.length>0){
            scPlanUserInfo!!.autograph = userInfo.autograph
            showSignImage1(userInfo.autograph!!)
        }
        if(!TextUtils.isEmpty(userInfo.imgs)){
            images2.addAll(userInfo.imgs!!.split(","))
            refImage2()
        }
        if(userInfo.meterPhoto!=null){
            images1.addAll(userInfo.meterPhoto!!.split(","))
            refImage1()
        }
        if(userInfo.meterType==1){
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
        }
        if(userInfo.xianGouType!=null&&userInfo.xianGouType==1){
            findViewById<CheckBox>(R.id.limit).isChecked = true
        }
        if(userInfo.gasMeterSecurity!=null&&userInfo.gasMeterSecurity==1){
            findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
        }
        if(userInfo.checkEducationName!=null&& userInfo.checkEducationName.toString().length>0){
            findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
        }
        if(userInfo.gasEquipRql!=null&&userInfo.gasEquipRql==1){
            findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
        }
        if(userInfo.gasEquipRqrsq!=null&&userInfo.gasEquipRqrsq==1){
            findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
        }
        if(userInfo.gasEquipRqbgl!=null&&userInfo.gasEquipRqbgl==1){
            findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
        }
        if(userInfo.gasEquipBwrg!=null&&userInfo.gasEquipBwrg==1){
            findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
        }
        if(userInfo.gasEquipOther!=null&&userInfo.gasEquipOther==1){
            findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
        }
        if(userInfo.gasEquipOtherValue!=null){
            findViewById<EditText>(R.id.qtText).setText(userInfo.gasEquipOtherValue)
        }
        if(scPlanUserInfo?.isrecheck!=null){
            findViewById<CheckBox>(R.id.isrecheck).isChecked = userInfo.isrecheck!=null && userInfo.isrecheck == 1
        }

        findViewById<EditText>(R.id.icAllowance).setText(if(userInfo.yl!=null) userInfo.yl.toString() else "")
        findViewById<EditText>(R.id.bjyl).setText(if(userInfo.meterBalance!=null) userInfo.meterBalance.toString() else "")
        findViewById<EditText>(R.id.lastChargePointer).setText(Editable.Factory.getInstance().newEditable(userInfo.lastChargePointer.toString()))
        findViewById<EditText>(R.id.memo).setText(if(userInfo.memo==null) "" else userInfo.memo)
        if(userInfo.meterType!=null&&userInfo.meterType==0){
            findViewById<Spinner>(R.id.meterType).setSelection(0)
        }else if(userInfo.meterType!=null&&userInfo.meterType==1){
            findViewById<Spinner>(R.id.meterType).setSelection(1)
        }else if(userInfo.meterType!=null&&userInfo.meterType==3){
            findViewById<Spinner>(R.id.meterType).setSelection(2)
        }
        if(userInfo.planStatus!=null&&userInfo.planStatus!!.length>0){
            var index:Int = 0;
            statusArray.forEachIndexed { i, s ->
                if(s == userInfo.planStatus){
                    index = i;
                }
            }
            // Rebuilding the status spinner here overrides the status that getData selected.
            initSpinnerSort(index)
        }else{
            initSpinnerSort(0)
        }
        scPlanUserInfo!!.dangerContent = userInfo.dangerContent
        scPlanUserInfo!!.dangerOther = userInfo.dangerOther
        scPlanUserInfo!!.dangerImages1 = userInfo.dangerImages1
        var p = ""
        if(userInfo.dangerContent!=null&&userInfo.dangerContent!!.length>0){
            userInfo.dangerContent!!.split(",").forEach {
                if(p.length>0){
                    p += ","
                }
                p+=it.split("|")[0]
            }
        }
        findViewById<TextView>(R.id.dangerText).text = p+(if(TextUtils.isEmpty(p)) "" else ";"+scPlanUserInfo!!.dangerOther)
        findViewById<EditText>(R.id.receptionist).setText(userInfo.receptionist)
        if(userInfo.relationship!=null){
            if(userInfo.relationship=="本人"){
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if(userInfo.relationship=="租赁"){
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if(userInfo.relationship=="亲属"){
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }
        }
    }

    /**
     * Reloads the form on the main thread whenever an EditAddressBus event arrives, for example
     * the one posted by onPhoneAddressUpdated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(event: EditAddressBus) {
        getData()
    }

    /**
     * Device connection callback from BasePrintActivity; it takes no action here.
     */
    override fun onDeviceConnected(deviceManager: AidlDeviceManager?) {}
}
