/*
 * Drives one household's cycle security-check record, which every DAO call here loads and saves
 * with type 2. onCreate loads the logged-in user and the status names, then getData fills the form
 * from the stored record; for a record not yet saved it also restores a draft kept by SystemConst.
 * sub checks the inputs for the chosen status and opens a confirm or print dialog, whose callback
 * runs confirmDFBY to copy the form into scPlanUserInfo and then subData to derive the deviation
 * values, save the record and move on through jumpNext. The shared state is scPlanUserInfo,
 * statusArray with its index paramStatus, and the photo path lists images1 and images2. Leaving an
 * unsaved record by the toolbar or the back key writes a draft through saveTempData, and initData
 * reads that draft back on the next visit.
 */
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
import android.text.Editable
import android.text.TextUtils
import android.widget.Spinner
import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.PopupWindow
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.DimenUtils
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.ImageUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import com.pelsara.repair.service.SecurityCheckService
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.hitomi.tilibrary.style.index.NumberIndexIndicator
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator
import com.hitomi.tilibrary.transfer.TransferConfig
import com.vansz.universalimageloader.UniversalImageLoader
import android.graphics.Bitmap
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.core.util.ScMemberHelp
import com.pelsara.repair.core.util.StringUtil
import java.io.FileInputStream
import java.io.FileNotFoundException
import android.os.RemoteException
import com.donkingliang.imageselector.utils.StringUtils
import com.pelsara.repair.bus.PrintAjqkBus
import com.pelsara.repair.bus.PrintDfbyBus
import com.pelsara.repair.bus.PrintRqaqyhBus
import com.pelsara.repair.bus.MemberQueryBus
import android.Manifest
import android.util.Log
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.core.util.AMapLocationListenerUtils
import com.permissionx.guolindev.PermissionX
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScCycleMemberDetailActivity : BasePrintActivity() {

    /**
     * Record id from the "id" intent extra. It is the key for ScPlanUserInfoDao.load and for the
     * SystemConst draft functions getTempUser, saveTempData and deleteTempData.
     */
    private var id: String? = null
    private var isShowSign = false
    private var isShowMemberInfo = false
    private var isShowGasInfo = false
    /**
     * Position of the chosen status in statusArray. The spinner listener, the status dialog and
     * initSpinnerSort set it, and every save reads statusArray[paramStatus], so it must stay a
     * valid index whenever statusArray is rebuilt.
     */
    private var paramStatus = 0
    /**
     * Stays null until getData loads it. Nearly every handler dereferences it with !!, so they
     * rely on getData having run, which onCreate does only when the status table returned rows.
     */
    private var scPlanUserInfo: ScPlanUserInfo? = null
    /**
     * Logged-in user, assigned in onCreate. Its realname goes into photo watermarks and print
     * events, its corpId is sent by getPlanState, and its optUserId goes into the print events.
     */
    private lateinit var scUser: ScUser
    var transferee: Transferee? = null
    var sortAdapter: ArrayAdapter<String>? = null

    /**
     * Request codes for onActivityResult: REQUEST1 adds meter photos to images1, REQUEST2 adds
     * photos to images2, and REQUEST_DANGER brings back the hazard list. They must stay distinct
     * because onActivityResult tells the results apart by these values alone.
     */
    private var REQUEST1 = 1
    private var REQUEST2 = 2
    private var REQUEST_DANGER = 3

    /**
     * File paths of the meter photos (images1) and of the other photos (images2). refImage1 and
     * refImage2 draw them, and subData joins them into meterPhoto and imgs; the addImg handler
     * caps images2 at five entries.
     */
    var images1 = ArrayList<String>()
    var images2 = ArrayList<String>()

    /**
     * Coordinates as text, written only by a successful location callback. If no fix arrives
     * before saving, the record and the draft get empty strings.
     */
    private var LatitudeMemo = ""
    private var LongitudeMemo = ""

    private var mGpService: GpService? = null
    /**
     * Set in onDeviceConnected and passed to the ScMemberHelp save dialogs. It stays null while no
     * device is connected.
     */
    private var printDev: AidlPrinter? = null
    private var mPrinterIndex = 0
    private val callback: AidlPrinterStateChangeListener = PrinterCallback()

    /**
     * Default status names. onCreate replaces them with the names from ScPlanStateDao whenever
     * that table has rows. The branches in sub, subData and initSpinnerView compare entries with
     * the literals "正常", "隐患" and "到访不遇", so those branches only work if the table uses exactly
     * these spellings.
     */
    var statusArray: ArrayList<String> = arrayListOf("正常", "隐患", "到访不遇", "拒绝安检入户", "未入户", "已拆除", "地址重复", "其它")
    /**
     * Meter side chosen in the meter-number popup, "左" by default. The zuo and you buttons set it,
     * updateBiaohao sends it and updateBiaohaoLocation stores it. It keeps its value across
     * popups, because nothing resets it when showEditBiao opens.
     */
    private var editBiaoxiang = "左"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail)
        LogUtils.v("ScCycleMemberDetailActivity")
        // Registered here and unregistered in onDestroy. Needed so onDownloadBus receives the
        // EditAddressBus that updatePhoneAddress posts.
        EventBus.getDefault().register(this)
        // The !! requires a logged-in user row to exist. Without one, the activity throws before
        // any view is wired.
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
        // While this box is ticked, the meter-check section is hidden and the reading and IC
        // checks in sub, showPopupWindowStatus, confirmDFBY and subData are all skipped.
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


        // Also sets autograph to null, so a cleared pad does not leave the old signature path in
        // the record or the draft.
        findViewById<LinearLayout>(R.id.clean).setOnClickListener {
            findViewById<SignView>(R.id.sign).clear()
            scPlanUserInfo!!.autograph = null
        }





        // Hides the pad and shows the "write again" button. saveSign then writes the drawing to a
        // file and shows it rotated in signImage.
        findViewById<LinearLayout>(R.id.writeFinish).setOnClickListener {
            findViewById<SignView>(R.id.sign).visibility = View.GONE
            findViewById<LinearLayout>(R.id.writeFinish).visibility = View.GONE
            findViewById<LinearLayout>(R.id.writeAgain).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.clean).visibility = View.GONE
            saveSign()
        }
        // Opens the pad again. This handler and the writeName handler below set the same
        // visibilities.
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

        // Shows or hides the signature block. isShowSign keeps the current state.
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

        // Shows totalBuyGas minus (reading + IC remainder) in errorVal. Example: totalBuyGas
        // "120", reading 100 and IC 15 give 5.0. A missing totalBuyGas counts as 0.0, so the same
        // inputs give -115.0.
        findViewById<LinearLayout>(R.id.errorBtn).setOnClickListener { v: View? ->
            if (findViewById<EditText>(R.id.lastChargePointer).text.isEmpty()) {
                Toast.makeText(this@ScCycleMemberDetailActivity, "本次表数不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.icAllowance).text.isEmpty()) {
                Toast.makeText(this@ScCycleMemberDetailActivity, "IC卡余量不允许为空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // The empty checks above test the untrimmed text. A field that holds only spaces
            // passes them, and here it is treated as 0.0.
            val last =
                    if (findViewById<EditText>(R.id.lastChargePointer).text.trim().isNotEmpty()) findViewById<EditText>(
                            R.id.lastChargePointer
                    ).text.trim().toString().toDouble() else 0.0
            val ktzl =
                    if (findViewById<EditText>(R.id.icAllowance).text.trim().isNotEmpty()) findViewById<EditText>(R.id.icAllowance).text.trim()
                        .toString().toDouble() else 0.0
            findViewById<TextView>(R.id.errorVal).setText("${(if (scPlanUserInfo?.totalBuyGas != null) scPlanUserInfo?.totalBuyGas!!.toDouble() else 0.0) - (last + ktzl)}")



        }

        // Counts images2 before opening the camera, so the gallery of extra photos never holds
        // more than five.
        findViewById<LinearLayout>(R.id.addImg).setOnClickListener {
            if (images2.size >= 5) {
                Toast.makeText(this@ScCycleMemberDetailActivity, "最多添加5张照片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showPopupWindow1()
        }
        // Finds the previous record by rownumber within the same village and type 2.
        // getIsSafeCheck then asks the server whether that household has been checked before
        // opening it in a new activity.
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
                // Goes through jumpActivity, which calls finish() and not onFinish(). Unsaved
                // edits on the current record are therefore not kept as a draft when moving to
                // another record.
                getIsSafeCheck(prevInfo.userId!!, prevInfo.id!!, prevInfo.planId as Int)

            }
        }
        // Must run before getData, because getData and initData call setSelection on the relation
        // spinner and need its three-item adapter in place.
        initSpinnerRelation()
        findViewById<EditText>(R.id.lastChargePointer).inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        findViewById<EditText>(R.id.icAllowance).inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL


        // Asks for location permission. When it is granted, location updates start filling
        // LatitudeMemo and LongitudeMemo.
        setPermissionX()
        // The !! requires the DAO to return a list; an empty list only leads to the "获取安检状态失败"
        // toast, with no record loaded.
        val items = ScPlanStateDao.getInsterce(this).query()!!
        if (items.size > 0) {
            statusArray = ArrayList()
            for (item1 in items) {
                statusArray.add(item1.stateName.toString())
            }
            // Runs after statusArray is rebuilt, because getData maps planStatus to a position in
            // that list.
            getData()
            // The repeat box is hidden by default. It becomes visible only for a record already
            // saved (status not 0) whose dataUpdate is 1, the flag getIsSafeCheck sets when the
            // server reports the household as checked.
            findViewById<CheckBox>(R.id.repeat).visibility = View.GONE
            // Status 0 means the record was never saved. A stored draft is applied over the loaded
            // values and deleted right away, so it is applied only once; onFinish writes a new
            // draft if the user leaves again without saving.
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

    /**
     * Printer state listener whose callbacks do nothing. The callback field keeps one instance of
     * it.
     */
    private class PrinterCallback : AidlPrinterStateChangeListener.Stub() {
        override fun onPrintError(errorCode: Int) {}
        override fun onPrintFinish() {}
        override fun onPrintOutOfPaper() {}
    }

    /**
     * Gets the printer binder from the device manager and initialises it. An exception is only
     * printed, and printDev keeps its earlier value.
     */
    override fun onDeviceConnected(deviceManager: AidlDeviceManager?) {
        try {
            printDev = AidlPrinter.Stub.asInterface(deviceManager?.getDevice(8195))
            initPrinter()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }


    fun initPrinter() {

        // Runs on a new thread so the remote init call does not block the UI thread. A null
        // printDev throws inside the try and is only printed.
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
        // Balances the register call in onCreate. Without it, the bus would still hold this
        // destroyed activity.
        EventBus.getDefault().unregister(this)

        transferee?.destroy()
    }




    /**
     * Loads the member record and fills the form fields, images, checkboxes and spinners from it.
     */
    fun getData() {
        // Reloads the record from the database every time. updateBiaohaoLocation and onDownloadBus
        // call getData again after saving, so the form shows the stored values.
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!, 2)
        if (scPlanUserInfo?.autograph != null && scPlanUserInfo?.autograph!!.length > 0) {
            showSignImage1(scPlanUserInfo?.autograph!!)
        }
        if (!TextUtils.isEmpty(scPlanUserInfo?.imgs)) {
            // The filter skips paths already in the list, so a repeat call adds nothing twice.
            // Example: imgs "a,b" with images2 [a] adds only b.
            images2.addAll(scPlanUserInfo?.imgs!!.split(",").filter { it !in images2 })
            refImage2()
        }
        if (scPlanUserInfo?.meterPhoto != null) {
            images1.addAll(scPlanUserInfo?.meterPhoto!!.split(",").filter { it !in images1 })
            refImage1()
        }
        // Card meters (meterType 1) get errorBtn1 instead of errorBtn. Any other or null type
        // shows errorBtn.
        if(scPlanUserInfo?.meterType!=null){
            if(scPlanUserInfo?.meterType==1){
                findViewById<LinearLayout>(R.id.errorBtn).visibility= View.GONE
                findViewById<LinearLayout>(R.id.errorBtn1).visibility= View.VISIBLE
            }else{
                findViewById<LinearLayout>(R.id.errorBtn).visibility= View.VISIBLE
                findViewById<LinearLayout>(R.id.errorBtn1).visibility= View.GONE
            }
        }else{
            findViewById<LinearLayout>(R.id.errorBtn).visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility= View.GONE
        }
        findViewById<TextView>(R.id.titleText).text = scPlanUserInfo?.villageName
        // These checkboxes are only ever set to true here. When getData runs again, a box the user
        // ticked stays ticked even if the stored value is 0.
        if (scPlanUserInfo?.xianGouType != null) {
            if (scPlanUserInfo?.xianGouType == 1) {
                findViewById<CheckBox>(R.id.limit).isChecked = true;
            }

        }
        if (scPlanUserInfo?.gasMeterSecurity != null) {
            if (scPlanUserInfo?.gasMeterSecurity == 1) {
                findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true;
            }

        }
        // Any non-empty name ticks the box. confirmDFBY writes either "燃气使用证书" or "" back.
        if (scPlanUserInfo?.checkEducationName != null) {
            if (scPlanUserInfo?.checkEducationName.toString().length>0) {
                findViewById<CheckBox>(R.id.checkEducationName).isChecked = true;
            }
        }
        findViewById<TextView>(R.id.userId).text = scPlanUserInfo?.userId
        findViewById<TextView>(R.id.userName).text = scPlanUserInfo?.userName
        // receptionist is overwritten further down with the stored receptionist value, so the name
        // set here only lasts until then.
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.userName)
        findViewById<TextView>(R.id.address).text = scPlanUserInfo?.ajaddress
        if (scPlanUserInfo?.gasEquipRql != null) {
            if (scPlanUserInfo?.gasEquipRql == 1) {
                findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true;
            }

        }
        if (scPlanUserInfo?.gasEquipRqrsq != null) {
            if (scPlanUserInfo?.gasEquipRqrsq == 1) {
                findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true;
            }

        }
        if (scPlanUserInfo?.gasEquipRqbgl != null) {
            if (scPlanUserInfo?.gasEquipRqbgl == 1) {
                findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true;
            }

        }
        if (scPlanUserInfo?.gasEquipBwrg != null) {
            if (scPlanUserInfo?.gasEquipBwrg == 1) {
                findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true;
            }

        }
        if (scPlanUserInfo?.gasEquipOther != null) {
            if (scPlanUserInfo?.gasEquipOther == 1) {
                findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true;
            }

        }
        if (scPlanUserInfo?.gasEquipOtherValue != null) {
            findViewById<EditText>(R.id.qtText).setText(scPlanUserInfo?.gasEquipOtherValue)
        }

        // Shows the re-examination section for these statuses. initSpinnerSort below calls
        // initSpinnerView, which hides it first and then decides again from paramStatus, so the
        // final visibility follows the selected position.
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
        // Kotlin's toString on a null mobilePhone gives the text "null", and that text appears in
        // the field.
        findViewById<EditText>(R.id.phone).text = Editable.Factory.getInstance().newEditable(scPlanUserInfo?.mobilePhone.toString())
        findViewById<TextView>(R.id.lastChangeMeterDate).text = scPlanUserInfo?.lastChangeMeterDate
        findViewById<TextView>(R.id.lastChargeDate).text = scPlanUserInfo?.lastChargeDate
        findViewById<TextView>(R.id.meterNumber).text = scPlanUserInfo?.meterNumber
        findViewById<EditText>(R.id.icAllowance).setText(if (scPlanUserInfo?.yl != null) scPlanUserInfo?.yl.toString() else "")
        findViewById<EditText>(R.id.bjyl).setText(if (scPlanUserInfo?.meterBalance != null) scPlanUserInfo?.meterBalance.toString() else "" )
        // lastNum always shows the stored reading. The editable reading field is filled only when
        // status is 1, so a record being checked for the first time starts with an empty reading.
        findViewById<TextView>(R.id.lastNum).text =if (scPlanUserInfo?.lastChargePointer != null) scPlanUserInfo?.lastChargePointer else ""
        if(scPlanUserInfo?.status==1){
            findViewById<EditText>(R.id.lastChargePointer).text =  Editable.Factory.getInstance().newEditable(scPlanUserInfo?.lastChargePointer.toString())
        }

        findViewById<EditText>(R.id.memo).setText( if(scPlanUserInfo?.memo==null) "" else  scPlanUserInfo?.memo)
        // Codes 0, 1 and 3 get labels. Any other value leaves the meterType text as it was.
        if(scPlanUserInfo?.meterType!=null){
            if(scPlanUserInfo?.meterType==0){
                findViewById<TextView>(R.id.meterType).text ="机表"
            }else if(scPlanUserInfo?.meterType==1){
                findViewById<TextView>(R.id.meterType).text ="卡表"
            }else if(scPlanUserInfo?.meterType==3){
                findViewById<TextView>(R.id.meterType).text ="物联网表"
            }
        }

        findViewById<TextView>(R.id.biaomodel).text =scPlanUserInfo?.biaomodel
        findViewById<TextView>(R.id.biaoxiang).text =scPlanUserInfo?.biaoxiang
        findViewById<TextView>(R.id.factoryName).text =scPlanUserInfo?.factoryName
        findViewById<TextView>(R.id.songQiDate).text =scPlanUserInfo?.songQiDate
        findViewById<TextView>(R.id.lastSafeDate).text =scPlanUserInfo?.lastSafeDate
        // Card meters show totalBuyGas in this field, while codes 0 and 3 show the stored reading
        // instead.
        if(scPlanUserInfo?.meterType==1){
            findViewById<TextView>(R.id.totalBuyGas).text =scPlanUserInfo?.totalBuyGas
        }else if(scPlanUserInfo?.meterType==0){
            findViewById<TextView>(R.id.totalBuyGas).text =scPlanUserInfo?.lastChargePointer
        }else if(scPlanUserInfo?.meterType==3){
            findViewById<TextView>(R.id.totalBuyGas).text =scPlanUserInfo?.lastChargePointer
        }

        findViewById<TextView>(R.id.accountBalance).text =scPlanUserInfo?.accountBalance.toString()
        // Takes the last position whose name equals planStatus. If no name matches, index stays 0
        // and the first status is selected.
        if (scPlanUserInfo?.planStatus != null && scPlanUserInfo?.planStatus!!.length > 0) {
            var index = 0;
            statusArray.forEachIndexed { pos, s ->
                if (s == scPlanUserInfo?.planStatus) {
                    index = pos;
                }
            }
            initSpinnerSort(index)
        } else {
            initSpinnerSort(0)
        }
        // Keeps only the part before "|" of each comma-separated entry. Example: "A|x,B|y" gives
        // "A,B", and ";" plus dangerOther is then appended. An empty dangerContent splits into one
        // empty entry, so the text stays empty and dangerOther is not appended.
        var dangerText = ""
        var dangerContent = if (scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.length > 0) scPlanUserInfo!!.dangerContent!! else "";
        for (item in dangerContent.split(",")) {
            if (dangerText.length > 0) {
                dangerText += ","
            }
            dangerText += item.split("|").get(0)
        }
        findViewById<TextView>(R.id.dangerText).text = dangerText + if (TextUtils.isEmpty(dangerText)) "" else ";" + scPlanUserInfo!!.dangerOther


        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.receptionist)


        // Exact, case-sensitive matches mapped to positions 0 to 2 of the relation adapter. Any
        // other value leaves the spinner where it was.
        if(scPlanUserInfo?.relationship !=null){

            if(scPlanUserInfo?.relationship.equals("本人",false)){
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if(scPlanUserInfo?.relationship.equals("租赁",false)){
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if(scPlanUserInfo?.relationship.equals("亲属",false)){
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }

        }


    }




    /**
     * The order "本人", "租赁", "亲属" must match positions 0, 1 and 2 used in getData, confirmDFBY,
     * saveTempData and initData.
     */
    fun initSpinnerRelation() {
        sortAdapter = ArrayAdapter(this, R.layout.list_item_string, arrayListOf("本人","租赁","亲属"))
        findViewById<Spinner>(R.id.relation).adapter = sortAdapter
        findViewById<Spinner>(R.id.relation).onItemSelectedListener = ScCycleMemberDetailActivityInitSpinnerRelationClosure()
    }


    /**
     * Builds a new adapter over the current statusArray on every call, so it also picks up a
     * rebuilt list.
     */
    fun initSpinnerSort(index:Int) {
        val adapter = ArrayAdapter<String>(this, R.layout.list_item_string, statusArray)
        findViewById<Spinner>(R.id.status).adapter = adapter
        findViewById<Spinner>(R.id.status).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LogUtils.v("....当前状态:"+pos)
                paramStatus = pos
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        }
        findViewById<Spinner>(R.id.status).setSelection(index)
        // Assigned directly as well, so paramStatus holds the index right away, without depending
        // on the selection listener.
        paramStatus = index
        initSpinnerView()
    }

    /**
     * Only initSpinnerSort calls this. A later change through the spinner's own listener updates
     * paramStatus but not these sections; showPopupWindowStatus sets them itself.
     */
    private fun initSpinnerView(){
        //默认隐藏复检项
        findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
        // "隐患" shows both the re-examination and hazard sections, "到访不遇" shows only
        // re-examination, and every other status leaves both hidden.
        if (statusArray[paramStatus] == "隐患") {
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
        } else if (statusArray[paramStatus] == "到访不遇") {
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
        }
    }

    /**
     * Popup of 160 by 150 dp dropped below the more button. Its three entries close it before
     * opening history, the user-info editor or the meter-number editor.
     */
    fun showMore(){
        val pop: PopupWindow
        val view = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_detail, null)
        pop = PopupWindow(view, DimenUtils.dp2px(this, 160f).toInt(), DimenUtils.dp2px(this, 150f).toInt(), true)
        pop.isOutsideTouchable = true
        pop.contentView.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) pop.dismiss() }
        pop.contentView.findViewById<View>(R.id.history).setOnClickListener { v ->
            pop.dismiss()
            // The history screen gets the user id, plan id, address and name of the record on
            // screen.
            val intent = Intent(this, ScCycleMemberDetailHistoryActivity::class.java)
            intent.putExtra("userId", scPlanUserInfo!!.userId)
            intent.putExtra("planid",scPlanUserInfo!!.planId)
            intent.putExtra("address",scPlanUserInfo!!.address)
            intent.putExtra("name",scPlanUserInfo!!.userName)
            startActivity(intent)
        }
        pop.contentView.findViewById<View>(R.id.edit).setOnClickListener { v->
            pop.dismiss()
            showEdit()
        }
        pop.contentView.findViewById<View>(R.id.editBiaohao).setOnClickListener { v->
            pop.dismiss()
            showEditBiao()
        }
        pop.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0)
    }

    fun showEdit(){
        val view= LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_user, null)
        val window = PopupWindow(view , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true)
        window.contentView.findViewById<View>(R.id.cancel).setOnClickListener{window.dismiss()}
        // cancel and clear both only close the popup.
        window.contentView.findViewById<View>(R.id.clear).setOnClickListener{window.dismiss()}
        window.contentView.findViewById<View>(R.id.ok).setOnClickListener{
            val phone = window.contentView.findViewById<EditText>(R.id.mobilePhone).text.toString()
            val address = window.contentView.findViewById<EditText>(R.id.ajaddress).text.toString()
            // An address must be empty or split into exactly four parts on "-". Example: "A-B-C-D"
            // passes, "A-B-C" is rejected, and an empty address is sent as is.
            if(address.length>0 && address.split("-").size!=4){
                Toast.makeText(this,"地址格式错误",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            updatePhoneAddress(phone,address,window)
        }
        window.contentView.findViewById<EditText>(R.id.mobilePhone).setText(scPlanUserInfo?.mobilePhone)
        window.contentView.findViewById<EditText>(R.id.ajaddress).setText(scPlanUserInfo?.ajaddress)
        window.showAtLocation(view, Gravity.TOP, 0, 0)
    }

    fun showEditBiao(){
        val view= LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_biao, null)
        val pop = PopupWindow(view , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true)
        pop.contentView.findViewById<View>(R.id.cancel).setOnClickListener{pop.dismiss()}
        pop.contentView.findViewById<View>(R.id.clear).setOnClickListener{pop.dismiss()}
        // Only stores the side. It is sent once ok is pressed.
        pop.contentView.findViewById<View>(R.id.zuo).setOnClickListener{editBiaoxiang = "左"}
        pop.contentView.findViewById<View>(R.id.you).setOnClickListener{editBiaoxiang = "右"}
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener{
            val meterNum = pop.contentView.findViewById<EditText>(R.id.meterNum).text.toString()
            updateBiaohao(meterNum,pop)
        }
        pop.showAtLocation(view, Gravity.TOP, 0, 0)
    }

    /**
     * Camera only, no album. The result arrives under REQUEST1 and goes to images1.
     */
    private fun showPopupWindow() {
        ImageSelector.builder()
            .onlyTakePhoto(true)//仅仅拍照，不打开相册
            .start(this as Activity, REQUEST1)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and a non-null data are checked, not resultCode. Each path is
        // watermarked by ImageUtils.convert with two lines, name plus address and time plus the
        // inspector's realname, and an empty returned path is skipped.
        if(requestCode==REQUEST1 && data!=null){
            val mSelectPath = data.getStringArrayListExtra("select_result")!!
            for (path in mSelectPath) {
                LogUtils.v("......path:" + path)
                val wmf = arrayListOf<String>()
                wmf.add(this.scPlanUserInfo!!.userName+"  "+ this.scPlanUserInfo!!.address)
                wmf.add(DateUtil.getDateTime()+"  "+this.scUser.realname)
                val targetPath = ImageUtils.convert(this, path,wmf)
                if (!TextUtils.isEmpty(targetPath)) {
                    images1.add(targetPath)
                    // The untouched camera file is deleted only when PHONE_TYPE equals
                    // PHONE_STATE_1. Otherwise both files remain.
                    if(MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) FileUtils.deleteFile(path)
                }
            }
            refImage1()
        }
        if(requestCode==REQUEST2 && data!=null){
            val mSelectPath = data.getStringArrayListExtra("select_result")!!
            for (path in mSelectPath) {
                val wmf = arrayListOf<String>()
                wmf.add(this.scPlanUserInfo!!.userName+"  "+ this.scPlanUserInfo!!.address)
                wmf.add(DateUtil.getDateTime()+"  "+this.scUser.realname)
                val targetPath = ImageUtils.convert(this, path,wmf)
                if (!TextUtils.isEmpty(targetPath)) {
                    images2.add(targetPath)
                    if(MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) FileUtils.deleteFile(path)
                }
            }
            refImage2()
        }
        // Stores the raw hazard string and the other text on the record and shows only the parts
        // before "|". dangerImages1 is replaced, comma-joined, only when the returned list is
        // non-empty; an empty list keeps the earlier images.
        if(requestCode==REQUEST_DANGER && data!=null){
            val danger_content = data!!.getStringExtra("danger_content")
            val danger_other =  data!!.getStringExtra("danger_other")
            val danger_images =  data!!.getStringArrayListExtra("danger_images1")
            var contentVal = ""
            if(danger_content!=null && danger_content.length>0){
                val arr = danger_content.split(",")
                for(item in arr){
                    // Example: "A|x,B|y" becomes "A,B", the same summary that getData and initData
                    // build.
                    if(contentVal.length>0) contentVal+=","
                    contentVal +=item.split("|")[0]
                }
            }
            scPlanUserInfo!!.dangerContent = danger_content
            scPlanUserInfo!!.dangerOther = danger_other
            findViewById<TextView>(R.id.dangerText).text = contentVal+(if(TextUtils.isEmpty(contentVal))"" else ";"+scPlanUserInfo!!.dangerOther)
            if(danger_images!=null && danger_images.size>0){
                var image1 = ""
                for(item in danger_images){
                    if(image1.length>0) image1+=","
                    image1 +=item
                }
                scPlanUserInfo!!.dangerImages1 = image1
            }
        }
    }

    /**
     * Fetches status names on a worker thread and parses the reply as a JSON array of strings. The
     * names are appended to statusArray on the UI thread, not swapped in, and the spinner is
     * rebuilt at the current paramStatus.
     */
    private fun getPlanState(){
        ToastUtils.toastLoading(this)
        val activity = this
        Thread {
            val result = SecurityCheckService.getPlanState(activity,activity.scUser.corpId!!)
            var _statusValue : JsonArray? = null
            if(result!=null&&result.length>0){
                _statusValue = JsonParser().parse(result).asJsonArray
            }
            runOnUiThread{
                // 用服务端返回的状态填充状态下拉框
                _statusValue?.forEach { statusArray.add(it.asString) }
                initSpinnerSort(paramStatus)
            }
        }.start()
    }

    /**
     * Choosing "隐患" while the meter box is unticked needs a reading and an IC remainder. If either
     * is blank, the handler returns after hiding both sections, with paramStatus and the spinner
     * unchanged.
     */
    private fun showPopupWindowStatus() {
        val builder = AlertDialog.Builder(this)
        //    指定下拉列表的显示数据
        val sortListener =
            DialogInterface.OnClickListener { dialog, which -> // 点击某一个item后，触发该方法
                findViewById<LinearLayout>(R.id.reexamination).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.dangerVal).setVisibility(View.GONE)
                if (statusArray[which] == "隐患") {
                    if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
                        val lastChargePointer =
                            findViewById<EditText>(R.id.lastChargePointer).getText()
                        if (lastChargePointer.trim().length <= 0) {
                            Toast.makeText(baseContext, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                            return@OnClickListener
                        }
                        val icAllowance = findViewById<EditText>(R.id.icAllowance).getText()
                        if (icAllowance.trim().length <= 0) {
                            Toast.makeText(baseContext, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                            return@OnClickListener
                        }
                    }
                    // Opens the hazard screen for this record id. Its result is handled under
                    // REQUEST_DANGER in onActivityResult.
                    val intent = Intent(this, ScCycleMemberDetailDangerActivity::class.java)
                    intent.putExtra("id", id)
                    startActivityForResult(intent, REQUEST_DANGER)
                    findViewById<LinearLayout>(R.id.reexamination).setVisibility(View.VISIBLE)
                    findViewById<LinearLayout>(R.id.dangerVal).setVisibility(View.VISIBLE)
                }
                if (statusArray[which] == "到访不遇") {
                    findViewById<LinearLayout>(R.id.reexamination).setVisibility(View.VISIBLE)
                }

                // Keeps the spinner and paramStatus in step with the dialog choice, which is what
                // sub and confirmDFBY read.
                findViewById<Spinner>(R.id.status).setSelection(which)
                paramStatus = which
            }


        builder.setItems(statusArray.toTypedArray(), sortListener)
        builder.create().show()
    }

    /**
     * Camera only. The result arrives under REQUEST2 and goes to images2.
     */
    private fun showPopupWindow1() {
        ImageSelector.builder()
            .onlyTakePhoto(true)
            .start(this, REQUEST2)
    }


    /**
     * Rebuilds the meter-photo row from images1. The camera button is hidden while any photo
     * exists, so another meter photo can only be taken after removing the current one.
     */
    fun refImage1() {
        findViewById<LinearLayout>(R.id.imgs).removeAllViews()

        if (images1 != null && images1!!.size > 0) {
            findViewById<LinearLayout>(R.id.camera).visibility = View.GONE
            images1?.forEachIndexed { index, s ->
                val view: View = LayoutInflater.from(this).inflate(R.layout.item_img, null)
                view.findViewById<ImageView>(R.id.img)
                    .setImageBitmap(BitmapFactory.decodeFile(s))
                view.findViewById<ImageView>(R.id.img).setOnClickListener({
                    val config: TransferConfig =
                        TransferConfig.build().setNowThumbnailIndex(index)
                            .setSourceUrlList(images1.map {
                                "file://" + it
                            })
                            .setProgressIndicator(ProgressPieIndicator()).setIndexIndicator(
                                NumberIndexIndicator()
                            )
                            .setImageLoader(UniversalImageLoader.with(applicationContext))
                            .create()
                    transferee!!.apply(config).show()
                })
                // Removes by value, that is, the first equal path, and then redraws the whole row
                // so the captured indexes match again.
                view.findViewById<LinearLayout>(R.id.remove).setOnClickListener { v1 ->
                    images1?.remove(s)
                    refImage1()
                }
                findViewById<LinearLayout>(R.id.imgs).addView(view)
            }
        } else {
            findViewById<LinearLayout>(R.id.camera).visibility = View.VISIBLE
        }
    }

    /**
     * Same rebuild as refImage1 for images2, except that no button changes visibility. The
     * five-photo cap lives in the addImg handler.
     */
    fun refImage2() {
        findViewById<LinearLayout>(R.id.imgView).removeAllViews()
        if (images2 != null && images2!!.size > 0) {
            images2?.forEachIndexed { index, s ->
                val view: View = LayoutInflater.from(this).inflate(R.layout.item_img, null)
                view.findViewById<ImageView>(R.id.img)
                    .setImageBitmap(BitmapFactory.decodeFile(s))
                view.findViewById<ImageView>(R.id.img).setOnClickListener({
                    val config: TransferConfig =
                        TransferConfig.build().setNowThumbnailIndex(index)
                            .setSourceUrlList(images2.map {
                                "file://" + it
                            })
                            .setProgressIndicator(ProgressPieIndicator()).setIndexIndicator(
                                NumberIndexIndicator()
                            )
                            .setImageLoader(UniversalImageLoader.with(applicationContext))
                            .create()
                    transferee!!.apply(config).show()
                })
                view.findViewById<LinearLayout>(R.id.remove).setOnClickListener { v1 ->
                    images2?.remove(s)
                    refImage2()
                }
                findViewById<LinearLayout>(R.id.imgView).addView(view)
            }
        }
    }

    /**
     * The phone is sent to the server and then written to the local table on a worker thread. The
     * local write happens whatever the server returns; the in-memory record changes only when the
     * reply is the string "true".
     */
    fun updatePhone() {
        if (findViewById<EditText>(R.id.phone).getText()!!.length <= 0) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        var dialog = getDialog()
        if (dialog != null) {
            dialog!!.showLoading()
        }
        Thread {
            var s = SecurityCheckService.updateUserPhone(
                this,
                scPlanUserInfo!!.userId!!,
                findViewById<EditText>(R.id.phone).getText().toString()
            )
            // Runs even when the server call failed, so the local table can hold the new phone
            // while the page reports "修改失败".
            ScPlanUserInfoDao.getInsterce(this)
                .updatePhone(
                    scPlanUserInfo!!.userId!!,
                    findViewById<EditText>(R.id.phone).getText().toString(),
                    2
                )
            runOnUiThread {

                var dialog = getDialog()
                if (dialog != null) {
                    dialog!!.hideLoading()
                }
                if (s.equals("true")) {
                    scPlanUserInfo!!.mobilePhone =
                        findViewById<EditText>(R.id.phone).getText().toString()
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Rejects meter numbers shorter than two characters. On success the popup closes and
     * updateBiaohaoLocation stores the number and side. On failure the server's reply is shown
     * after "修改失败:".
     */
    fun updateBiaohao(meterNum: String, pop: PopupWindow) {
        if (meterNum.length < 2) {
            Toast.makeText(this, "燃气表号错误", Toast.LENGTH_SHORT).show()
            return
        }
        var dialog = getDialog()
        if (dialog != null) {
            dialog!!.showLoading()
        }

        Thread {
            var s = SecurityCheckService.updateBiaoxiang(
                this,
                meterNum,
                editBiaoxiang,
                scPlanUserInfo!!.userId!!
            )
            runOnUiThread {
                var dialog = getDialog()
                if (dialog != null) {
                    dialog!!.hideLoading()
                }
                if (s.equals("true")) {
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                    pop.dismiss()
                    updateBiaohaoLocation(meterNum)
                } else {
                    Toast.makeText(this, "修改失败:" + s, Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Writes the meter number and side by record id, then reloads the form through getData.
     */
    fun updateBiaohaoLocation(meterNum: String) {
        ScPlanUserInfoDao.getInsterce(this)
            .updateBiaoXiang(scPlanUserInfo!!.id!!, meterNum, editBiaoxiang)
        getData()
    }

    /**
     * Checks only that the phone is non-empty; the address format was already checked in showEdit.
     * The server call runs on a worker thread through the private overload below.
     */
    fun updatePhoneAddress(_phone: String, address: String, pop: PopupWindow) {
        if (_phone.length <= 0) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        var dialog = getDialog()
        if (dialog != null) {
            dialog!!.showLoading()
        }
        Thread {
            updatePhoneAddress(this, _phone, address, pop)
        }.start()
    }



    private fun updatePhoneAddress(
        mainActivity: ScCycleMemberDetailActivity, phone: String,
        address: String, pop: PopupWindow
    ) {
        // Local record and tables change only on the exact reply "true". The address is stored in
        // both ajaddress and address.
        val resp = SecurityCheckService.updateUserInfo(
            mainActivity,
            mainActivity.scPlanUserInfo!!.userId!!, phone, address
        )
        if (resp == "true") {
            mainActivity.scPlanUserInfo!!.ajaddress = address
            mainActivity.scPlanUserInfo!!.address = address
            mainActivity.scPlanUserInfo!!.mobilePhone = phone
            ScPlanUserInfoDao.getInsterce(mainActivity).updatePhone(mainActivity.scPlanUserInfo!!.userId!!, phone, 2)
            ScPlanUserInfoDao.getInsterce(mainActivity).updateAddress(mainActivity.scPlanUserInfo!!.userId!!, address, 2)
        }
        mainActivity.runOnUiThread {
            mainActivity.dialog?.hideLoading()
            if (resp == "true") {
                Toast.makeText(mainActivity, "修改成功", Toast.LENGTH_SHORT).show()
                mainActivity.findViewById<EditText>(R.id.phone).setText(phone)
                pop.dismiss()
                // This activity receives the bus event itself through onDownloadBus, which reloads
                // the form from the database.
                EventBus.getDefault().post(EditAddressBus())
            } else {
                Toast.makeText(mainActivity, "修改失败", Toast.LENGTH_SHORT).show()
            }
        }

    }

    fun saveSign() {
        // PNG under cacheDir with a uuid name, so each save creates a new file. autograph then
        // holds that cache path.
        val filePath = cacheDir.toString() + "/" + StringUtil.uuid() + ".png"
        findViewById<SignView>(R.id.sign).save(filePath)
        scPlanUserInfo!!.autograph = filePath
        showSignImage(filePath)
    }

    fun showSignImage(filePath: String) {
        findViewById<ImageView>(R.id.signImage).setImageBitmap(getLoacalBitmap(filePath))
        // Rotates the signature by -90 degrees around the view's centre, using the size it has at
        // the time of the call.
        findViewById<ImageView>(R.id.signImage).pivotX = findViewById<ImageView>(R.id.signImage).width.div(2).toFloat()
        findViewById<ImageView>(R.id.signImage).pivotY = findViewById<ImageView>(R.id.signImage).height.div(2).toFloat()
        findViewById<ImageView>(R.id.signImage).rotation = -90F
    }

    fun showSignImage1(filePath: String) {
        findViewById<ImageView>(R.id.signImage).setImageBitmap(BitmapFactory.decodeFile(filePath))
        findViewById<ImageView>(R.id.signImage).rotation = -90F
    }

    //读取本地图片
    fun getLoacalBitmap(url: String): Bitmap? {
        try {
            val fis = FileInputStream(url)
            return BitmapFactory.decodeStream(fis)  ///把流转化为Bitmap图片
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * 提交数据
     */
    fun sub() {
        // "到访不遇" needs at least one photo in images2. "正常" and "隐患" with the meter box unticked
        // need a reading above 0 and an IC remainder of at least 0. Other statuses pass without
        // checks.
        if (statusArray[paramStatus] == "到访不遇") {
            if (images2 == null || images2!!.size <= 0) {
                Toast.makeText(this, "必须上传照片", Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked && (statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患")) {
                if (findViewById<EditText>(R.id.lastChargePointer).text.trim().isEmpty()) {
                    Toast.makeText(this, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                    return
                }
                // Non-numeric text turns into 0.0 here and is rejected, so "abc" and "0" both fail
                // this check.
                if ((findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDoubleOrNull() ?: 0.0) <= 0) {
                    Toast.makeText(this, "本次表数必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.icAllowance).text.trim().isEmpty()) {
                    Toast.makeText(this, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                    return
                }
                // Only negative values are rejected, so an IC remainder of "0" passes.
                if (findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble() < 0) {
                    Toast.makeText(this, "IC卡余量必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
            }

        }
        // The number passed to ScMemberHelp picks the notice type: 1 for "到访不遇", 0 for "正常", 2 for
        // "隐患". The callback runs confirmDFBY before subData because subData reads the planStatus
        // that confirmDFBY sets.
        if (statusArray[paramStatus] == "到访不遇") {
            ScMemberHelp().showScSaveDialog(
                this,
                1,
                "“到访不遇”通知单",
                scPlanUserInfo!!,
                scUser,
                printDev
            ) {
                confirmDFBY()
                subData()
            }
        } else if (statusArray[paramStatus] == "正常") {
            ScMemberHelp().showScSaveDialog(
                this,
                0,
                "安检情况”通知单",
                scPlanUserInfo!!,
                scUser,
                printDev
            ) {
                confirmDFBY()
                subData()
            }
        } else if (statusArray[paramStatus] == "隐患") {
            // A hazard status with no hazard content and no other text gets only a plain confirm
            // dialog, with no notice dialog.
            if ((scPlanUserInfo!!.dangerContent == null || scPlanUserInfo!!.dangerContent!!.isEmpty()) && (scPlanUserInfo!!.dangerOther == null || scPlanUserInfo!!.dangerOther!!.isEmpty())
            ) {
                AlertDialog.Builder(this)
                    .setTitle("是否需要保存?")
                    .setPositiveButton("确认") { _, _ ->
                        confirmDFBY()
                        subData()
                    }
                    .setNeutralButton("取消", null)
                    .create().show()
            } else {
                ScMemberHelp().showScSaveDialog(
                    this,
                    2,
                    "“隐患整改通知书”",
                    scPlanUserInfo!!,
                    scUser,
                    printDev
                ) {
                    confirmDFBY()
                    subData()
                }
            }
        } else {
            // Every other status gets the plain confirm dialog. Cancel leaves the record
            // untouched.
            AlertDialog.Builder(this)
                .setTitle("是否需要保存?")
                .setPositiveButton("确认") { _, _ ->
                    confirmDFBY()
                    subData()
                }
                .setNeutralButton("取消", null)
                .create().show()
        }
    }



    fun printZcData() {
        // The print number is the current time down to the minute, so two prints within the same
        // minute get the same number.
        val printNo = DateUtil.getDateTime("yyyyMMddHHmm")
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日")
        val typ = when (scPlanUserInfo?.meterType) {
            0 -> "机表"
            1 -> "卡表"
            3 -> "物联网表"
            else -> ""
        }

        // Each hazard entry must hold a "|" because d[1] is read. Example: "A|自行整改,B|上门整改,C|自行整改"
        // gives rac "A,C" and rac_door "B"; a side with no match becomes "无".
        var rac = ""
        scPlanUserInfo?.dangerContent?.let {
            if (it.isNotEmpty()) {
                it.split(",").forEach {
                    val d = it.split("|")
                    if (d[1] == "自行整改") {
                        if (rac.isNotEmpty()) {
                            rac += ","
                        }
                        rac += d[0]
                    }
                }
            }
        }
        if (rac.isEmpty()) {
            rac = "无"
        }
        var rac_door = ""
        scPlanUserInfo?.dangerContent?.let {
            if (it.isNotEmpty()) {
                it.split(",").forEach {
                    val d = it.split("|")
                    if (d[1] == "上门整改") {
                        if (rac_door.isNotEmpty()) {
                            rac_door += ","
                        }
                        rac_door += d[0]
                    }
                }
            }
        }
        if (rac_door.isEmpty()) {
            rac_door = "无"
        }

        val bus = EventBus.getDefault()
        // Sends the notice data as a PrintAjqkBus event; the printing itself is done by whatever
        // subscribes to it.
        bus.post(
            PrintAjqkBus(printNo,
                printDate,
                scUser.optUserId.toString(),
                scPlanUserInfo?.userId.toString(),
                scPlanUserInfo?.userName.toString(),
                scPlanUserInfo?.address.let {
                    if (StringUtils.isEmptyString(it)) {
                        ""
                    } else {
                        it
                    }
                }.toString(),
                scPlanUserInfo?.meterNumber.toString(),
                typ,
                scPlanUserInfo?.factoryName.toString(),
                scPlanUserInfo?.lastChargePointer.toString(),
                rac,
                rac_door,
                scUser.realname.toString()
            )
        )
    }

    fun printDfbyData() {
        try {
            //查询打印机状态
            if (mGpService?.getPrinterCommandType(mPrinterIndex) == 1) {
                val status = mGpService?.queryPrinterStatus(mPrinterIndex, 500)
                // Only status 0 leads to posting the print event. Any other status shows "打印机错误！".
                if (status == 0) {
                    _printDfbyData()
                } else {
                    Toast.makeText(applicationContext, "打印机错误！", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun _printDfbyData(){
        val printNo = DateUtil.getDateTime("yyyyMMddHHmm")
        // This date also includes hours and minutes, unlike the other two notices.
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日HH时mm分")

        val bus = EventBus.getDefault()
        bus.post(
            PrintDfbyBus(printNo, printDate, scUser.optUserId.toString(),
                scPlanUserInfo?.userName.toString(),
                scPlanUserInfo?.address.let {
                    if (StringUtils.isEmptyString(it)) {
                        ""
                    } else {
                        it
                    }
                }.toString()
            )
        )
    }

    fun printYhzgtzsData(){
        val printNo = DateUtil.getDateTime("yyyyMMddHHmm")
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日")

        // Same split as in printZcData, with the same rule that every entry needs a "|". The
        // result goes into PrintRqaqyhBus.
        var rac = ""
        scPlanUserInfo?.dangerContent?.let {
            if (it.isNotEmpty()) {
                it.split(",").forEach {
                    val d = it.split("|")
                    if (d[1] == "自行整改") {
                        if (rac.isNotEmpty()) {
                            rac += ","
                        }
                        rac += d[0]
                    }
                }
            }
        }
        if (rac.isEmpty()) {
            rac = "无"
        }
        var rac_door = ""
        scPlanUserInfo?.dangerContent?.let {
            if (it.isNotEmpty()) {
                it.split(",").forEach {
                    val d = it.split("|")
                    if (d[1] == "上门整改") {
                        if (rac_door.isNotEmpty()) {
                            rac_door += ","
                        }
                        rac_door += d[0]
                    }
                }
            }
        }
        if (rac_door.isEmpty()) {
            rac_door = "无"
        }

        val bus = EventBus.getDefault()
        bus.post(
            PrintRqaqyhBus(printNo,
                printDate,
                scUser.optUserId.toString(),
                scPlanUserInfo?.userId.toString(),
                scPlanUserInfo?.userName.toString(),
                scPlanUserInfo?.address.let {
                    if (StringUtils.isEmptyString(it)) {
                        ""
                    } else {
                        it
                    }
                }.toString(),
                rac.toString(),
                rac_door.toString(),
                scUser.realname.toString()
            )
        )
    }




    fun confirmDFBY() {
        // The IC remainder is copied only while the meter box is unticked; a blank field gives
        // 0.0.
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            scPlanUserInfo!!.yl = if (TextUtils.isEmpty(findViewById<EditText>(R.id.icAllowance).text)) 0.0
            else findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble()
        }
        // A blank meter-balance field leaves the earlier meterBalance on the record.
        if (findViewById<EditText>(R.id.bjyl).text.toString().trim().isNotEmpty()) {
            scPlanUserInfo!!.meterBalance = findViewById<EditText>(R.id.bjyl).text.toString().trim().toDouble()
        }
        scPlanUserInfo!!.gasEquipRql = if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipOther = if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).text.toString().trim()
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).text.toString().trim()
        scPlanUserInfo!!.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0
        // Stores the fixed name when the box is ticked and "" otherwise. getData and initData tick
        // the box for any non-empty value.
        scPlanUserInfo!!.checkEducationName = if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""

        scPlanUserInfo!!.planStatus = statusArray[paramStatus]
        scPlanUserInfo!!.receptionist = findViewById<EditText>(R.id.receptionist).text.toString()
        // Only positions 0 to 2 are mapped. Any other selection keeps the earlier relationship.
        if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) {
            scPlanUserInfo!!.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
            scPlanUserInfo!!.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
            scPlanUserInfo!!.relationship = "亲属"
        }
    }

    fun subData() {
        var yl = 0.0

        // yl = reading + IC remainder - totalBuyGas, computed only for "正常" or "隐患" with the meter
        // box unticked. Example: 100 + 15 - 120 = -5, within ±10, so the record is saved directly;
        // a totalBuyGas of 130 gives -15, which is flagged.
        if (!(scPlanUserInfo?.planStatus == "到访不遇") && !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked&&(statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患")) {

            yl = findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().toDouble() +
                    findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble()
            if (scPlanUserInfo?.totalBuyGas != null) {
                yl -= scPlanUserInfo?.totalBuyGas!!.toDouble()
            }
        }
        //未充值
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked && findViewById<EditText>(R.id.lastChargePointer).text.isNotEmpty() && findViewById<EditText>(R.id.icAllowance).text.isNotEmpty()) {
            val v1 = if (findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().isNotEmpty()) findViewById<EditText>(R.id.lastChargePointer).text!!.toString().trim().toDouble() else 0.0
            val v2 = if (findViewById<EditText>(R.id.icAllowance).text.toString().trim().isNotEmpty()) findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble() else 0.0
            var sum = 0.0
            if (scPlanUserInfo?.totalBuyGas != null) {
                sum += (scPlanUserInfo?.totalBuyGas!!.toDouble())
            }

            scPlanUserInfo!!.wcz = (sum - (v1 + v2)).toInt()
        }
        // Stores the raw text of the reading, so an empty field is saved as "".
        scPlanUserInfo!!.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text.toString()
        // Cleared first and then rebuilt from images2 as comma-joined paths, skipping empty
        // entries. Example: [a, "", b] becomes "a,b".
        scPlanUserInfo!!.imgs = ""
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).text.toString()

        scPlanUserInfo!!.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
        scPlanUserInfo!!.gasMeterSecurity = if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.latitudeMemo = LatitudeMemo
        scPlanUserInfo!!.longitudeMemo = LongitudeMemo
        // Stores 1 when ticked and 2 when not, so 0 never comes from this line.
        scPlanUserInfo!!.isRepeat = if (findViewById<CheckBox>(R.id.repeat).isChecked) 1 else 2

        // The check date is stamped on the first save or on a repeat check. Any other save keeps
        // the earlier date.
        if (scPlanUserInfo!!.status == 0 || findViewById<CheckBox>(R.id.repeat).isChecked)
            scPlanUserInfo!!.safeCheckDate =  DateUtil.getDateTime("yyyy-MM-dd HH:mm")

        if (images1 != null && images1.size > 0) {
            // Only the first meter photo is stored.
            scPlanUserInfo!!.meterPhoto = images1[0]
        }
        if (images2 != null && images2.size > 0) {

            images2.forEach {
                if (it.isNotEmpty()) {
                    if (scPlanUserInfo!!.imgs != null && scPlanUserInfo!!.imgs!!.isNotEmpty()) {
                        scPlanUserInfo!!.imgs += ","
                    }
                    scPlanUserInfo!!.imgs += it
                }
            }
        }
        // Because status is already 1 here, jumpNext's draft-deletion branch does not run on this
        // path.
        scPlanUserInfo!!.status = 1
        // When yl is outside ±10, the record is saved once with matter 1 before the dialog opens,
        // so even "取消" leaves it saved and flagged. "确认" resets matter to 0, saves again and moves
        // on to the next household.
        if (yl > 10.0 || yl < -10.0) {
            scPlanUserInfo!!.matter = 1
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!,2)

            android.app.AlertDialog.Builder(this)
                .setTitle("数据异常，是否录入有误?")
                .setPositiveButton("确认") { di, i ->
                    scPlanUserInfo!!.matter = 0
                    ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!,2)
                    Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
                    jumpNext()
                    EventBus.getDefault().post(MemberQueryBus())
                }
                .setNeutralButton("取消", null).create().show()
        } else {
            scPlanUserInfo!!.matter = 0
                    ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!,2)
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(this, "保存成功", 1).show()
                    jumpNext()
            // Posted after jumpNext, even when jumpNext has already called finish().
            EventBus.getDefault().post(MemberQueryBus())
        }
    }



    /**
     * 跳转到下一户，没有下一户时关闭页面
     */
    fun jumpNext() {
        // Deletes the draft for an unsaved record and logs whether it is gone. It does not run
        // after subData, because subData sets status to 1 first.
        if (scPlanUserInfo!!.status == 0) {
            SystemConst.getInstance().deleteTempData(id)
            Log.i("aaa", if (SystemConst.getInstance().getTempUser(id) == null) "null" else "优质")
        }

//最后一户 已完成/未完成的时候
        val tempInfo = ScPlanUserInfoDao.getInsterce(this@ScCycleMemberDetailActivity)
            .nextInfo(scPlanUserInfo!!.rownumber!!, 2, scPlanUserInfo!!.villageId.toString())
        if (tempInfo == null || tempInfo!!.id == null) {
            finish()
        } else {
            getIsSafeCheck(tempInfo.userId!!, tempInfo.id!!, tempInfo.planId!!)
        }
    }


    fun setPermissionX() {
        // Location starts only when both permissions are granted. Otherwise the coordinates stay
        // empty strings.
        PermissionX.init(this as FragmentActivity)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ).request { allGranted, _, _ ->
                if (allGranted) {
                    initLocation()
                }
            }

    }

    fun initLocation() {
        // 权限同意之后  实例化A定位监听类
        val aMapLocationListenerUtils = AMapLocationListenerUtils(this)
        //设置定位成功回调方法，返回定位成功状态及定位结果
        aMapLocationListenerUtils.setListener(object : AMapLocationListenerUtils.LocationListener {

            //取到定位数据
            override fun success(aMapLocation: AMapLocation) {
                //可在其中解析amapLocation获取相应内容。
                val address = aMapLocation!!.address
                LogUtils.v(address)
                LatitudeMemo = aMapLocation.latitude.toString()
                LongitudeMemo = aMapLocation.longitude.toString()
            }

            //定位失败回调
            override fun error() {
                LogUtils.v("获取定位失败")
            }
        })
        //lifecycle添加定位观察者
        lifecycle.addObserver(aMapLocationListenerUtils)
    }


    /**
     * 保存信息 并退出
     */
    private fun onFinish() {
        // Only a record never saved (status 0) gets a draft. A saved record just closes, and edits
        // after its last save are dropped.
        if (scPlanUserInfo != null) {
            if (scPlanUserInfo!!.status == 0) {
                saveTempData()
            }
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handles only the first back-key event. Repeat events from a held key go to the
            // default handling.
            if (event!!.getRepeatCount() == 0) {
                onFinish()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }


    /**
     * 保存信息
     */
    private fun saveTempData() {

        // Keeps the same fields that confirmDFBY and subData put on the record, but as a draft
        // keyed by id. The IC remainder and meter balance stay as text; blank values are not
        // written.
        val tempInfo = TempUserInfo()
        LogUtils.v("........" + !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked)

        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            tempInfo.yl = findViewById<EditText>(R.id.icAllowance).text.trim().toString()
        }
        if (findViewById<EditText>(R.id.bjyl).text.trim().toString().length > 0) {
            tempInfo.meterBalance = findViewById<EditText>(R.id.bjyl).text.trim().toString()
        }
        tempInfo.gasEquipRql = if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
        tempInfo.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        tempInfo.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        tempInfo.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        tempInfo.gasEquipOther = if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0
        tempInfo.gasEquipOtherValue =
            findViewById<EditText>(R.id.qtText).text.toString().trim().toString()
        tempInfo.memo = findViewById<EditText>(R.id.memo).text.toString().trim().toString()
        tempInfo.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0
        tempInfo.checkEducationName =
                    if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""
        tempInfo!!.planStatus = statusArray.get(paramStatus)

        tempInfo.receptionist = findViewById<EditText>(R.id.receptionist).text.toString()
        //关系
        if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) {
            tempInfo.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
            tempInfo.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
            tempInfo.relationship = "亲属"
        }

        //获取上次指示值
        tempInfo?.lastChargePointer =
            findViewById<EditText>(R.id.lastChargePointer).text.toString()
        tempInfo.imgs = ""
        // Sets memo a second time without trimming, so the untrimmed text is what the draft keeps.
        tempInfo.memo = findViewById<EditText>(R.id.memo).text.toString()
        tempInfo?.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
        tempInfo?.gasMeterSecurity =
            if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
        tempInfo?.latitudeMemo = LatitudeMemo
        tempInfo?.longitudeMemo = LongitudeMemo
        if (images1.size > 0) {
            tempInfo.meterPhoto = images1[0]
        }
        if (images2.size > 0) {
            for (path in images2) {
                if (!TextUtils.isEmpty(path)) {
                    if (tempInfo?.imgs != null && tempInfo.imgs!!.length > 0) {
                        tempInfo.imgs += ","
                    }
                    tempInfo?.imgs = tempInfo.imgs + path
                }
            }
        }
        // The hazard fields and the signature path are copied from scPlanUserInfo, since they live
        // there and not in any form widget.
        tempInfo?.dangerContent = scPlanUserInfo!!.dangerContent
        tempInfo?.dangerOther = scPlanUserInfo!!.dangerOther
        tempInfo?.dangerImages1 = scPlanUserInfo!!.dangerImages1
        tempInfo?.autograph = scPlanUserInfo!!.autograph
        SystemConst.getInstance().saveTempData(id, tempInfo)
    }


	// Fills the form from a saved TempUserInfo record.
	private fun initData(tempUserInfo: TempUserInfo) {
		if (tempUserInfo.autograph != null && tempUserInfo.autograph!!.isNotEmpty()) {
			// Puts the draft's signature path back on the record, so a later save keeps it.
			scPlanUserInfo!!.autograph = tempUserInfo.autograph
			showSignImage1(tempUserInfo.autograph!!)
		}
		if (!TextUtils.isEmpty(tempUserInfo.imgs)) {
			//回显用户图添加本地选择的图片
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
		if (tempUserInfo.checkEducationName != null
			&& tempUserInfo.checkEducationName.toString().isNotEmpty()
		) {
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
		if (scPlanUserInfo?.isrecheck != null) {
			findViewById<CheckBox>(R.id.isrecheck).isChecked = tempUserInfo.isrecheck == 1
		}
		findViewById<EditText>(R.id.icAllowance).setText(tempUserInfo.yl ?: "")
		findViewById<EditText>(R.id.bjyl).setText(tempUserInfo.meterBalance?.toString() ?: "")
		findViewById<EditText>(R.id.lastChargePointer).setText(
			Editable.Factory.getInstance()
				.newEditable("${tempUserInfo.lastChargePointer}")
		)
		findViewById<EditText>(R.id.memo).setText(tempUserInfo.memo ?: "")
		if (tempUserInfo.meterType != null) {
			if (tempUserInfo.meterType == 0) {
				findViewById<TextView>(R.id.meterType).text = "机表"
			} else if (tempUserInfo.meterType == 1) {
				findViewById<TextView>(R.id.meterType).text = "卡表"
			} else if (tempUserInfo.meterType == 3) {
				findViewById<TextView>(R.id.meterType).text = "物联网表"
			}
		}
		// Same position lookup as in getData, last match or 0. The second initSpinnerSort call
		// replaces the adapter and sets the sections again.
		if (tempUserInfo.planStatus != null && tempUserInfo.planStatus!!.isNotEmpty()) {
			var position = 0
			statusArray.forEachIndexed { index, s ->
				if (s == tempUserInfo.planStatus) {
					position = index
				}
			}
			initSpinnerSort(position)
		} else {
			initSpinnerSort(0)
		}


		// Put back on the record so that sub, the print methods and a later saveTempData see the
		// draft's hazard data.
		scPlanUserInfo!!.dangerContent = tempUserInfo.dangerContent
		scPlanUserInfo!!.dangerOther = tempUserInfo.dangerOther
		scPlanUserInfo!!.dangerImages1 = tempUserInfo.dangerImages1
		var content = ""
		if (tempUserInfo.dangerContent != null && tempUserInfo.dangerContent!!.isNotEmpty()) {
			// Entries are comma separated; only the part before "|" is shown.
			tempUserInfo.dangerContent!!.split(",").forEach {
				if (content.isNotEmpty()) {
					content += ","
				}
				val mp = it.split("|").toTypedArray()
				content += mp[0]
			}
		}
		findViewById<TextView>(R.id.dangerText).text =
			content + (if (!TextUtils.isEmpty(content)) ";" + scPlanUserInfo!!.dangerOther else "")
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

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onDownloadBus(event: EditAddressBus) {
		getData()
	}

	fun getIsSafeCheck(userId: String, id: String, planId: Int) {
		ToastUtils?.toastLoading(this)
		val map = HashMap<String, Any>()
		// Request keys userID, safePlanID and checkType; checkType is 2, the same type every DAO
		// call here uses.
		map["userID"] = userId
		map["safePlanID"] = planId
		map["checkType"] = 2
		ScApi.getApiUrl().getIsSafeCheck(map)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(object : BaseObserver<String>() {
				override fun onSuccess(result: String) {
					LogUtils.d(result)
					ToastUtils.dismissTipDialog()
					// "false" means not checked yet, so the record opens directly. Any reply other
					// than "false" or "true" shows "获取数据失败".
					if (result == "false") {
						jumpActivity(id)
					} else if (result == "true") {
						val info = ScPlanUserInfoDao.getInsterce(this@ScCycleMemberDetailActivity)
							.load(id, 2)
						// Marks the local record as checked with dataUpdate 1 before asking. The
						// mark stays even if the user cancels, and it is what makes the repeat box
						// visible on the opened page.
						info.status = 1
						info.dataUpdate = 1
						ScPlanUserInfoDao.getInsterce(this@ScCycleMemberDetailActivity)
							.edit(info, 2)
						AlertDialog.Builder(this@ScCycleMemberDetailActivity)
							.setTitle("该户已安检，是否重复安检?")
							.setPositiveButton("确认") { _, _ -> jumpActivity(id) }
							.setNeutralButton("取消", null)
							.create()
							.show()
					} else {
						ToastUtils.toastFail("获取数据失败")
					}
				}

				// Closes the loading tip. The error text is shown only when it is non-empty.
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
	 * Opens a new instance of this page for the given id and finishes this one. onDestroy then
	 * unregisters it from the bus, and no draft is written because onFinish is not called.
	 */
	fun jumpActivity(id: String) {
		val intent = Intent(this, ScCycleMemberDetailActivity::class.java)
		intent.putExtra("id", id)
		startActivity(intent)
		finish()
	}

}
