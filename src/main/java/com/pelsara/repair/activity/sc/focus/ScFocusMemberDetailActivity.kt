/*
 * Runs one household's gas safety-check form: a record is read from the local ScPlanUserInfo table
 * by the intent's id, shown in the views, edited, and stored again. onCreate loads status labels
 * into statusArray before getData, because getData maps the stored status to a spinner index; for
 * an unchecked record (status 0) a draft is restored by initData and saved again by saveTempData
 * on leaving. Saving runs sub for validation and a dialog, then confirmDFBY and subData, which
 * copy the form into scPlanUserInfo, store it and advance through jumpNext. Moving between
 * households asks the server in getIsSafeCheck, then starts a fresh copy of this screen.
 */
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
import android.text.Editable
import android.text.TextUtils
import android.widget.Spinner
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.PopupWindow
import com.donkingliang.imageselector.utils.ImageSelector
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailHistoryActivity
import com.pelsara.repair.core.util.DimenUtils
import com.pelsara.repair.service.SecurityCheckService
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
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
import java.io.FileInputStream
import java.io.FileNotFoundException
import com.donkingliang.imageselector.utils.StringUtils
import com.pelsara.repair.bus.PrintAjqkBus
import com.pelsara.repair.bus.PrintDfbyBus
import com.pelsara.repair.bus.PrintRqaqyhBus
import com.pelsara.repair.bus.MemberQueryBus
import android.util.Log
import android.view.KeyEvent
import com.amap.api.location.AMapLocation
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.core.util.AMapLocationListenerUtils
import com.permissionx.guolindev.PermissionX
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.annotation.SuppressLint
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap

/**
 * Extends BasePrintActivity, whose onDeviceConnected hook supplies the printer; scPlanUserInfo,
 * the two image lists and statusArray with paramStatus are the state that nearly every handler
 * below reads or writes.
 */
class ScFocusMemberDetailActivity : BasePrintActivity() {
    /**
     * Each of these three flags tracks whether its collapsible section is open; each click flips
     * the flag and sets the section to VISIBLE or GONE to match.
     */
    private var isShowMemberInfo = false
    private var isShowGasInfo = false
    private var isShowSign = false
    /**
     * Index into statusArray of the chosen status. It is set by the spinner listener, by
     * initSpinnerSort and by the status dialog, and read by sub, confirmDFBY, subData and
     * saveTempData to get the status label, so it must stay inside statusArray's bounds whenever
     * that list is replaced.
     */
    private var paramStatus = 0
    /**
     * The record being edited; it is null until getData loads it, and almost every method below
     * dereferences it with !!, so they all rely on getData having found a row for id.
     */
    private var scPlanUserInfo: ScPlanUserInfo? = null
    /**
     * Logged-in user read once in onCreate; its realname is stamped onto photos and its optUserId
     * and realname go into the print events.
     */
    private lateinit var scUser: ScUser
    var transferee: Transferee? = null
    private var id: String? = null
    var sortAdapter: ArrayAdapter<String>? = null
    /**
     * Meter photo paths; subData keeps only the first entry as meterPhoto, and refImage1 hides the
     * camera button while the list is non-empty.
     */
    var images1 = ArrayList<String>()
    /**
     * On-site photo paths, capped at 5 by the addImg handler and joined with commas into imgs when
     * saving or drafting.
     */
    var images2 = ArrayList<String>()
    /**
     * REQUEST_DANGER, REQUEST1 and REQUEST2 hold distinct values 3, 1 and 2, which is how
     * onActivityResult tells the hazard screen and the two camera flows apart.
     */
    private var REQUEST_DANGER = 3
    /**
     * Default labels, replaced in onCreate by the names from ScPlanStateDao; the branches below
     * compare against literal labels, so a stored state name that differs from them gets none of
     * the special handling.
     */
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
    /**
     * Meter side sent by updateBiaohao; it starts as "左", changes only when the left or right
     * button in showEditBiao is pressed, and keeps its last value across popups.
     */
    private var editBiaoxiang = "左"
    /**
     * Latitude and longitude as text from the location callback; they stay empty when permission
     * is refused or no fix arrives, and are copied into the record or draft at save time.
     */
    private var LatitudeMemo = ""
    private var LongitudeMemo = ""

    private var REQUEST1 = 1
    private var REQUEST2 = 2

    private var mPrinterIndex = 0
    private var mGpService: GpService? = null

    /**
     * Printer handle handed to ScMemberHelp.showScSaveDialog; it stays null until
     * onDeviceConnected succeeds.
     */
    private var printDev: AidlPrinter? = null
    /**
     * Any failure while fetching or wrapping the device is printed and swallowed, leaving printDev
     * as it was.
     */
    override fun onDeviceConnected(deviceManager: AidlDeviceManager?) {
        try {
            // 8195: printer device type
            printDev = AidlPrinter.Stub.asInterface(deviceManager?.getDevice(8195))
            initPrinter()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs the printer's initPrinter call on a new thread so the remote call does not block the UI
     * thread; a null printDev raises an exception inside the try, which is printed and ignored.
     */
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

    /**
     * Printer state listener whose three callbacks all do nothing.
     */
    private val callback: AidlPrinterStateChangeListener = object : AidlPrinterStateChangeListener.Stub() {
        @Throws(RemoteException::class)
        override fun onPrintFinish() {}
        override fun onPrintError(errorCode: Int) {}
        @Throws(RemoteException::class)
        override fun onPrintOutOfPaper() {}
    }

    /**
     * Unregisters from EventBus to pair with the register call in onCreate, and releases the image
     * viewer.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        transferee?.destroy()
    }

    /**
     * Wiring order matters here: the relation spinner is built before getData so getData can
     * select a relation, and the status labels are loaded before getData so the stored status can
     * be mapped to an index.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail)
        LogUtils.v("ScFocusMemberDetailActivity")
        EventBus.getDefault().register(this)
        setPermissionX()
        val context: Context = this

        // The !! means a missing logged-in user stops the screen at creation.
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
        // A ticked box hides the reading section; sub, confirmDFBY, subData and saveTempData then
        // skip the pointer and IC allowance fields.
        findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.gasMeterSecurityCheck).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.gasMeterSecurityCheck).setVisibility(View.VISIBLE)
            }
        }
        findViewById<LinearLayout>(R.id.more).setOnClickListener({ v -> showMore() })
        // Clearing also drops the autograph path, so a previously saved signature file is not
        // submitted with the record.
        findViewById<LinearLayout>(R.id.clean).setOnClickListener { view ->
            findViewById<SignView>(R.id.sign).clear()
            scPlanUserInfo!!.autograph = null
        }
        // Hides the pad and shows the "again" button, then saveSign writes the drawing to a file
        // and shows it rotated in signImage.
        findViewById<LinearLayout>(R.id.writeFinish).setOnClickListener { view ->
            findViewById<SignView>(R.id.sign).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.writeFinish).setVisibility(View.GONE)

            findViewById<LinearLayout>(R.id.writeAgain).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.clean).setVisibility(View.GONE)
            saveSign()
        }
        // Same visibility result as the writeName handler below: the pad and its clean and finish
        // buttons appear, the two entry buttons hide.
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
        // Shows totalBuyGas minus (pointer plus IC allowance) without saving it. Fields that are
        // only whitespace pass the emptiness checks and count as 0.0; for example totalBuyGas 100,
        // pointer 60 and allowance 30 show 10.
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
            val totalBuyGas = scPlanUserInfo?.totalBuyGas?.toDouble() ?: 0.0
            findViewById<TextView>(R.id.errorVal).setText(
                NumberUtil.sub(totalBuyGas, NumberUtil.add(pointer, allowance)).toString()
            )
        }
        // Caps on-site photos at 5 before opening the camera; the result arrives in
        // onActivityResult under REQUEST2.
        findViewById<LinearLayout>(R.id.addImg).setOnClickListener { view ->
            if (images2.size >= 5) {
                Toast.makeText(context, "最多添加5张照片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showPopupWindow1()
        }
        // Looks up the previous row by rownumber within the same village and kind 3; a hit is
        // checked with the server in getIsSafeCheck, which may replace this screen.
        findViewById<TextView>(R.id.prev).setOnClickListener { v ->
            val scPlanUserInfo1 = ScPlanUserInfoDao.getInsterce(context).prevInfo(
                scPlanUserInfo!!.rownumber!!, 3, scPlanUserInfo!!.villageId.toString()
            )
            if (scPlanUserInfo1 != null && scPlanUserInfo1.id != null) {
                getIsSafeCheck(
                    scPlanUserInfo1.userId!!,
                    scPlanUserInfo1.id!!,
                    scPlanUserInfo1.planId!!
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
        // The status list comes from the local ScPlanStateDao table; if it is empty the form is
        // never filled and only a failure toast is shown.
        val list = ScPlanStateDao.getInsterce(context).query()
        if (list!!.size > 0) {
            val temp = ArrayList<String>()
            for (state: ScPlanState in list) {
                temp.add(state.stateName.toString())
            }
            statusArray = temp
            getData()
            // The repeat checkbox is hidden by default and shown only for an already-checked
            // record whose dataUpdate is 1, which getIsSafeCheck writes when the server says the
            // household was checked.
            findViewById<CheckBox>(R.id.repeat).setVisibility(View.GONE)
            // A draft exists only for unchecked records; it is applied over the database values
            // and then deleted so it is restored only once.
            if (scPlanUserInfo!!.status == 0) {
                var tempUserInfo = SystemConst.getInstance().getTempUser(id)
                if (tempUserInfo != null) {
                    initData(tempUserInfo)
                    SystemConst.getInstance().deleteTempData(id)
                }
            } else {
                if (scPlanUserInfo!!.dataUpdate != null && scPlanUserInfo!!.dataUpdate == 1) {
                    findViewById<CheckBox>(R.id.repeat).setVisibility(View.VISIBLE)
                }
            }
        } else {
            ToastUtils.toastInfo("获取安检状态失败")
        }
    }


    /**
     * Loads the record for id and kind 3 and pushes every field into the views. It is also re-run
     * after edits (updateBiaohaoLocation, EditAddressBus), so photo lists skip paths already
     * present, and checkboxes are only ever set to true, never cleared, by this method.
     */
    fun getData() {
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!, 3)
        if (scPlanUserInfo?.autograph != null && scPlanUserInfo?.autograph!!.isNotEmpty()) {
            showSignImage1(scPlanUserInfo?.autograph!!)
        }
        // imgs and meterPhoto are comma-separated path lists, e.g. "a.jpg,b.jpg" adds two entries.
        if (!TextUtils.isEmpty(scPlanUserInfo?.imgs)) {
            images2.addAll(scPlanUserInfo?.imgs!!.split(",").filter { !images2.contains(it) })
            refImage2()
        }
        if (scPlanUserInfo?.meterPhoto != null) {
            images1.addAll(scPlanUserInfo?.meterPhoto!!.split(",").filter { !images1.contains(it) })
            refImage1()
        }
        // Meter type 1 shows errorBtn1 instead of errorBtn; a null or any other type shows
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
        if (scPlanUserInfo?.xianGouType != null && scPlanUserInfo?.xianGouType == 1) {
            findViewById<CheckBox>(R.id.limit).isChecked = true
        }
        if (scPlanUserInfo?.gasMeterSecurity != null && scPlanUserInfo?.gasMeterSecurity == 1) {
            findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.checkEducationName != null) {
            if (scPlanUserInfo?.checkEducationName.toString().length > 0) {
                findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
            }
        }
        findViewById<TextView>(R.id.userId).text = scPlanUserInfo?.userId
        findViewById<TextView>(R.id.userName).text = scPlanUserInfo?.userName
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.userName)
        findViewById<TextView>(R.id.address).text = scPlanUserInfo?.ajaddress
        if (scPlanUserInfo?.gasEquipRql != null && scPlanUserInfo?.gasEquipRql == 1) {
            findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipRqrsq != null && scPlanUserInfo?.gasEquipRqrsq == 1) {
            findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipRqbgl != null && scPlanUserInfo?.gasEquipRqbgl == 1) {
            findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipBwrg != null && scPlanUserInfo?.gasEquipBwrg == 1) {
            findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipOther != null && scPlanUserInfo?.gasEquipOther == 1) {
            findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
        }
        if (scPlanUserInfo?.gasEquipOtherValue != null) {
            findViewById<EditText>(R.id.qtText).setText(scPlanUserInfo?.gasEquipOtherValue)
        }
        // These two checks reveal reexamination for two escaped status strings, but
        // initSpinnerSort later resets reexamination from the selected status, so the final
        // visibility is decided there.
        if (scPlanUserInfo?.planStatus != null) {
            if (scPlanUserInfo?.planStatus == "\u9690\u60a3") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }
        if (scPlanUserInfo?.planStatus != null) {
            if (scPlanUserInfo?.planStatus == "\u5230\u8bbf\u4e0d\u9047") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }
        if (scPlanUserInfo?.isrecheck != null) {
            findViewById<CheckBox>(R.id.isrecheck).isChecked = scPlanUserInfo?.isrecheck == 1
        }
        if (scPlanUserInfo?.isRepeat != null) {
            findViewById<CheckBox>(R.id.repeat).isChecked = scPlanUserInfo?.isRepeat == 1
        }
        // A null mobilePhone becomes the text "null" through toString.
        findViewById<EditText>(R.id.phone).setText(
            Editable.Factory.getInstance().newEditable(scPlanUserInfo?.mobilePhone.toString())
        )
        findViewById<TextView>(R.id.lastChangeMeterDate).text = scPlanUserInfo?.lastChangeMeterDate
        findViewById<TextView>(R.id.lastChargeDate).text = scPlanUserInfo?.lastChargeDate
        findViewById<TextView>(R.id.meterNumber).text = scPlanUserInfo?.meterNumber
        findViewById<EditText>(R.id.icAllowance).setText(
            if (scPlanUserInfo?.yl != null) scPlanUserInfo?.yl.toString() else ""
        )
        findViewById<EditText>(R.id.bjyl).setText(
            if (scPlanUserInfo?.meterBalance != null) scPlanUserInfo?.meterBalance.toString() else ""
        )
        findViewById<TextView>(R.id.lastNum).text =
            if (scPlanUserInfo?.lastChargePointer != null) scPlanUserInfo?.lastChargePointer else ""
        // Only an already-checked record (status 1) has its stored pointer put back into the
        // editable field; otherwise the field keeps its current text.
        if (scPlanUserInfo != null && scPlanUserInfo?.status == 1) {
            findViewById<EditText>(R.id.lastChargePointer).setText(
                Editable.Factory.getInstance().newEditable(scPlanUserInfo?.lastChargePointer.toString())
            )
        }
        findViewById<EditText>(R.id.memo).setText(
            if (scPlanUserInfo?.memo == null) "" else scPlanUserInfo?.memo
        )
        // Codes 0, 1 and 3 each set a fixed label; any other code leaves the meterType view
        // unchanged.
        if (scPlanUserInfo?.meterType != null) {
            if (scPlanUserInfo?.meterType == 0) {
                findViewById<TextView>(R.id.meterType).text = "\u673a\u8868"
            } else if (scPlanUserInfo?.meterType == 1) {
                findViewById<TextView>(R.id.meterType).text = "\u5361\u8868"
            } else if (scPlanUserInfo?.meterType == 3) {
                findViewById<TextView>(R.id.meterType).text = "\u7269\u8054\u7f51\u8868"
            }
        }
        findViewById<TextView>(R.id.biaomodel).text = scPlanUserInfo?.biaomodel
        findViewById<TextView>(R.id.biaoxiang).text = scPlanUserInfo?.biaoxiang
        findViewById<TextView>(R.id.factoryName).text = scPlanUserInfo?.factoryName
        findViewById<TextView>(R.id.songQiDate).text = scPlanUserInfo?.songQiDate
        findViewById<TextView>(R.id.lastSafeDate).text = scPlanUserInfo?.lastSafeDate
        // Card meters (type 1) show totalBuyGas in this view, while types 0 and 3 show
        // lastChargePointer there instead; other types leave it unchanged.
        if (scPlanUserInfo?.meterType == 1) {
            findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.totalBuyGas
        } else if (scPlanUserInfo?.meterType == 0 || scPlanUserInfo?.meterType == 3) {
            findViewById<TextView>(R.id.totalBuyGas).text = scPlanUserInfo?.lastChargePointer
        }
        findViewById<TextView>(R.id.accountBalance).text = scPlanUserInfo?.accountBalance.toString()

        // Select the spinner entry matching the stored plan status (last match wins)
        if (scPlanUserInfo?.planStatus != null && scPlanUserInfo?.planStatus!!.isNotEmpty()) {
            // If no label matches, index stays 0 and the first status is selected.
            var index = 0
            statusArray.forEachIndexed { i, status ->
                if (status == scPlanUserInfo?.planStatus) {
                    index = i
                }
            }
            initSpinnerSort(index)
        } else {
            initSpinnerSort(0)
        }

        // Danger entries are stored as "name|..." items separated by commas; only the names are shown
        var dangerText = ""
        // For example "A|x,B|y" shows "A,B"; when there are names, dangerOther follows after ";",
        // and a null dangerOther appears as "null".
        if (scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.isNotEmpty()) {
            for (item in scPlanUserInfo!!.dangerContent!!.split(",")) {
                if (dangerText.isNotEmpty()) {
                    dangerText += ","
                }
                dangerText += item.split("|")[0]
            }
        }
        var dangerOther = ""
        if (!TextUtils.isEmpty(dangerText)) {
            dangerOther = ";" + scPlanUserInfo!!.dangerOther
        }
        findViewById<TextView>(R.id.dangerText).text = dangerText + dangerOther

        // Replaces the userName prefilled above; a null receptionist empties the field.
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.receptionist)
        // The three labels map to positions 0, 1 and 2, the same order initSpinnerRelation builds,
        // and confirmDFBY and saveTempData map back with that order.
        if (scPlanUserInfo?.relationship != null) {
            if (scPlanUserInfo?.relationship.equals("\u672c\u4eba")) {
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if (scPlanUserInfo?.relationship.equals("\u79df\u8d41")) {
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if (scPlanUserInfo?.relationship.equals("\u4eb2\u5c5e")) {
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }
        }
    }



    /**
     * Builds the relation spinner with three fixed labels; their positions must stay in step with
     * getData, initData, confirmDFBY and saveTempData, which all translate by index.
     */
    fun initSpinnerRelation() {
        sortAdapter = ArrayAdapter(this, R.layout.list_item_string, arrayListOf("本人", "租赁", "亲属"))
        findViewById<Spinner>(R.id.relation).adapter = sortAdapter
        findViewById<Spinner>(R.id.relation).setOnItemSelectedListener(ScFocusMemberDetailActivityInitSpinnerRelationClosure())

    }

    /**
     * Rebuilds the status adapter from the current statusArray on each call. paramStatus is
     * assigned directly as well as in the listener, so callers can rely on it right after this
     * returns.
     */
    fun initSpinnerSort(index: Int) {
        val adapter = ArrayAdapter(this, R.layout.list_item_string, statusArray)
        findViewById<Spinner>(R.id.status).adapter = adapter
        findViewById<Spinner>(R.id.status).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                paramStatus = i
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        })
        findViewById<Spinner>(R.id.status).setSelection(index)
        paramStatus = index
        initSpinnerView()
    }

    /**
     * Hides both hazard sections, then shows reexamination and dangerVal for "隐患", or only
     * reexamination for "到访不遇"; any other label leaves both hidden.
     */
    private fun initSpinnerView() {
        findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
        if (statusArray.get(paramStatus) == "隐患") {
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
        }else{
            if (statusArray.get(paramStatus) == "到访不遇") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Small drop-down menu of 160 by 150 dp under the "more" button; it closes on outside touch or
     * lost focus, and each entry dismisses it before acting.
     */
    fun showMore() {
        var view =
            LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null)
        var pop = PopupWindow(
            view,
            DimenUtils.dp2px(this, 160f).toInt(),
            DimenUtils.dp2px(this, 150f).toInt(),
            true
        );
        pop.isOutsideTouchable = true;
        pop.contentView.setOnFocusChangeListener { _, b->
            run {
                if (!b) {
                    pop.dismiss()
                }
            }
        }

        // The history screen receives the user id, plan id, address and name as extras named
        // userId, planid, address and name.
        pop.contentView.findViewById<View>(R.id.history).setOnClickListener{
            pop.dismiss()
            var intent = Intent(this,ScCycleMemberDetailHistoryActivity::class.java);
            intent.putExtra("userId",scPlanUserInfo!!.userId)
            intent.putExtra("planid",scPlanUserInfo!!.planId)
            intent.putExtra("address",scPlanUserInfo!!.address)
            intent.putExtra("name",scPlanUserInfo!!.userName)
            startActivity(intent)
        }
        pop.contentView.findViewById<View>(R.id.edit).setOnClickListener{
            pop.dismiss()
            showEdit()
        }
        pop.contentView.findViewById<View>(R.id.editBiaohao).setOnClickListener{
            pop.dismiss()
            showEditBiao()
        }
        pop.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0);
    }

    /**
     * Full-screen popup (both sizes -1) for changing the meter number and side; only ok sends
     * anything, and it leaves the popup open until the server reports success.
     */
    fun showEditBiao() {
        var view =
            LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_biao, null)
        var pop = PopupWindow(
            view,
           -1,
            -1,
            true
        );
        pop.contentView.findViewById<View>(R.id.close).setOnClickListener{
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.cancel).setOnClickListener{
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.left).setOnClickListener{
            editBiaoxiang="左"
        }
        pop.contentView.findViewById<View>(R.id.right).setOnClickListener{
            editBiaoxiang="右"
        }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener{
            var meterNum = pop.contentView.findViewById<EditText>(R.id.meterNum).text.toString()
            updateBiaohao(meterNum,pop)
        }
        pop.showAtLocation(view, Gravity.TOP, 0, 0);
    }

    /**
     * 修改煤气表号和位置
     */
    fun updateBiaohao(meterNum:String,pop: PopupWindow) {
        // Numbers shorter than two characters are rejected before any network call, e.g. "7" fails
        // and "70" proceeds.
        if (meterNum.length<2){
            Toast.makeText(this, "燃气表号错误", Toast.LENGTH_SHORT).show()
            return
        }
        var dialog = getDialog()
        dialog?.showLoading()
        // The service call runs on a worker thread; its result string must equal "true" for
        // success, and any other value is shown after the colon in the failure toast.
        Thread {
            var  s= SecurityCheckService.updateBiaoxiang(this, meterNum,editBiaoxiang,scPlanUserInfo!!.userId!!)
            runOnUiThread {
                var dialog = getDialog()
                dialog?.hideLoading()
                if (s.equals("true")){
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                    pop.dismiss()
                    // Only after the server accepts the change is the local table updated and the
                    // form reloaded.
                    updateBiaohaoLocation(meterNum)

                }else{
                    Toast.makeText(this, "修改失败:$s", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()

    }

    /**
     * 更新离线数据的煤气表号
     */
    fun updateBiaohaoLocation(meterNum:String) {
        // Writes the new number and editBiaoxiang into the local row, then getData re-reads that
        // row so the views show the change.
        ScPlanUserInfoDao.getInsterce(this).updateBiaoXiang(scPlanUserInfo!!.id!!,meterNum,editBiaoxiang)
        getData()
    }


    /**
     * Full-screen popup for phone and address, prefilled from the record; the address is sent as
     * typed, and only a successful update in updatePhoneAddress closes it.
     */
    fun showEdit() {
        var view =
            LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_user, null)
        var pop = PopupWindow(
            view,
            -1,
            -1,
            true
        );
        pop.contentView.findViewById<View>(R.id.close).setOnClickListener{
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.cancel).setOnClickListener{
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener{
            var phone = pop.contentView.findViewById<EditText>(R.id.phone).text.toString()
            var address = pop.contentView.findViewById<EditText>(R.id.address).text.toString()
            // A non-empty address must split into exactly four parts on "-": "a-b-c-d" passes,
            // "a-b-c" is rejected; an empty address is allowed.
            if (address.length>0) {
                var splits = address.split("-")
                if (splits.size!=4){
                    Toast.makeText(this, "地址格式错误", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
            }
            updatePhoneAddress(phone,address,pop)
        }
        pop.contentView.findViewById<EditText>(R.id.phone).setText(scPlanUserInfo?.mobilePhone?:null)
        pop.contentView.findViewById<EditText>(R.id.address).setText(scPlanUserInfo?.ajaddress?:null)
        pop.showAtLocation(view, Gravity.TOP, 0, 0);
    }

    /**
     * Camera-only capture; the photo comes back under REQUEST1 and lands in images1 as the meter
     * photo.
     */
    private fun showPopupWindow() {
        ImageSelector.builder()
            .onlyTakePhoto(true)
            .start(this, REQUEST1)
    }




    /**
     * Results are routed by request code and handled only when data is non-null. Both camera flows
     * caption each photo with two lines (user name with address, then time with inspector name)
     * through ImageUtils.convert, keep only non-empty results, and delete the original file only
     * when PHONE_TYPE equals PHONE_STATE_1.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        //添加现场照片(第一个时)
        if (requestCode == REQUEST1) {
            if (data != null) {
                for (path in data.getStringArrayListExtra("select_result")!!) {
                    LogUtils.v("......path:$path")
                    val info: MutableList<String> = ArrayList()
                    info.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                    info.add(DateUtil.getDateTime() + "  " + scUser.realname)
                    val realpath = ImageUtils.convert(this, path, info)
                    if (!TextUtils.isEmpty(realpath)) {
                        images1.add(realpath)
                        if (MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) {
                            FileUtils.deleteFile(path)
                        }
                    }
                }
                refImage1()
            }
        }
        //添加现场照片
        if (requestCode == REQUEST2) {
            if (data != null) {
                for (path in data.getStringArrayListExtra("select_result")!!) {
                    val info: MutableList<String> = ArrayList()
                    info.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                    info.add(DateUtil.getDateTime() + "  " + scUser.realname)
                    val realpath = ImageUtils.convert(this, path, info)
                    if (!TextUtils.isEmpty(realpath)) {
                        images2.add(realpath)
                        if (MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) {
                            FileUtils.deleteFile(path)
                        }
                    }
                }
                refImage2()
            }
        }
        // The hazard screen returns "name|..." items, free text and image paths. Content and other
        // text are always copied, even when null, while dangerImages1 is replaced only by a
        // non-empty list, e.g. ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
        if (requestCode == REQUEST_DANGER) {
            if (data != null) {
                //danger_content,danger_other,danger_images1
                val danger_content = data.getStringExtra("danger_content")
                val danger_other = data.getStringExtra("danger_other")
                val danger_images1 = data.getStringArrayListExtra("danger_images1")
                var danger_text = ""
                var danger_images1s: String? = ""
                if (danger_content != null && danger_content.length > 0) {
                    for (xh in danger_content.split(",").toTypedArray()) {
                        if (danger_text.length > 0) {
                            danger_text += ","
                        }
                        danger_text += xh.split("|").toTypedArray()[0]
                    }
                }
                scPlanUserInfo!!.dangerContent = danger_content
                scPlanUserInfo!!.dangerOther = danger_other
                val dangerText = findViewById<TextView>(R.id.dangerText)
                dangerText.setText(danger_text + if (TextUtils.isEmpty(danger_text)) "" else ";" + scPlanUserInfo!!.dangerOther)

                if (danger_images1 != null && danger_images1.size > 0) {
                    for (img in danger_images1) {
                        if (danger_images1s!!.length > 0) {
                            danger_images1s += ","
                        }
                        danger_images1s += img
                    }
                    scPlanUserInfo!!.dangerImages1 = danger_images1s
                }
            }
        }
    }

    //获取状态
    private fun getPlanState() {
        // Fetches the state list from the server on a worker thread, expecting a JSON array of
        // objects with a StateName field, then on the UI thread rebuilds statusArray, reloads the
        // record and restores any draft like onCreate does.
        ToastUtils.toastLoading(this)
        Thread {
            val result: String? =
                SecurityCheckService.getPlanState(this@ScFocusMemberDetailActivity, scUser.corpId!!)
            var obj: JsonArray? = null
            if (result != null && result.length > 0) {
                // A non-empty result must parse as a JSON array; an empty or null result leaves
                // statusArray empty.
                obj = JsonParser().parse(result).asJsonArray
            }
            val objs = obj
            runOnUiThread {
                statusArray = ArrayList()
                if (objs != null && objs.size() > 0) {
                    for (p in objs) {
                        statusArray!!.add(p.getAsJsonObject().get("StateName").getAsString())
                    }
                }
                sortAdapter!!.notifyDataSetChanged()

                getData()


                if (scPlanUserInfo!!.status == 0) {
                    val tempuser = SystemConst.getInstance().getTempUser(id)
                    if (tempuser != null) {
                        initData(tempuser)
                        SystemConst.getInstance().deleteTempData(id)
                    }
                }

                ToastUtils.dismissTipDialog()
            }
        }.start()
    }

    /**
     * Lets the inspector pick a status from a dialog. Choosing "隐患" requires the pointer and IC
     * allowance unless the reading section is hidden; an empty field returns early, leaving the
     * previous status selected. Otherwise the hazard screen opens with this id and its result
     * returns under REQUEST_DANGER.
     */
    private fun showPopupWindowStatus() {
        val builder = AlertDialog.Builder(this)
        builder.setItems(statusArray!!.toTypedArray(), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, i: Int) {
                findViewById<View>(R.id.reexamination).visibility = View.GONE
                findViewById<View>(R.id.dangerVal).visibility = View.GONE
                if (statusArray!![i] == "隐患") {
                    if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
                        //总读数
                        val lastPointer = findViewById<EditText>(R.id.lastChargePointer)
                        if (lastPointer.text.trim().length <= 0) {
                            Toast.makeText(baseContext, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                            return
                        }
                        //IC卡余量
                        val lastAllowance2 = findViewById<EditText>(R.id.icAllowance)
                        if (lastAllowance2.text.trim().length <= 0) {
                            Toast.makeText(baseContext, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }


                    //隐患选择弹窗
                    val dangerIntent =
                        Intent(this@ScFocusMemberDetailActivity, ScFocusMemberDetailDangerActivity::class.java)
                    dangerIntent.putExtra("id", id)
                    startActivityForResult(dangerIntent, REQUEST_DANGER)

                    findViewById<View>(R.id.reexamination).visibility = View.VISIBLE
                    findViewById<View>(R.id.dangerVal).visibility = View.VISIBLE
                }
                if (statusArray!![i] == "到访不遇") {
                    findViewById<View>(R.id.reexamination).visibility = View.VISIBLE
                }

                // Sets the spinner and paramStatus together; the hazard sections are handled in
                // this listener rather than through initSpinnerView.
                findViewById<Spinner>(R.id.status).setSelection(i)
                paramStatus = i
            }
        })
        builder.create().show()
    }

    /**
     * 选择图片
     */
    private fun showPopupWindow1() {

        // Photos taken here come back under REQUEST2 and are added to images2.
        ImageSelector.builder()
            .onlyTakePhoto(true)   // 仅拍照，不打开相册
            .start(this, REQUEST2);
    }

    fun refImage1() {
        findViewById<LinearLayout>(R.id.imgs).removeAllViews()
        if (images1!!.size > 0) {
            findViewById<LinearLayout>(R.id.camera).visibility = View.GONE
            var i = 0
            for (path in images1!!) {
                val tempPath = path
                val tempIndex = i
                val imgView = LayoutInflater.from(this)
                .inflate(
                        R.layout.item_img,
                        null
                    )
                val imgViewImg = imgView.findViewById<ImageView>(R.id.img)
                imgViewImg.setImageBitmap(BitmapFactory.decodeFile(path))
                imgViewImg.setOnClickListener(View.OnClickListener {
                    val config: TransferConfig = TransferConfig.build()
                        .setNowThumbnailIndex(tempIndex)
                        .setSourceUrlList(
                            images1!!.map<String, String> { url: String -> "file://" + url }.toMutableList()
                        )
                        .setProgressIndicator(ProgressPieIndicator()) // 设置自定义进度指示器
                        .setIndexIndicator(NumberIndexIndicator()) // 设置自定义页码指示器
                        .setImageLoader(UniversalImageLoader.with(applicationContext)) // 设置自定义图片加载器
                        .create()
                    transferee!!.apply(config).show()
                })
                imgView.findViewById<LinearLayout>(R.id.remove).setOnClickListener(View.OnClickListener {
                    images1!!.remove(tempPath)
                    refImage1()
                })
                findViewById<LinearLayout>(R.id.imgs).addView(imgView)
                i++
            }
        } else {
            findViewById<LinearLayout>(R.id.camera).visibility = View.VISIBLE
        }
    }

    /**
     * Same rebuild as refImage1 for images2, except the camera button is left alone; the addImg
     * handler enforces the limit of five instead.
     */
    fun refImage2() {
        findViewById<LinearLayout>(R.id.imgView).removeAllViews()
        if (images2.size > 0) {
            var i = 0
            for (path in images2) {
                val tempPath = path
                val tempIndex = i
                val imgView = LayoutInflater.from(this)
                    .inflate(
                        R.layout.item_img,
                        null
                    )
                val imgViewImg = imgView.findViewById<ImageView>(R.id.img)
                imgViewImg.setImageBitmap(BitmapFactory.decodeFile(path))
                imgViewImg.setOnClickListener(View.OnClickListener {
                    val config: TransferConfig = TransferConfig.build()
                        .setNowThumbnailIndex(tempIndex)
                        .setSourceUrlList(
                            images2.map { url: String -> "file://" + url }.toMutableList()
                        )
                        .setProgressIndicator(ProgressPieIndicator()) // 设置自定义进度指示器
                        .setIndexIndicator(NumberIndexIndicator()) // 设置自定义页码指示器
                        .setImageLoader(UniversalImageLoader.with(applicationContext)) // 设置自定义图片加载器
                        .create()
                    transferee!!.apply(config).show()
                })
                imgView.findViewById<LinearLayout>(R.id.remove).setOnClickListener(View.OnClickListener {
                    images2.remove(tempPath)
                    refImage2()
                })
                findViewById<LinearLayout>(R.id.imgView).addView(imgView)
                i++
            }
        }
    }

    /**
     * Sends the phone field to the server on a worker thread and writes it to the local rows for
     * kind 3 right after, whatever the server returned; only the in-memory record waits for
     * "true".
     */
    fun updatePhone(){
        Thread {
            val ret = SecurityCheckService.updateUserPhone(this, scPlanUserInfo!!.userId!!, findViewById<EditText>(R.id.phone).text.toString())
            ScPlanUserInfoDao.getInsterce(this).updatePhone(scPlanUserInfo!!.userId!!, findViewById<EditText>(R.id.phone).text.toString(), 3)
            runOnUiThread {
                dialog?.hideLoading()
                if(ret == "true"){
                    scPlanUserInfo!!.mobilePhone = findViewById<EditText>(R.id.phone).text.toString()
                    Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show()
                }
                else{
                    Toast.makeText(this,"修改失败",Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
    /**
     * An empty phone is rejected first. On "true" the worker thread updates the record's address
     * fields and phone and the local table; the UI thread then closes the popup and posts
     * EditAddressBus, which this screen also receives and answers with getData.
     */
    fun updatePhoneAddress(_phone : String,address : String,pop : PopupWindow){
        if(_phone.length <= 0){
            Toast.makeText(this,"手机号不允许为空",Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread {
            val ret = SecurityCheckService.updateUserInfo(this, scPlanUserInfo!!.userId!!, _phone, address)
            if(ret == "true"){
                scPlanUserInfo!!.ajaddress = address
                scPlanUserInfo!!.address = address
                scPlanUserInfo!!.mobilePhone = _phone
                ScPlanUserInfoDao.getInsterce(this).updatePhone(scPlanUserInfo!!.userId!!, _phone, 3)
                ScPlanUserInfoDao.getInsterce(this).updateAddress(scPlanUserInfo!!.userId!!, address, 3)
            }
            runOnUiThread {
                dialog?.hideLoading()
                if(ret == "true"){
                    Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show()
                    findViewById<EditText>(R.id.phone).setText(_phone)
                    pop.dismiss()
                    EventBus.getDefault().post(EditAddressBus())
                }
                else{
                    Toast.makeText(this,"修改失败",Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
    /**
     * Each save writes a new PNG with a fresh uuid name in the cache directory and points
     * autograph at it, so a later save does not overwrite the earlier file.
     */
    fun saveSign(){
        val file =this.cacheDir.toString() + "/" + StringUtil.uuid() + ".png"
        findViewById<SignView>(R.id.sign).save(file)
        scPlanUserInfo!!.autograph = file
        showSignImage(file)
    }
    /**
     * Pivots are taken from the view's current size and the image is turned -90 degrees;
     * signatures loaded from the record or draft use showSignImage1 instead.
     */
    fun showSignImage(file : String){
        val signImage = findViewById<ImageView>(R.id.signImage)
        signImage.setImageBitmap(getLoacalBitmap(file))
        signImage.pivotX = (signImage.width / 2).toFloat()
        signImage.pivotY = (signImage.height /2).toFloat()
        signImage.rotation = -90f
    }
    fun showSignImage1(file : String){
        val signImage = findViewById<ImageView>(R.id.signImage)
        signImage.setImageBitmap(BitmapFactory.decodeFile(file))
        signImage.rotation = -90f
    }
    /**
     * Returns null when the file does not exist, so the image view is then cleared.
     */
    fun getLoacalBitmap(url: String): Bitmap? {
        try {
            val fis = FileInputStream(url)
            return BitmapFactory.decodeStream(fis) //把流转化为Bitmap图片
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }
    }
    /**
     * Checks the form for the chosen status, then asks for confirmation; every confirm path runs
     * confirmDFBY before subData, because subData reads planStatus and other fields that
     * confirmDFBY copies in.
     */
    fun sub(){
        if(statusArray!![paramStatus] == "到访不遇"){
            if(images2!!.size <= 0){
                Toast.makeText(this,"必须上传照片",Toast.LENGTH_SHORT).show()
                return
            }
        }
        else{
            // With the reading section shown, "正常" and "隐患" need a pointer above 0 and an
            // allowance of at least 0. Text that is not a number counts as 0 for the pointer, so
            // "abc" and "0" are both rejected, while an allowance of "0" passes.
            if(!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked && (statusArray!![paramStatus] == "正常" || statusArray!![paramStatus] == "隐患")){
                val lastChargePointerText = findViewById<EditText>(R.id.lastChargePointer).text.trim()
                if(lastChargePointerText.length <= 0){
                    Toast.makeText(this,"本次表数不允许为空",Toast.LENGTH_SHORT).show()
                    return
                }
                if((findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDoubleOrNull() ?: 0.0) <= 0){
                    Toast.makeText(this,"本次表数必须大于0",Toast.LENGTH_SHORT).show()
                    return
                }
                val text = findViewById<EditText>(R.id.icAllowance).text.trim()
                if(text.length <= 0){
                    Toast.makeText(this,"IC卡余量不允许为空",Toast.LENGTH_SHORT).show()
                    return
                }
                var allowanceNumber = findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()
                if(allowanceNumber < 0){
                    Toast.makeText(this,"IC卡余量必须大于0",Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }
        // The integer passed to showScSaveDialog picks the notice: 1 for "到访不遇", 0 for "正常", 2 for
        // "隐患" when hazard content or other text exists; any other case gets a plain save dialog.
        if(statusArray!![paramStatus] == "到访不遇"){
            ScMemberHelp().showScSaveDialog(this,1,"“到访不遇”通知单",scPlanUserInfo!!,scUser, printDev){
                confirmDFBY()
                subData()
            }
        }
        else if(statusArray!![paramStatus] == "正常"){
            ScMemberHelp().showScSaveDialog(this,0,"安检情况”通知单",scPlanUserInfo!!,scUser, printDev){
                confirmDFBY()
                subData()
            }
        }
        else if(statusArray!![paramStatus] == "隐患"){
            // A hazard with recorded content or other remarks gets the rectification notice
            if((scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.length > 0) || (scPlanUserInfo!!.dangerOther != null && scPlanUserInfo!!.dangerOther!!.length > 0)){
                ScMemberHelp().showScSaveDialog(this,2,"“隐患整改通知书”",scPlanUserInfo!!,scUser, printDev){
                    confirmDFBY()
                    subData()
                }
            }
            else{
                AlertDialog.Builder(this)
                    .setTitle("是否需要保存?")
                    .setPositiveButton("确认") { _, _ ->
                        confirmDFBY()
                        subData()
                    }
                    .setNeutralButton("取消", null)
                    .create()
                    .show()
            }
        }
        else{
            AlertDialog.Builder(this)
                .setTitle("是否需要保存?")
                .setPositiveButton("确认") { _, _ ->
                    confirmDFBY()
                    subData()
                }
                .setNeutralButton("取消", null)
                .create()
                .show()
        }
    }


    /**
     * 安检情况打印
     */
    fun printZcData(){
        // Sorts hazard items by their second field: names marked "自行整改" go to yinhuanstr and
        // "上门整改" to yinhuanstr1, each falling back to "无". For "A|自行整改,B|上门整改,C|自行整改" that gives
        // "A,C" and "B". Every item needs a "|" part.
        val time = DateUtil.getDateTime("yyyyMMddHHmm")
        val printTime = DateUtil.getDateTime("yyyy年MM月dd日")

        var meterTypeStr = ""
        if(scPlanUserInfo?.meterType == 0){
            meterTypeStr = "机表"
        }else if(scPlanUserInfo?.meterType == 1){
            meterTypeStr = "卡表"
        }else if(scPlanUserInfo?.meterType == 3){
            meterTypeStr = "物联网表"
        }

        //隐患描述
        var yinhuanstr = ""
        var status = ""
        if(scPlanUserInfo?.dangerContent != null && scPlanUserInfo?.dangerContent!!.length>0) {
            for (obj in scPlanUserInfo?.dangerContent!!.split(",")) {
                val strs = obj.split("|")
                status = strs[1]
                if (status.equals("自行整改")) {
                    if (yinhuanstr.length > 0)
                        yinhuanstr += ","
                    yinhuanstr += strs[0]
                }
            }
        }
        if(yinhuanstr.length<=0)
            yinhuanstr = "无"

        //隐患描述
        var yinhuanstr1 = ""
        if(scPlanUserInfo?.dangerContent != null && scPlanUserInfo?.dangerContent!!.length>0) {
            for (obj in scPlanUserInfo?.dangerContent!!.split(",")) {
                val strs = obj.split("|")
                status = strs[1]
                if (status.equals("上门整改")) {
                    if (yinhuanstr1.length > 0)
                        yinhuanstr1 += ","
                    yinhuanstr1 += strs[0]
                }
            }
        }
        if(yinhuanstr1.length<=0)
            yinhuanstr1 = "无"
        // Null record fields become the text "null" through toString, except the address, which
        // becomes an empty string.
        EventBus.getDefault().post(PrintAjqkBus(
                time
                ,printTime
                ,scUser.optUserId.toString()
                ,scPlanUserInfo?.userId.toString()
                ,scPlanUserInfo?.userName.toString()
                ,if(StringUtils.isEmptyString(scPlanUserInfo?.address))"" else scPlanUserInfo?.address.toString()
                ,scPlanUserInfo?.meterNumber.toString()
                ,meterTypeStr
                ,scPlanUserInfo?.factoryName.toString()
                ,scPlanUserInfo?.lastChargePointer.toString()
                ,yinhuanstr
                ,yinhuanstr1
                , scUser.realname.toString()
        ))
    }

    /**
     * Posts the print event for the "到访不遇" notice with only the two timestamps, operator id, user
     * name and address.
     */
    fun printDfbyData(){
        val time = DateUtil.getDateTime("yyyyMMddHHmm")
        val printTime = DateUtil.getDateTime("yyyy年MM月dd日HH时mm分")

        EventBus.getDefault().post(PrintDfbyBus(
                time
                ,printTime
                ,scUser.optUserId.toString()
                ,scPlanUserInfo?.userName.toString()
                ,if(StringUtils.isEmptyString(scPlanUserInfo?.address))"" else scPlanUserInfo?.address.toString()
        ))
    }



    /**
     * 燃气安全隐患整改告知书
     */
    fun printYhzgtzsData(){
        // Builds the same two hazard lists as printZcData from dangerContent and posts them with
        // user and inspector details in a PrintRqaqyhBus event.
        val time = DateUtil.getDateTime("yyyyMMddHHmm")
        val printTime = DateUtil.getDateTime("yyyy年MM月dd日")

        //隐患描述
        var yinhuanstr = ""
        var status = ""
        if(scPlanUserInfo?.dangerContent != null && scPlanUserInfo?.dangerContent!!.length>0) {
            for (obj in scPlanUserInfo?.dangerContent!!.split(",")) {
                val strs = obj.split("|")
                status = strs[1]
                if (status.equals("自行整改")) {
                    if (yinhuanstr.length > 0)
                        yinhuanstr += ","
                    yinhuanstr += strs[0]
                }
            }
        }
        if(yinhuanstr.length<=0)
            yinhuanstr = "无"

        //隐患描述
        var yinhuanstr1 = ""
        if(scPlanUserInfo?.dangerContent != null && scPlanUserInfo?.dangerContent!!.length>0) {
            for (obj in scPlanUserInfo?.dangerContent!!.split(",")) {
                val strs = obj.split("|")
                status = strs[1]
                if (status.equals("上门整改")) {
                    if (yinhuanstr1.length > 0)
                        yinhuanstr1 += ","
                    yinhuanstr1 += strs[0]
                }
            }
        }
        if(yinhuanstr1.length<=0)
            yinhuanstr1 = "无"
        EventBus.getDefault().post(PrintRqaqyhBus(
                time
                , printTime
                , scUser.optUserId.toString()
                , scPlanUserInfo?.userId.toString()
                , scPlanUserInfo?.userName.toString()
                , if (StringUtils.isEmptyString(scPlanUserInfo?.address)) "" else scPlanUserInfo?.address.toString()
                , yinhuanstr
                , yinhuanstr1
                ,scUser.realname.toString()
        ))
    }


    /**
     * 燃气设施查看与燃气设施检查安全确认
     */
    fun confirmDFBY() {
        // Copies the form into scPlanUserInfo without saving it. The IC allowance is read only
        // while the reading section is shown, with an empty field stored as 0.0, and the meter
        // balance only when it has text; checkboxes become 1 or 0.
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            scPlanUserInfo!!.yl = if (TextUtils.isEmpty(findViewById<EditText>(R.id.icAllowance).text)) 0.0
            else findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()
        }
        if (findViewById<EditText>(R.id.bjyl).text.trim().isNotEmpty()) {
            scPlanUserInfo!!.meterBalance = findViewById<EditText>(R.id.bjyl).text.trim().toString().toDouble()
        }
        scPlanUserInfo!!.gasEquipRql = if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.gasEquipOther = if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0

        scPlanUserInfo!!.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).text.toString().trim()
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).text.toString().trim()
        scPlanUserInfo!!.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0
        // A ticked education box stores a fixed certificate name; unticked stores an empty string,
        // which getData treats as unticked on reload.
        scPlanUserInfo!!.checkEducationName = if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""
        scPlanUserInfo!!.planStatus = statusArray[paramStatus]
        scPlanUserInfo!!.receptionist = findViewById<EditText>(R.id.receptionist).text.toString()

        // Spinner positions 0 to 2 map back to the three relation labels; any other position
        // leaves relationship as it was.
        if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) {
            scPlanUserInfo!!.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
            scPlanUserInfo!!.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
            scPlanUserInfo!!.relationship = "亲属"
        }

        LogUtils.v("....." + scPlanUserInfo!!.relationship)
    }

    /**
     * 提交数据
     */
    fun subData() {
        // Fills the remaining fields, stores the record as checked and moves on. The local gap
        // here is pointer plus allowance minus totalBuyGas, e.g. 60 + 25 - 100 = -15, and it is
        // only computed for "正常" or "隐患" with the reading section shown.
        var wcz = 0.0 //剩余气量

        if (scPlanUserInfo?.planStatus != "到访不遇" && !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            if (statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患") {
                //自动计算剩余气量
                wcz = findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDouble() + findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()
                if (scPlanUserInfo?.totalBuyGas != null) {
                    wcz -= scPlanUserInfo!!.totalBuyGas!!.toDouble()//总购气量
                }
            }
        }

        // The stored wcz uses the opposite sign and drops the fraction with toInt: for the same
        // 100, 60 and 25 it is 15, and 10.7 would become 10.
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked
            && findViewById<EditText>(R.id.lastChargePointer).text.isNotEmpty()
            && findViewById<EditText>(R.id.icAllowance).text.isNotEmpty()
        ) {
            val new = if (findViewById<EditText>(R.id.lastChargePointer).text.trim().isNotEmpty()) {
                findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDouble()
            } else 0.0
            val byqs = if (findViewById<EditText>(R.id.icAllowance).text.trim().isNotEmpty()) {
                findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()
            } else 0.0
            val buy = if (scPlanUserInfo?.totalBuyGas != null) scPlanUserInfo!!.totalBuyGas!!.toDouble() else 0.0
            val diff = buy - (new + byqs)
            scPlanUserInfo!!.wcz = diff.toInt()
        }
        scPlanUserInfo!!.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text.toString()
        // imgs is rebuilt from images2 on every save, skipping empty paths, so ["a","","b"]
        // becomes "a,b".
        scPlanUserInfo!!.imgs = ""
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).text.toString()
        scPlanUserInfo!!.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
        scPlanUserInfo!!.gasMeterSecurity = if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.latitudeMemo = LatitudeMemo
        scPlanUserInfo!!.longitudeMemo = LongitudeMemo
        // isRepeat is 1 when the box is ticked and 2 otherwise; the check date is refreshed only
        // for a first check or a ticked repeat.
        scPlanUserInfo!!.isRepeat = if (findViewById<CheckBox>(R.id.repeat).isChecked) 1 else 2
        if (scPlanUserInfo!!.status == 0 || findViewById<CheckBox>(R.id.repeat).isChecked) {
            scPlanUserInfo!!.safeCheckDate = DateUtil.getDateTime("yyyy-MM-dd HH:mm")
        }

        //气表照
        if (images1 != null && images1.size > 0) {
            scPlanUserInfo!!.meterPhoto = images1[0]
        }

        //违章照
        if (images2 != null && images2.size > 0) {
            for (oneString in images2!!) {
                if (!TextUtils.isEmpty(oneString)) {
                    if (scPlanUserInfo!!.imgs != null && scPlanUserInfo!!.imgs!!.isNotEmpty()) {
                        scPlanUserInfo!!.imgs = scPlanUserInfo!!.imgs + ","
                    }
                    scPlanUserInfo!!.imgs = scPlanUserInfo!!.imgs + oneString
                }
            }
        }

        scPlanUserInfo!!.status = 1

        // A gap beyond 10 either way, so not exactly 10 or -10, is saved first with matter 1.
        // Confirming saves again with matter 0 and moves on; cancelling keeps the record saved
        // with matter 1 and stays on this screen.
        if (wcz > 10 || wcz < -10) {
            scPlanUserInfo!!.matter = 1
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 3)

            AlertDialog.Builder(this).setTitle("数据异常，是否录入有误?")
                .setPositiveButton("确认") { _, _ ->
                    scPlanUserInfo!!.matter = 0
                    ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 3)
                    Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
                    jumpNext()
                    EventBus.getDefault().post(MemberQueryBus())
                }
                .setNeutralButton("取消", null)
                .create().show()
        } else {
            scPlanUserInfo!!.matter = 0
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, 3)
            Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
            jumpNext()
            EventBus.getDefault().post(MemberQueryBus())
        }
    }



    fun jumpNext() {
        // Called from subData, status has already been set to 1, so the draft cleanup here is
        // skipped on that path.
        if (scPlanUserInfo!!.status == 0) {
            SystemConst.getInstance().deleteTempData(id)
            Log.i(
                "aaa",
                ( if (SystemConst.getInstance().getTempUser(id) == null  ) "null" else "优质")
            )
        }
            // Moves to the next row by rownumber in the same village and kind 3; with none left
            // the screen simply closes.
            val info = ScPlanUserInfoDao.getInsterce(this@ScFocusMemberDetailActivity)
                .nextInfo(
                    scPlanUserInfo!!.rownumber!!, 3,
                    scPlanUserInfo!!.villageId.toString())

            if (info?.id != null) {
                getIsSafeCheck(info.userId!!,info.id!!,info.planId!!)
            }else{
                finish()
            }



    }

    /**
     * Location tracking starts only when both fine and coarse location are granted; otherwise the
     * coordinates stay empty.
     */
    fun setPermissionX() {
        PermissionX.init(this)
            .permissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    initLocation()
                }

            }
    }

    /**
     * The helper is added as a lifecycle observer, and each successful fix overwrites the stored
     * coordinates, so the latest fix before saving is the one kept.
     */
    fun initLocation() {
        val location = AMapLocationListenerUtils(this)
        location.setListener(object : AMapLocationListenerUtils.LocationListener {
            override fun success(mapLocation: AMapLocation) {
                LogUtils.v(mapLocation!!.address)
                LatitudeMemo = mapLocation.latitude.toString()
                LongitudeMemo = mapLocation.longitude.toString()
            }

            override fun error() {
                LogUtils.v("获取定位失败")
            }

        })
        lifecycle.addObserver(location)
    }

    /**
     * Reloads the record from the local table when an EditAddressBus event arrives, including the
     * one updatePhoneAddress posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(event: EditAddressBus) {
        getData()
    }

    /**
     * Only an unchecked record (status 0) keeps a draft on leaving; a checked record is left as
     * stored.
     */
    private fun onFinish(){
        if (scPlanUserInfo != null) {
            if (scPlanUserInfo!!.status == 0) saveTempData()
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Repeated key events from a held back key fall through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(event!!.repeatCount == 0){//此处主要是避免点击多次back键的情况
                onFinish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Saves the form as text into a TempUserInfo draft keyed by id, using the same rules as
     * confirmDFBY and subData. Hazard fields and the signature path come from scPlanUserInfo,
     * where onActivityResult and saveSign put them, so those must be current before this runs.
     */
    private fun saveTempData() {
        val info = TempUserInfo()
        LogUtils.v("........" + !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked)
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            info.yl = findViewById<EditText>(R.id.icAllowance).text.trim().toString()
        }
        if (findViewById<EditText>(R.id.bjyl).text.trim().toString().length > 0) {
            info.meterBalance = findViewById<EditText>(R.id.bjyl).text.trim().toString()
        }
        info.gasEquipRql = if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
        info.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        info.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        info.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        info.gasEquipOther = if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0
        info.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).text.toString().trim()
            .toString()
        info.memo = findViewById<EditText>(R.id.memo).text.toString().trim().toString()
        info.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0
        info.checkEducationName = if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""

        info.planStatus = statusArray.get(paramStatus)
        info.receptionist =
            findViewById<EditText>(R.id.receptionist).text.toString()
        if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) {
            info.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
            info.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
            info.relationship = "亲属"
        }
        info.lastChargePointer =
            findViewById<EditText>(R.id.lastChargePointer).text.toString()
        info.imgs = ""
        info.memo = findViewById<EditText>(R.id.memo).text.toString()
        info.xianGouType =
            if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0

        info.gasMeterSecurity =
            if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0

        info.latitudeMemo = LatitudeMemo
        info.longitudeMemo = LongitudeMemo

        if (images1.size > 0) {
            info.meterPhoto = images1[0]
        }

        if (images2.size > 0) {
            for (s in images2) {
                if (!TextUtils.isEmpty(s)) {
                    if (info.imgs != null && info.imgs!!.length > 0) {
                        info.imgs = info.imgs + ","
                    }
                    info.imgs = info.imgs + s
                }
            }
        }

        info.dangerContent = scPlanUserInfo!!.dangerContent
        info.dangerOther = scPlanUserInfo!!.dangerOther
        info.dangerImages1 = scPlanUserInfo!!.dangerImages1

        info.autograph = scPlanUserInfo!!.autograph
        SystemConst.getInstance().saveTempData(id, info)
    }



    /**
     * Applies a draft over what getData loaded. Photo paths are appended without the duplicate
     * check getData uses, checkboxes are only set to true, and the status spinner is
     * re-initialised from the draft's status, replacing getData's choice.
     */
    @SuppressLint("SetTextI18n")
    private fun initData(tempUserInfo: TempUserInfo) {
        if (tempUserInfo.autograph != null && tempUserInfo.autograph!!.isNotEmpty()) {
            scPlanUserInfo!!.autograph = tempUserInfo.autograph
            showSignImage1(tempUserInfo.autograph!!)
        }

        if (!TextUtils.isEmpty(tempUserInfo!!.imgs)) {
            images2.addAll(tempUserInfo!!.imgs!!.split(","))
            refImage2()
        }
        if (!TextUtils.isEmpty(tempUserInfo!!.meterPhoto)) {
            images1.addAll(tempUserInfo!!.meterPhoto!!.split(","))
            refImage1()
        }
        if (tempUserInfo!!.meterType != null) {
            if (tempUserInfo!!.meterType == 1) {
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

        if (tempUserInfo!!.xianGouType != null) {
            if (tempUserInfo!!.xianGouType == 1) {
                findViewById<CheckBox>(R.id.limit).isChecked = true
            }
        }
        if (tempUserInfo!!.gasMeterSecurity != null) {
            if (tempUserInfo!!.gasMeterSecurity == 1) {
                findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.checkEducationName != null && tempUserInfo!!.checkEducationName!!.toString().isNotEmpty()) {
            findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
        }
        if (tempUserInfo!!.gasEquipRql != null) {
            if (tempUserInfo!!.gasEquipRql == 1) {
                findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.gasEquipRqrsq != null) {
            if (tempUserInfo!!.gasEquipRqrsq == 1) {
                findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.gasEquipRqbgl != null) {
            if (tempUserInfo!!.gasEquipRqbgl == 1) {
                findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.gasEquipBwrg != null) {
            if (tempUserInfo!!.gasEquipBwrg == 1) {
                findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.gasEquipOther != null) {
            if (tempUserInfo!!.gasEquipOther == 1) {
                findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
            }
        }
        if (tempUserInfo!!.gasEquipOtherValue != null) {
            findViewById<EditText>(R.id.qtText).setText(tempUserInfo!!.gasEquipOtherValue)
        }
        if (scPlanUserInfo?.isrecheck != null) {
            // The draft's recheck flag is applied only when the loaded record has a non-null
            // isrecheck; a null draft value then unticks the box.
            findViewById<CheckBox>(R.id.isrecheck).isChecked = tempUserInfo!!.isrecheck != null && tempUserInfo!!.isrecheck == 1
        }

        //待补气量
        findViewById<EditText>(R.id.icAllowance).setText(if (tempUserInfo!!.yl != null) "${tempUserInfo!!.yl}" else "")
        //表缴金
        findViewById<EditText>(R.id.bjyl).setText(if (tempUserInfo!!.meterBalance != null) "${tempUserInfo!!.meterBalance}" else "")
        //最近缴费有效指针
        findViewById<EditText>(R.id.lastChargePointer).text = Editable.Factory.getInstance().newEditable("${tempUserInfo!!.lastChargePointer}")
        //备注
        findViewById<EditText>(R.id.memo).setText(if (tempUserInfo!!.memo == null) "" else tempUserInfo!!.memo)
        //表类型
        if (tempUserInfo!!.meterType != null) {
            if (tempUserInfo!!.meterType == 0) { //机表
                findViewById<TextView>(R.id.meterType).text = "机表"
            } else if (tempUserInfo!!.meterType == 1) {//卡表
                findViewById<TextView>(R.id.meterType).text = "卡表"
            } else if (tempUserInfo!!.meterType == 3) {//物联网表
                findViewById<TextView>(R.id.meterType).text = "物联网表"
            }
        }
        if (tempUserInfo!!.planStatus != null && tempUserInfo!!.planStatus!!.isNotEmpty()) {
            var index1 = 0
            statusArray.forEachIndexed { index, s ->
                if (s == tempUserInfo!!.planStatus) {
                    index1 = index
                }
            }
            initSpinnerSort(index1)
        } else {
            //初始化状态排序列表
            initSpinnerSort(0)
        }
        // Hazard fields from the draft replace the record's, so a later save or print uses the
        // draft values.
        scPlanUserInfo!!.dangerContent = tempUserInfo!!.dangerContent
        scPlanUserInfo!!.dangerOther = tempUserInfo!!.dangerOther
        scPlanUserInfo!!.dangerImages1 = tempUserInfo!!.dangerImages1
        var text = ""
        if (tempUserInfo!!.dangerContent != null && tempUserInfo!!.dangerContent!!.isNotEmpty()) {
            val dangerArray = tempUserInfo!!.dangerContent!!.split(",")
            dangerArray.forEach {
                if (text.isNotEmpty()) {
                    text += ","
                }
                text += it.split("|")[0]
            }
        }


        findViewById<TextView>(R.id.dangerText).text = text + if (TextUtils.isEmpty(text)) "" else ";" + scPlanUserInfo!!.dangerOther

        findViewById<EditText>(R.id.receptionist).setText(tempUserInfo!!.receptionist)

        //联系人-------------------------------------------------------------------------------------
        if (tempUserInfo!!.relationship != null) {
            if (tempUserInfo!!.relationship == "本人") {
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if (tempUserInfo!!.relationship == "租赁") {
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if (tempUserInfo!!.relationship == "亲属") {
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }
        }
    }

    /**
     * 验证用户的气表是否已经被安检了
     *
     * @param userId 用户id
     */
    @SuppressLint("CheckResult")
    fun getIsSafeCheck(userId: String, id: String, planId: Int) {
        // Asks the server whether the household is already checked for this plan and checkType 3.
        // "false" opens it at once; "true" first marks the local row status 1 and dataUpdate 1,
        // which makes the repeat box visible, then asks before opening; any other reply shows a
        // failure toast.
        if (ToastUtils != null)
            ToastUtils!!.toastLoading(this@ScFocusMemberDetailActivity)
        //请求接口
        val map = HashMap<String, Any?>()
        map["userID"] = userId
        map["safePlanID"] = planId
        map["checkType"] = 3


        val call = ScApi.getApiUrl().getIsSafeCheck(map)
        // The request runs on the io scheduler and its callbacks on the main thread, so the
        // dialogs and toasts below can touch views.
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(data: String) {
                    LogUtils.d(data)
                    ToastUtils!!.dismissTipDialog()
                    if (data == "false") {
                        jumpActivity(id)
                    } else if (data == "true") {
                        val info = ScPlanUserInfoDao.getInsterce(this@ScFocusMemberDetailActivity).load(id, 3)
                        info.status = 1
                        info.dataUpdate = 1
                        ScPlanUserInfoDao.getInsterce(this@ScFocusMemberDetailActivity).edit(info, 3)
                        AlertDialog.Builder(this@ScFocusMemberDetailActivity)
                            .setTitle("该户已安检，是否重复安检?")
                            .setPositiveButton("确认") { _: DialogInterface, _: Int ->
                                jumpActivity(id)
                            }
                            .setNeutralButton("取消", null)
                            .create().show()

                    } else {
                        ToastUtils!!.toastFail("获取数据失败")

                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                    LogUtils.d("失败")
                    ToastUtils!!.dismissTipDialog()
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils!!.toastFail(errorMsg)
                    }
                }
            })
    }

    /**
     * Starts a fresh copy of this screen for the new id and finishes the current one, so stepping
     * between households does not pile screens onto the back stack.
     */
    fun jumpActivity(id: String) {
        val intent = Intent(this@ScFocusMemberDetailActivity, ScFocusMemberDetailActivity::class.java)
        intent.putExtra("id", id)
        startActivity(intent)
        finish()
    }


    /**
     * Printer state listener whose three callbacks all do nothing.
     */
    private class PrinterCallback : AidlPrinterStateChangeListener.Stub() {

        override fun onPrintError(p0: Int) {}

        @Throws(RemoteException::class)
        override fun onPrintFinish() {}

        @Throws(RemoteException::class)
        override fun onPrintOutOfPaper() {}
    }
}
