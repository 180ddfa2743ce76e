/*
 * Displays and edits one member's gas security-check record, taken from the local plan table by
 * the "id" and "checkType" intent extras, and carries it through local save, optional upload and
 * navigation to the neighbouring record. onCreate wires the views, replaces statusArray with the
 * state names from ScPlanStateDao and calls getData to fill the form from scPlanUserInfo. For a
 * record that has not been saved yet (status 0), unsaved form contents are stashed in SystemConst
 * on exit and restored by initData on the next open. Saving runs sub, which validates and picks a
 * confirmation dialog, then confirmDFBY, which copies the form into scPlanUserInfo, then subData,
 * which writes through ScPlanUserInfoDao and either moves on with jumpNext or offers updateData.
 * The photo lists, the recording list, the selected status index and the location strings are
 * shared by all of these steps.
 */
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
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.PopupWindow
import com.donkingliang.imageselector.utils.ImageSelector
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.core.util.DimenUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.hitomi.tilibrary.style.index.NumberIndexIndicator
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator
import com.hitomi.tilibrary.transfer.TransferConfig
import com.pelsara.repair.activity.sc.focus.ScFocusMemberDetailDangerActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.ImageUtils
import com.pelsara.repair.service.SecurityCheckService
import com.vansz.glideimageloader.GlideImageLoader
import java.io.FileInputStream
import java.io.FileNotFoundException
import com.pelsara.repair.core.util.ScMemberHelp
import com.pelsara.repair.bus.MemberQueryBus
import com.google.gson.Gson
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.db.constants.YesOrNo
import com.pelsara.repair.db.dao.ScPlanDao
import android.Manifest
import android.util.Log
import android.view.KeyEvent
import com.amap.api.location.AMapLocation
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.core.util.AMapLocationListenerUtils
import com.permissionx.guolindev.PermissionX
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.annotation.SuppressLint
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger

/**
 * The activity extends BasePrintActivity, whose device connection reaches onDeviceConnected and
 * sets printDev; the record is re-read from the database by getData whenever an EditAddressBus
 * event arrives.
 */
@SuppressLint("SetTextI18n")
class ScMemberDetailNewActivity : BasePrintActivity() {

    // Printer state changes are not handled
    private class PrinterCallback : AidlPrinterStateChangeListener.Stub() {
        override fun onPrintError(error: Int) {}

        @Throws(RemoteException::class)
        override fun onPrintFinish() {}

        @Throws(RemoteException::class)
        override fun onPrintOutOfPaper() {}
    }

    /**
     * Created in initPhoto, which onCreate runs before getData; getData and initData dereference
     * it with !!, so that order must be kept.
     */
    private var ajPhotoAdapter: PhotoListAdapter? = null
    /**
     * Created in initAudio before getData runs; getData and initData call setList on it with !!.
     */
    private var audioAdapter: AudioRecorderListAdapter? = null
    /**
     * Built in initAudio; the rest of the class reaches it with !!, so initAudio must run first.
     */
    private var audioRecorder: AudioRecorder? = null
    /**
     * Index into statusArray of the chosen check status. initSpinnerSort, the status spinner
     * listener and the status dialog write it. sub, confirmDFBY, subData and saveTempData read it.
     */
    private var paramStatus = 0
    /**
     * Path of the clip started last from the recording list; a tap on the same path while playing
     * stops playback instead of restarting it.
     */
    private var playerPath: String? = null

    /**
     * Record under edit, loaded by getData from the DAO. Most of the class uses it with !!, so it
     * must be loaded before any click or result handler runs.
     */
    var scPlanUserInfo: ScPlanUserInfo? = null
    /**
     * Logged-in user. Its realname is stamped on photos and sent as the checker; corpId, roleName
     * and optUserId go into the upload.
     */
    private lateinit var scUser: ScUser
    /**
     * Check type taken from the intent. -1 means the extra was missing and onCreate closes the
     * activity. It is passed to every DAO call and forwarded to the previous and next records.
     */
    var checkType = -1
    /**
     * Record key from the intent, used for the DAO load and as the key of the temporary form store
     * in SystemConst.
     */
    private var id: String? = null
    private var transferee: Transferee? = null
    /**
     * Toggled by the showMemberInfo header; true means the memberInfo block is visible.
     */
    private var isShowMemberInfo = false
    private var isShowGasInfo = false

    /**
     * REQUEST1 and REQUEST2 are handed to ImageSelector as its request code and come back in
     * onActivityResult. REQUEST1 is for the meter photo and REQUEST2 for the photo list.
     */
    private var REQUEST1 = 1
    private var REQUEST2 = 2
    /**
     * Result code for the danger-detail screen opened from the status dialog.
     */
    private var REQUEST_DANGER = 3
    /**
     * Result code for the signature screen, which returns a file path under "sign_path".
     */
    private var REQUEST4 = 4

    /**
     * Meter photo paths. Only index 0 is displayed and only index 0 is stored as meterPhoto.
     */
    private var images1: ArrayList<String> = ArrayList()
    /**
     * Inspection photos followed by one trailing "" entry, which the adapter shows as the add
     * button. The real photo count is therefore size - 1, and every reader skips the empty entry.
     */
    private var ajPhotos: ArrayList<String> = ArrayList()
    /**
     * Scratch list that showImageList refills with ajPhotos minus its trailing "" before opening
     * the viewer.
     */
    private var photoList: ArrayList<String> = ArrayList()

    /**
     * Built-in status names. onCreate replaces them with the names from ScPlanStateDao. Code
     * compares entries against the literals "正常", "隐患" and "到访不遇", so the special behaviour for
     * those statuses works only if the database uses the same names.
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
     * Adapter of the relation spinner. Its order "本人", "租赁", "亲属" is what positions 0, 1 and 2
     * mean in getData, confirmDFBY, saveTempData and initData.
     */
    var sortAdapter: ArrayAdapter<String>? = null

    /**
     * Meter side chosen in the meter-number popup. It keeps its last value, starting from "左", and
     * is sent with the new number and written to the DAO after a successful update.
     */
    private var editBiaoxiang = "左"
    /**
     * Latitude and longitude text from the most recent location callback. They stay "" until a fix
     * arrives, or for good if location permission is refused, and are copied into the record by
     * subData and saveTempData.
     */
    private var LatitudeMemo = ""
    private var LongitudeMemo = ""

    //语音相关
    private var autoList: ArrayList<String> = ArrayList()
    /**
     * Maximum number of recordings. audioRecorder refuses to start once autoList has this many
     * entries, and the adapter is created with the same limit.
     */
    private var audioCount = 1

    /**
     * Printer binding set in onDeviceConnected. It stays null until the device connects and is
     * passed as is to the ScMemberHelp save dialogs.
     */
    private var printDev: AidlPrinter? = null
    private val callback: AidlPrinterStateChangeListener = PrinterCallback()

    /**
     * Wraps the binder returned by the device manager as an AidlPrinter and starts printer setup.
     * Any exception is printed, and printDev then keeps its previous value.
     */
    override fun onDeviceConnected(deviceManager: AidlDeviceManager?) {
        try {
            printDev =
                AidlPrinter.Stub.asInterface(deviceManager?.getDevice(8195))
            initPrinter()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The init call goes to a remote service, so it runs on a separate thread. If printDev is
     * null, the !! throws inside the try and the exception is only printed.
     */
    fun initPrinter() {
        Thread {
            try {
                printDev!!.initPrinter()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Stops a running recording or playback and releases the image viewer. It unregisters from
     * EventBus, matching the registration that onCreate makes before any of its early returns.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioRecorder?.apply {
            if (isRecording) {
                stopRecord()
            }
            if (isPlaying) {
                stopPlay()
            }
        }
        transferee?.destroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The order matters here. EventBus registration and the location request come first, then the
     * intent extras are read, then initAudio, initPhoto and initSpinnerRelation create the
     * adapters and the relation spinner that getData later fills. Temp data is applied after
     * getData so that it overrides the database values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail_new)
        LogUtils.v("ScFocusMemberNewDetailActivity")
        EventBus.getDefault().register(this)
        setPermissionX()
        // Crashes if no logged-in user row exists, since every later step needs scUser.
        scUser = ScUserDao.getInsterce(this)?.queryLoginOne()!!
        id = intent.getStringExtra("id")
        //从上个页面传过来
        checkType = intent.getIntExtra("checkType", -1)
        transferee = Transferee.getDefault(this)
        // getIntExtra returns the -1 default when the caller did not pass "checkType"; the
        // activity closes before any view is wired.
        if (checkType == -1) {
            ToastUtils.toastInfo("获取数据失败")
            finish()
            return
        }
        // The recheck block is shown only for plans of type MeterReaderUtils.PLAN_RECHECK.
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
        // Checking this box hides the meter-reading inputs. While it is checked, sub, confirmDFBY
        // and subData skip the reading and IC balance rules.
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
        // Opens the history screen for this user with the same four extras as the history item in
        // showMore.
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
        // Tapping the meter photo opens it full screen if one exists; otherwise it starts the
        // camera with REQUEST1.
        camera.setOnClickListener {
            if (images1.size > 0) {
                //显示大图
                showImage(images1)
            } else {
                //显示拍照
                showPopupWindow(REQUEST1)
            }
        }
        // A long press asks before deleting the meter photo file and clearing images1, then
        // restores the placeholder icon. Returning true consumes the long click so the plain click
        // handler does not also fire.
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
        // sub(0) saves locally and moves to the next member. sub(1) saves locally and then offers
        // an upload through subServiceData.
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
            // The empty checks use the raw text and the conversions below use trimmed text. A
            // field holding only spaces passes here and then converts to 0.0.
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
        // Looks up the previous record in the same village and check type by row number. If one
        // exists, this screen closes and a new instance opens on that record; otherwise a toast
        // says the top has been reached.
        prev.setOnClickListener {
            //获取上一个用户信息
            val scPlanUserInfoDao = ScPlanUserInfoDao.getInsterce(this)
            val info = scPlanUserInfoDao.prevInfo(
                scPlanUserInfo!!.rownumber!!,
                checkType,
                scPlanUserInfo!!.villageId.toString()
            )
            if (info != null && info.id != null) {

                // finish only schedules the close, so startActivity below still runs from this
                // activity.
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
            // Returning here skips getData, so the form stays empty and scPlanUserInfo stays null.
            return
        }
        //获取数据
        getData()
        // The repeat checkbox stays hidden unless the record is saved and has dataUpdate equal to
        // 1.
        repeat.visibility = CheckBox.GONE

        // subData sets status to 1, so 0 means the record has never been saved on this device.
        // Only such records can have stashed form data.
        if (scPlanUserInfo!!.status == 0) {
            //判断temp中是否有数据如果有数据就拿temp中的数据显示，没有就拿原始的
            val tempUser = SystemConst.instance.getTempUser(id)
            if (tempUser != null) {
                // initData overwrites the views that getData just filled. The stash is deleted
                // right after, so it is applied only once.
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



    /**
     * Reloads the record from the DAO and writes every field into the views. updateBiaohaoLocation
     * and the EditAddressBus handler also call it, which replaces any unsaved edits on screen.
     */
    fun getData() {
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!,checkType)
        //签名
        if(!TextUtils.isEmpty(scPlanUserInfo?.autograph)){
            Glide.with(this).load(scPlanUserInfo?.autograph).error(R.mipmap.icon_photo_error).into(findViewById<ImageView>(R.id.img_sign))
            findViewById<ImageView>(R.id.img_sign).visibility = View.VISIBLE
        }
        //异常图片
        ajPhotos.clear()
        if(!TextUtils.isEmpty(scPlanUserInfo?.imgs)){
            // Stored photo paths are comma-joined. For example "a.jpg,b.jpg" becomes ["a.jpg",
            // "b.jpg", ""]; the extra "" is the add slot, so both branches append it.
            ajPhotos.addAll(scPlanUserInfo?.imgs?.split(",")!!)
            ajPhotos.add("")
            ajPhotoAdapter!!.setList(ajPhotos)
        }else{
            ajPhotos.add("")
            ajPhotoAdapter!!.setList(ajPhotos)
        }

        //燃气表图片
        images1.clear()
        if(!TextUtils.isEmpty(scPlanUserInfo?.meterPhoto)){
            // Only the first meter photo path is displayed.
            images1.addAll(scPlanUserInfo?.meterPhoto?.split(",")!!)
            Glide.with(this).load(images1[0]).error(R.mipmap.icon_photo_error).into(findViewById<ImageView>(R.id.camera))
        }

        //语音备注
        autoList.clear()
        if(!TextUtils.isEmpty(scPlanUserInfo?.voicePath)){
            autoList.add(scPlanUserInfo?.voicePath!!)
            audioAdapter!!.setList(autoList)
        }

        //表属性
        if(scPlanUserInfo?.meterType == 1 ){
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
        }

        //村寨名字
        findViewById<TextView>(R.id.titleText).text = scPlanUserInfo?.villageName

        // These checkboxes are only ever set to true here. A value other than 1 leaves the box in
        // its current state instead of clearing it.
        if(scPlanUserInfo?.xianGouType == 1){
            findViewById<CheckBox>(R.id.limit).isChecked = true
        }
        if(scPlanUserInfo?.gasMeterSecurity == 1 ){
            findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
        }

        // Any non-empty checkEducationName counts as checked; confirmDFBY writes the fixed text
        // "燃气使用证书" or "" back.
        if (scPlanUserInfo?.checkEducationName != null && scPlanUserInfo?.checkEducationName.toString().length > 0){
            findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
        }
        findViewById<TextView>(R.id.userId).text = scPlanUserInfo?.userId
        findViewById<TextView>(R.id.userName).text = scPlanUserInfo?.userName
        //地址
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.userName)
        findViewById<TextView>(R.id.address).text =  scPlanUserInfo?.ajaddress


        if(scPlanUserInfo?.gasEquipRql == 1 ){
            findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
        }
        if(scPlanUserInfo?.gasEquipRqrsq == 1 ){
            findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
        }
        if(scPlanUserInfo?.gasEquipRqbgl == 1 ){
            findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
        }
        if(scPlanUserInfo?.gasEquipBwrg == 1 ){
            findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
        }
        if(scPlanUserInfo?.gasEquipOther == 1 ){
            findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
        }
        if(scPlanUserInfo?.gasEquipOtherValue != null ){
            findViewById<EditText>(R.id.qtText).setText(scPlanUserInfo?.gasEquipOtherValue)
        }
        // Hazard records show the reexamination block immediately; initSpinnerSort further down
        // recomputes it from the selected status.
        if(scPlanUserInfo?.planStatus != null ){
            if(scPlanUserInfo?.planStatus == "隐患"){
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }

        }
        if(scPlanUserInfo?.isrecheck != null ){
            findViewById<CheckBox>(R.id.isrecheck).isChecked = scPlanUserInfo?.isrecheck == 1
        }
        if(scPlanUserInfo?.isRepeat != null ){
            findViewById<CheckBox>(R.id.repeat).isChecked = scPlanUserInfo?.isRepeat == 1
        }



        // mobilePhone.toString() on a null phone yields the text "null".
        findViewById<EditText>(R.id.phone).setText(Editable.Factory.getInstance().newEditable(scPlanUserInfo?.mobilePhone.toString()))

        findViewById<TextView>(R.id.lastChangeMeterDate).text = scPlanUserInfo?.lastChangeMeterDate

        findViewById<TextView>(R.id.lastChargeDate).text = scPlanUserInfo?.lastChargeDate

        findViewById<TextView>(R.id.meterNumber).text = scPlanUserInfo?.meterNumber

        findViewById<EditText>(R.id.icAllowance).setText(scPlanUserInfo?.yl?.toString() ?: "")

        //表具余量
        findViewById<EditText>(R.id.bjyl).setText(scPlanUserInfo?.meterBalance?.toString() ?: "")

        // lastNum always shows the stored reading. The editable reading field below is filled only
        // for records that are already saved.
        findViewById<TextView>(R.id.lastNum).text = scPlanUserInfo?.lastChargePointer  ?: ""

        if(scPlanUserInfo?.status == 1 ){
            findViewById<EditText>(R.id.lastChargePointer).setText(Editable.Factory.getInstance().newEditable(scPlanUserInfo?.lastChargePointer.toString()))
        }
        findViewById<EditText>(R.id.memo).setText(scPlanUserInfo?.memo ?: "")
        if(scPlanUserInfo?.meterType == 0 ){
            findViewById<TextView>(R.id.meterType).text="机表"
        }else if(scPlanUserInfo?.meterType == 1 ){
            findViewById<TextView>(R.id.meterType).text="卡表"
        }else if(scPlanUserInfo?.meterType == 3 ){
            findViewById<TextView>(R.id.meterType).text="物联网表"
        }
        findViewById<TextView>(R.id.biaomodel).text =  scPlanUserInfo?.biaomodel
        findViewById<TextView>(R.id.biaoxiang).text =  scPlanUserInfo?.biaoxiang
        findViewById<TextView>(R.id.factoryName).text =  scPlanUserInfo?.factoryName

        findViewById<TextView>(R.id.songQiDate).text =  scPlanUserInfo?.songQiDate
        findViewById<TextView>(R.id.lastSafeDate).text =  scPlanUserInfo?.lastSafeDate

        // The totalBuyGas label shows the purchased total for card meters and the stored reading
        // for meterType 0 or 3. Other types leave the label as it was.
        if(scPlanUserInfo?.meterType == 1 ){
            findViewById<TextView>(R.id.totalBuyGas).text =  scPlanUserInfo?.totalBuyGas
        }else if(scPlanUserInfo?.meterType == 0 || scPlanUserInfo?.meterType == 3){
            findViewById<TextView>(R.id.totalBuyGas).text =  scPlanUserInfo?.lastChargePointer
        }

        findViewById<TextView>(R.id.accountBalance).text =  scPlanUserInfo?.accountBalance.toString()
        // Selects the spinner entry whose name equals planStatus. When several entries match, the
        // last one wins; an empty or unknown status falls back to index 0.
        if(scPlanUserInfo?.planStatus != null && scPlanUserInfo?.planStatus!!.length > 0){

            var index = 0
            statusArray.forEachIndexed { i, s ->
                if(s == scPlanUserInfo?.planStatus ){
                    index = i
                }
            }
            initSpinnerSort(index)
        }else{
            initSpinnerSort(0)
        }

        //隐患内容
        var danger = ""
        // dangerContent holds comma-separated items whose label comes before "|". For example
        // "A|1,B|2" with dangerOther "x" shows "A,B;x". Without any items, dangerOther is not
        // shown, and a null dangerOther prints as "null".
        if(scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.length > 0){
            val dangerArray = scPlanUserInfo!!.dangerContent!!.split(",")
            dangerArray.forEach {
                if(danger.length > 0) danger += ","
                danger += it.split("|")[0]
            }
        }
        danger += if(TextUtils.isEmpty(danger)) "" else ";" + scPlanUserInfo!!.dangerOther
        findViewById<TextView>(R.id.dangerText).text =  danger

        //经办人
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.receptionist)

        // A relationship other than the three known values leaves the spinner on its current
        // position.
        val relation = scPlanUserInfo?.relationship

        if(relation == "本人" ){
            findViewById<Spinner>(R.id.relation).setSelection(0)
        }
        if(relation == "租赁" ){
            findViewById<Spinner>(R.id.relation).setSelection(1)
        }
        if(relation == "亲属" ){
            findViewById<Spinner>(R.id.relation).setSelection(2)
        }


    }


    /**
     * Both spinner listeners only log. The relation is read back later through
     * selectedItemPosition.
     */
    fun initSpinnerRelation() {
        sortAdapter =
            ArrayAdapter(this, R.layout.list_item_string, arrayListOf("本人", "租赁", "亲属"))
        findViewById<Spinner>(R.id.relation).adapter = sortAdapter
        findViewById<Spinner>(R.id.relation).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, p2: Int, p3: Long) {
                LogUtils.v(".....onItemSelected")
            }
        }
    }

    /**
     * Rebuilds the status spinner over the current statusArray. paramStatus is assigned directly
     * instead of relying on the listener, so it is correct as soon as this returns;
     * initSpinnerView then sets the detail panels for that index.
     */
    fun initSpinnerSort(index: Int) {
        val adapter = ArrayAdapter(this, R.layout.list_item_string, statusArray)
        findViewById<Spinner>(R.id.status).adapter = adapter
        findViewById<Spinner>(R.id.status).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }

            override fun onItemSelected(parent: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                paramStatus = p2
            }


        }
        findViewById<Spinner>(R.id.status).setSelection(index)
        paramStatus = index
        initSpinnerView()
    }


    /**
     * Only initSpinnerSort calls this. Picking an entry in the spinner itself changes paramStatus
     * but not these panels; showPopupWindowStatus sets them on its own.
     */
    private fun initSpinnerView() {
        findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE

        if (statusArray[paramStatus] == "隐患") {
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
        } else if (statusArray[paramStatus] == "到访不遇"){
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
        }
    }


    /**
     * Focusable 160 by 150 dp dropdown under the "more" button with three actions: history, edit
     * phone and address, and edit meter number. Each action dismisses the popup before acting.
     */
    fun showMore() {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.layout_popupwindow, null)
        val pop =
            PopupWindow(
                view,
                DimenUtils.dp2px(this, 160f).toInt(),
                DimenUtils.dp2px(this, 150f).toInt(),
                true
            )
        pop.isOutsideTouchable = true
        pop.contentView.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.history).setOnClickListener {
            pop.dismiss()
            val intent = Intent(this, ScCycleMemberDetailHistoryActivity::class.java)
            intent.putExtra("userId", this.scPlanUserInfo!!.userId)
            intent.putExtra("planid", this.scPlanUserInfo!!.planId)
            intent.putExtra("address", this.scPlanUserInfo!!.address)
            intent.putExtra("name", this.scPlanUserInfo!!.userName)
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
        pop.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0)
    }

    /**
     * Full-screen popup, where -1 is MATCH_PARENT. The side buttons only set editBiaoxiang; the
     * popup stays open until updateBiaohao succeeds or the user closes it.
     */
    fun showEditBiao() {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.layout_popupwindow_edit_biao, null)
        val pop = PopupWindow(view, -1, -1, true)
        pop.contentView.findViewById<View>(R.id.shuo).setOnClickListener { pop.dismiss() }
        pop.contentView.findViewById<View>(R.id.close).setOnClickListener { pop.dismiss() }
        pop.contentView.findViewById<View>(R.id.zuo).setOnClickListener { editBiaoxiang = "左" }
        pop.contentView.findViewById<View>(R.id.you).setOnClickListener { editBiaoxiang = "右" }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            val metterNum =
                pop.contentView.findViewById<android.widget.EditText>(R.id.meterNum).text.toString()
            updateBiaohao(metterNum, pop)
        }
        pop.showAtLocation(view, Gravity.TOP, 0, 0)
    }


    /**
     * Numbers shorter than two characters are rejected before any request is made. The server
     * answers with a string, and only the exact text "true" counts as success; any other text is
     * shown in the failure toast.
     */
    fun updateBiaohao(meterNum: String, pop: PopupWindow) {
        if (meterNum.length < 2) {
            Toast.makeText(this, "燃气表号错误", Toast.LENGTH_SHORT).show()
            return
        }
        ToastUtils.toastLoading(this)
        val params: MutableMap<String, String> = HashMap()
        params["meterNum"] = meterNum
        params["biaoXiang"] = editBiaoxiang
        params["userId"] = this.scPlanUserInfo!!.userId!!

        ScApi.getApiUrl().UpdateUserMeterInfo(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.dismissTipDialog()
                    if (result != "true") {
                        ToastUtils.toastFail("修改失败:$result")
                        return
                    }
                    // The local DAO is updated only after the server accepts the change.
                    updateBiaohaoLocation(meterNum)
                    pop.dismiss()
                    ToastUtils.toastSuccess("修改成功")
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
     * Writes the new number and side to the local row by record id, then reloads the whole form
     * through getData.
     */
    fun updateBiaohaoLocation(meterNum: String) {
        ScPlanUserInfoDao.getInsterce(this).updateBiaoXiang(
            this@ScMemberDetailNewActivity.scPlanUserInfo!!.id!!,
            meterNum,
            editBiaoxiang
        )
        getData()
    }

    /**
     * Prefilled with the stored phone and the ajaddress shown on screen; the ok button checks the
     * address format before sending.
     */
    fun showEdit() {

        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.layout_popupwindow_edit_user, null)
        val pop = PopupWindow(view, -1, -1, true)
        pop.contentView.findViewById<View>(R.id.shuo).setOnClickListener { pop.dismiss() }
        pop.contentView.findViewById<View>(R.id.close).setOnClickListener { pop.dismiss() }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            val phone =
                pop.contentView.findViewById<android.widget.EditText>(R.id.mobilePhone).text.toString()
            val address =
                pop.contentView.findViewById<android.widget.EditText>(R.id.address).text.toString()

            // A non-empty address must consist of exactly four "-"-separated parts
            if (address.isNotEmpty()) {
                // For example "A-B-C-D" splits into four parts and is accepted, while "A-B-C"
                // gives three and is rejected. An empty address skips the check.
                val arr = address.split("-")
                if(arr.size != 4){
                    Toast.makeText(this, "地址格式错误", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
            }
            updatePhoneAddress(phone, address, pop)

        }
        pop.contentView.findViewById<android.widget.EditText>(R.id.mobilePhone)
            .setText(this@ScMemberDetailNewActivity.scPlanUserInfo?.mobilePhone)
        pop.contentView.findViewById<android.widget.EditText>(R.id.address)
            .setText(this@ScMemberDetailNewActivity.scPlanUserInfo?.ajaddress)
        pop.showAtLocation(view, Gravity.TOP, 0, 0)
    }


    /**
     * The ImageSelector is camera only. The argument is used as the request code that
     * onActivityResult matches on.
     */
    private fun showPopupWindow(maxNum : Int) {
        ImageSelector.builder().onlyTakePhoto(true)
            .start(this, maxNum);
    }


    /**
     * Results are matched by requestCode only, and a null data intent leaves all state unchanged.
     * Changes made here stay in memory until subData or saveTempData persists them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST1) {
            if (data != null) {
                val stringArrayListExtra = data.getStringArrayListExtra("select_result")
                for (photo in stringArrayListExtra!!) {
                    LogUtils.v("......path:$photo")
                    val array = arrayListOf<String>()
                    // Each photo is passed through ImageUtils.convert with two text lines: user
                    // name with address, and current time with the checker's real name. An empty
                    // returned path is skipped.
                    array.add(this.scPlanUserInfo!!.userName + "  " + this.scPlanUserInfo!!.address)
                    array.add(DateUtil.getDateTime() + "  " + scUser.realname)

                    val path = ImageUtils.convert(this, photo, array)
                    if (!TextUtils.isEmpty(path)) {
                        // New meter photos are appended after any existing one, but only
                        // images1[0] is displayed and saved.
                        images1.add(path)
                    }
                }
                if (images1.size > 0) {
                    Glide.with(this).load(images1.get(0)).error(R.mipmap.icon_photo_error)
                            .into(findViewById<ImageView>(R.id.camera))
                }
            }
        }
        if (requestCode == REQUEST2) {
            if (data != null) {
                val stringArrayListExtra = data.getStringArrayListExtra("select_result")
                for (photo in stringArrayListExtra!!) {
                    val array = arrayListOf<String>()
                    array.add(this.scPlanUserInfo!!.userName + "  " + this.scPlanUserInfo!!.address)
                    array.add(DateUtil.getDateTime() + "  " + scUser.realname)
                    val path = ImageUtils.convert(this, photo, array)
                    if (!TextUtils.isEmpty(path)) {
                        // Inserting at index 0 keeps the "" add slot last, which initPhoto and
                        // showImageList depend on.
                        ajPhotos.add(0, path)
                    }
                }
                ajPhotoAdapter!!.setList(ajPhotos)
            }
        }

        // The danger screen returns its items, free text and image paths. The summary text is
        // built in the same format as in getData.
        if (requestCode == REQUEST_DANGER) {
            if (data != null) {
                val dangerContent=data.getStringExtra("danger_content")
                val dangerOther=data.getStringExtra("danger_other")
                val images=data.getStringArrayListExtra("danger_images1")

                var dangerTextTemp = ""
                if (dangerContent != null && dangerContent.length > 0) {
                    val array = dangerContent.split(",")
                    for (row in array) {
                        if (dangerTextTemp.length > 0) {
                            dangerTextTemp += ","
                        }
                        dangerTextTemp += row.split("|")[0]
                    }
                }
                findViewById<TextView>(R.id.dangerText).text = dangerTextTemp + if (TextUtils.isEmpty(dangerTextTemp)) "" else ";" + dangerOther

                this.scPlanUserInfo!!.dangerContent = dangerContent
                this.scPlanUserInfo!!.dangerOther = dangerOther

                // Image paths are joined with commas, for example ["p1", "p2"] becomes "p1,p2". An
                // empty or missing list keeps the dangerImages1 value already stored.
                if (images != null && images.size > 0) {
                    var imgsTemp = ""
                    for (row in images) {
                        if (imgsTemp.length > 0) {
                            imgsTemp += ","
                        }
                        imgsTemp += row
                    }
                    this.scPlanUserInfo!!.dangerImages1 = imgsTemp
                }
            }
        }

        // The signature path is shown and stored in memory; it reaches the database on the next
        // save or temp stash.
        if (requestCode == REQUEST4) {
            if (data != null) {
                val realPath = data.getStringExtra("sign_path")
                if (!TextUtils.isEmpty(realPath)) {
                    Glide.with(this).load(realPath).error(R.mipmap.icon_photo_error).into(findViewById<ImageView>(R.id.img_sign))
                    findViewById<ImageView>(R.id.img_sign).visibility = View.VISIBLE
                    this.scPlanUserInfo!!.autograph = realPath
                }
            }
        }

    }

    /**
     * Lists all statuses. Choosing "隐患" while the meter-check box is unchecked requires both the
     * reading and the IC balance; a missing one returns early, leaving both panels hidden and the
     * selection unchanged. Otherwise the danger screen opens.
     */
    private fun showPopupWindowStatus() {
        val builder = AlertDialog.Builder(this)
        builder.setItems(statusArray.toTypedArray(), DialogInterface.OnClickListener { dialog, which ->
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
            if (statusArray[which] == "隐患") {
                if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked == false) {
                    val lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text
                    if (lastChargePointer.trim().length <= 0) {
                        Toast.makeText(baseContext, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }
                    val icAllowance = findViewById<EditText>(R.id.icAllowance).text
                    if (icAllowance.trim().length <= 0) {
                        Toast.makeText(baseContext, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }
                }
                val intent = Intent(this, ScFocusMemberDetailDangerActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("checkType", checkType)
                startActivityForResult(intent, REQUEST_DANGER)
                // The panels are shown at once, without waiting for the danger screen to return.
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
            }
            if (statusArray[which] == "到访不遇") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
            // Keeps the spinner and paramStatus in step with the dialog choice.
            findViewById<Spinner>(R.id.status).setSelection(which)
            paramStatus = which
        })
        builder.create().show()
    }

    /**
     * 查看多图
     */
    fun showImageList(list: ArrayList<String>, index: Int) {
        // The list still ends with the "" add slot, so a size of 1 or less means no real photos.
        // For example ["a", "b", ""] with index 1 opens the viewer over [a, b] at b.
        if (list.size <= 1) {
            return
        }
        photoList.clear()
        for (img in list.withIndex()) {
            if (img.index == list.size - 1) {
                continue
            }
            photoList.add(list.get(img.index))
        }
        val config = TransferConfig.build().setNowThumbnailIndex(index).setSourceUrlList(photoList)
                .setErrorPlaceHolder(R.mipmap.icon_photo_error) //加载失败图片
                .setProgressIndicator(ProgressPieIndicator()) //进度条
                .setIndexIndicator(NumberIndexIndicator()) //顶部指示器
                .setImageLoader(GlideImageLoader.with(this.applicationContext))
                .create()
        transferee!!.apply(config).show()
    }

    /**
     * 查看多图
     */
    fun showImage(list: ArrayList<String>) {
        // Unlike showImageList, no placeholder is stripped; the meter photo list has none.
        if (list.size <= 0) {
            return
        }
        val config = TransferConfig.build().setSourceUrlList(list)
                .setErrorPlaceHolder(R.mipmap.icon_photo_error) //加载失败图片
                .setProgressIndicator(ProgressPieIndicator()) //进度条
                .setIndexIndicator(NumberIndexIndicator()) //顶部指示器
                .setImageLoader(GlideImageLoader.with(this.applicationContext))
                .create()
        transferee!!.apply(config).show()
    }


    fun updatePhone(): Unit {
        if (findViewById<EditText>(R.id.phone).text.length <= 0) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread {
            val result = SecurityCheckService.updateUserPhone(this, scPlanUserInfo!!.userId!!, findViewById<EditText>(R.id.phone).text.toString())
            ScPlanUserInfoDao.getInsterce(this).updatePhone(scPlanUserInfo!!.userId!!, findViewById<EditText>(R.id.phone).text.toString(), checkType)
            runOnUiThread {
                dialog?.hideLoading()
                if (result == "true") {
                    this.scPlanUserInfo!!.mobilePhone = findViewById<EditText>(R.id.phone).text.toString()
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * The phone must be non-empty. After the server answers "true", the new phone and address are
     * stored in memory, in the phone field and in the local DAO, and then the activity closes. The
     * address is stored in address, while showEdit prefills from ajaddress.
     */
    fun updatePhoneAddress(_phone: String, address: String, pop: PopupWindow): Unit {
        if (_phone.length <= 0) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        ToastUtils.toastLoading(this);
        val map = HashMap<String, String>()
        map.put("phone", _phone)
        map.put("userAdr", address)
        map.put("userID", scPlanUserInfo!!.userId!!)
        ScApi.getApiUrl().UpdateUserInfo(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    if (it == "true") {
                        this.scPlanUserInfo!!.mobilePhone = _phone
                        findViewById<EditText>(R.id.phone).setText(_phone)
                        this.scPlanUserInfo!!.address = address
                        ScPlanUserInfoDao.getInsterce(this).updatePhoneAddress(scPlanUserInfo!!.userId!!, _phone, address, checkType)
                        ToastUtils.dismissTipDialog()
                        pop.dismiss()
                        (this as Activity).finish()
                    } else {
                        ToastUtils.dismissTipDialog()
                        ToastUtils.toastFail("修改失败")
                    }
                }, {
            ToastUtils.dismissTipDialog()
            ToastUtils.toastFail("修改失败")
        }
        )
    }

    fun getLoacalBitmap(url: String): Bitmap? {
        return try {
            val fis = FileInputStream(url)
            BitmapFactory.decodeStream(fis)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
    }




    /**
     * 保存数据
     */
    fun sub(type: Int) {
        // 判断必填实际是否填写
        if (!statusArray[paramStatus].equals("到访不遇")) {
            // Reading and IC balance rules apply when the status is not "到访不遇", the meter-check
            // box is unchecked, and the spinner sits at position 0 or 1. The test uses positions,
            // so which statuses are covered depends on the order of the DAO state list.
            if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked && ((findViewById<Spinner>(
                    R.id.status
                ).selectedItemPosition == 0) || findViewById<Spinner>(R.id.status).selectedItemPosition == 1)
            ) {
                // 表数必填
                if (findViewById<EditText>(R.id.lastChargePointer).text.trim().isNotEmpty()) {
                    // Text that is not a number converts to 0.0 and is rejected like zero. For
                    // example "0" and "abc" fail, while "12.5" passes.
                    if ((findViewById<EditText>(R.id.lastChargePointer).text.trim().toString().toDoubleOrNull() ?: 0.0) <= 0) {
                        Toast.makeText(this, "本次表数必须大于0", android.widget.Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                } else {
                    Toast.makeText(this, "本次表数不允许为空", android.widget.Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // IC卡余量必填
                if (findViewById<EditText>(R.id.icAllowance).text.trim().isNotEmpty()) {
                    if (findViewById<EditText>(R.id.icAllowance).text.trim().toString()
                            .toDouble() < 0
                    ) {
                        Toast.makeText(
                            this,
                            "IC卡余量必须大于0",
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                } else {
                    Toast.makeText(
                        this,
                        "IC卡余量不允许为空",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    return
                }

            }
        } else {
            // For "到访不遇" at least one real photo is required: a size of 1 means only the "" add
            // slot is present.
            if ((ajPhotos?.size ?: 0) <= 1) {
                Toast.makeText(this, "必须上传照片", Toast.LENGTH_SHORT).show()
                return
            }
        }

        // Every branch ends by calling confirmDFBY and then subData, in that order. subData reads
        // planStatus and the other fields that confirmDFBY has just copied from the form. The
        // print dialog mode passed to ScMemberHelp is 1 for "到访不遇", 0 for "正常" and 2 for "隐患" with
        // details.
        if(statusArray[paramStatus].equals("到访不遇")){
            // The trailing lambda holds the save steps; ScMemberHelp receives printDev, which may
            // still be null, along with the record and the user.
            ScMemberHelp().showScSaveDialog(this, 1, "“到访不遇”通知单", this.scPlanUserInfo!!,this.scUser,printDev){
                confirmDFBY()
                subData(type)
            }
        }else if (statusArray[paramStatus].equals("正常")) {
            ScMemberHelp().showScSaveDialog(this, 0, "安检情况”通知单", this.scPlanUserInfo!!,scUser,printDev){
                confirmDFBY()
                subData(type)
            }
        } else if (statusArray[paramStatus].equals("隐患")) {
            // true 则说明有隐患的信息哦
            var flag: Boolean = !(scPlanUserInfo!!.dangerContent.isNullOrEmpty())
            if (!(scPlanUserInfo!!.dangerOther.isNullOrEmpty())) {
                flag = true
            }
            if (flag) {
                ScMemberHelp().showScSaveDialog(this, 2, "“隐患整改通知书”", this.scPlanUserInfo!!,scUser,printDev){
                    confirmDFBY()
                    subData(type)
                }
            } else {
                android.app.AlertDialog.Builder(this)
                    .setTitle("是否需要保存?")
                    .setPositiveButton("确认")
                    { arg0, arg1 ->
                        confirmDFBY()
                        subData(type)
                    }
                    .setNeutralButton("取消", null)
                    .create().show()
            }
        } else {
            // Statuses other than the three named ones get only a yes or no save prompt.
            android.app.AlertDialog.Builder(this)
                .setTitle("是否需要保存?")
                .setPositiveButton("确认")
                { arg0, arg1 ->
                    confirmDFBY()
                    subData(type)
                }
                .setNeutralButton("取消", null)
                .create().show()
        }

    }

    /**
     * 确认点击动作的时候需要保存的数据
     */
    fun confirmDFBY() {
        // 气量
        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
            // This copies form values into scPlanUserInfo in memory only; subData persists them.
            // An empty IC balance becomes 0.0. With the meter-check box checked, yl keeps its
            // previous value.
            this.scPlanUserInfo!!.yl = if (TextUtils.isEmpty(findViewById<EditText>(R.id.icAllowance).text)) 0.0
                else findViewById<EditText>(R.id.icAllowance).text.trim().toString().toDouble()
        }
        // An empty meter balance leaves the stored meterBalance unchanged rather than clearing it.
        if (findViewById<EditText>(R.id.bjyl).text.trim().toString().isNotEmpty()) {
            this.scPlanUserInfo!!.meterBalance =
                findViewById<EditText>(R.id.bjyl).text.trim().toString().toDouble()
        }
        // 燃气具补充
        this.scPlanUserInfo!!.gasEquipRql =
            if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
        // 燃气具-燃气热水器
        this.scPlanUserInfo!!.gasEquipRqrsq =
            if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
        this.scPlanUserInfo!!.gasEquipRqbgl =
            if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
        this.scPlanUserInfo!!.gasEquipBwrg =
            if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
        // 燃气具-其他
        this.scPlanUserInfo!!.gasEquipOther =
            if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0

        this.scPlanUserInfo!!.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).text.toString().trim().
        toString()
        // 备注
        this.scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).text.toString().trim().toString()


        // 是否复检
        this.scPlanUserInfo!!.isrecheck =
            if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0
        // 燃气使用证书
        this.scPlanUserInfo!!.checkEducationName =
            if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""
        // 安检状态
        this.scPlanUserInfo!!.planStatus = statusArray[paramStatus]
        // 代签人
        this.scPlanUserInfo!!.receptionist = findViewById<EditText>(R.id.receptionist).text.toString()
        // 代签人和用户的关系
        if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) {
            // Maps spinner positions back to the labels used by initSpinnerRelation; any other
            // position keeps the previous relationship.
            this.scPlanUserInfo!!.relationship = "本人"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
            this.scPlanUserInfo!!.relationship = "租赁"
        } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
            this.scPlanUserInfo!!.relationship = "亲属"
        }
        LogUtils.v("....." + this.scPlanUserInfo!!.relationship)
    }

    // Saves the member form; a gas deviation outside ±10 is flagged and must be confirmed
    fun subData(saveType: Int) {
        // wcz here is reading plus IC balance minus total bought. For example reading 320, IC 150
        // and total 500 give -30, which is outside ±10. It stays 0.0 for "到访不遇", when the
        // meter-check box is checked, and for other statuses.
        var wcz = 0.0
        if (
            scPlanUserInfo?.planStatus != "到访不遇" &&
            !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked &&
            (statusArray[paramStatus] == "正常" || statusArray[paramStatus] == "隐患")
        ) {
            wcz = findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().toDouble() + findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble()
            if (scPlanUserInfo?.totalBuyGas != null) {
                wcz -= scPlanUserInfo?.totalBuyGas!!.toDouble()
            }
        }
        // The stored wcz uses the opposite order, total minus reading and IC, truncated toward
        // zero by toInt. With the numbers above it is 500 - 470 = 30, and 30.7 would store 30. It
        // is computed whenever both fields are filled and the box is unchecked, regardless of
        // status.
        if (
            !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked &&
            findViewById<EditText>(R.id.lastChargePointer).text.length > 0 &&
            findViewById<EditText>(R.id.icAllowance).text.length > 0
        ) {
            val lastChargePointer = if (findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().isNotEmpty()) {
                findViewById<EditText>(R.id.lastChargePointer).text.toString().trim().toDouble()
            } else {
                0.0
            }
            val icAllowance = if (findViewById<EditText>(R.id.icAllowance).text.toString().trim().isNotEmpty()) {
                findViewById<EditText>(R.id.icAllowance).text.toString().trim().toDouble()
            } else {
                0.0
            }
            val wczDiff = (if (scPlanUserInfo?.totalBuyGas != null) scPlanUserInfo?.totalBuyGas!!.toDouble() else 0.0) - (lastChargePointer + icAllowance)
            scPlanUserInfo!!.wcz = wczDiff.toInt()
        }
        // The reading is stored as the raw field text, untrimmed.
        scPlanUserInfo!!.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text.toString()
        // imgs is rebuilt from ajPhotos, skipping the "" add slot. For example ["a", "b", ""]
        // gives "a,b"; with only the slot present, imgs stays "".
        scPlanUserInfo!!.imgs = ""
        scPlanUserInfo!!.memo = findViewById<EditText>(R.id.memo).text.toString()
        scPlanUserInfo!!.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
        scPlanUserInfo!!.gasMeterSecurity = if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
        scPlanUserInfo!!.latitudeMemo = LatitudeMemo
        scPlanUserInfo!!.longitudeMemo = LongitudeMemo
        scPlanUserInfo!!.repeat = if (findViewById<CheckBox>(R.id.repeat).isChecked) 1 else 0
        // The check time is stamped only on the first save, so later saves keep the original time.
        if (scPlanUserInfo!!.status == 0) {
            scPlanUserInfo!!.safeCheckDate = DateUtil.getDateTime("yyyy-MM-dd HH:mm")
        }
        // Only the first meter photo is stored. An empty images1 leaves the stored meterPhoto as
        // it was.
        if (images1 != null && images1!!.size > 0) {
            scPlanUserInfo!!.meterPhoto = images1!![0]
        }

        if (ajPhotos != null && ajPhotos!!.size > 1) {
            ajPhotos!!.forEach { url ->
                if (!TextUtils.isEmpty(url)) {
                    if (scPlanUserInfo!!.imgs != null && scPlanUserInfo!!.imgs!!.isNotEmpty()) {
                        scPlanUserInfo!!.imgs = scPlanUserInfo!!.imgs + ","
                    }
                    scPlanUserInfo!!.imgs = scPlanUserInfo!!.imgs + url
                }
            }
        }
        if (autoList.size > 0) {
            scPlanUserInfo!!.voicePath = autoList[0]
        }
        // From now on onFinish no longer stashes form data for this record, and getData fills the
        // editable reading field.
        scPlanUserInfo!!.status = 1
        // The record is saved with matter 1 before the dialog appears, so cancelling leaves it
        // flagged and saved with no navigation. Confirming clears the flag, saves again and
        // continues as in the normal branch.
        if (wcz > 10 || wcz < -10) {
            scPlanUserInfo!!.matter = 1
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
            AlertDialog.Builder(this)
                .setTitle("数据异常，是否录入有误?")
                .setPositiveButton("确认") { dialog, which ->
                    scPlanUserInfo!!.matter = 0
                    ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
                    // saveType 1 asks whether to upload. saveType 0 shows a toast, opens the next
                    // member and posts MemberQueryBus.
                    if (saveType == 1) {
                        subServiceData()
                    } else {
                        Toast.makeText(this@ScMemberDetailNewActivity, "保存成功", Toast.LENGTH_LONG).show()
                        jumpNext()
                        EventBus.getDefault().post(MemberQueryBus())
                    }
                }.setNeutralButton("取消", null).create().show()
        } else {
            scPlanUserInfo!!.matter = 0
            ScPlanUserInfoDao.getInsterce(this).edit(scPlanUserInfo!!, checkType)
            if (saveType == 1) {
                subServiceData()
            } else {
                Toast.makeText(this@ScMemberDetailNewActivity, "保存成功", Toast.LENGTH_LONG).show()
                jumpNext()
                EventBus.getDefault().post(MemberQueryBus())
            }
        }
    }


    // Gathers the check fields, photos, signature, voice and location into a request and uploads it
    fun updateData() {
        // The request body is a JSON array holding one map, sent as the single form field "info".
        val params = ArrayList<Any>()
        ToastUtils.toastLoading(this)
        // The plan row supplies SafeTypeID and YPlanID below; both are dereferenced with !!.
        val scPlan = ScPlanDao.getInsterce(this).queryByPlan(checkType, scPlanUserInfo?.planId!!)
        //隐患检查
        val map = HashMap<String, Any?>()
        map["checkType"] = checkType
        //用户Id
        map["userid"] = scPlanUserInfo?.userId!!
        //本次读数
        if (scPlanUserInfo?.lastChargePointer!=null && scPlanUserInfo?.lastChargePointer!!.isNotEmpty()) {
            map["thisMeterPointer"] = scPlanUserInfo?.lastChargePointer!!
        } else {
            map["thisMeterPointer"] = "0"
        }
        map["PlanDetialID"] = scPlanUserInfo?.planId!!
        //登录账号姓名
        map["safeChecker"] = scUser.realname!!
        //气量
        map["yl"] = scPlanUserInfo?.yl!!.toDouble()
        //安检日期
        if (TextUtils.isEmpty(scPlanUserInfo?.safeCheckDate)) {
            map["safeCheckDate"] = DateUtil.getDateTime("yyyy-MM-dd")
        } else {
            map["safeCheckDate"] = scPlanUserInfo?.safeCheckDate!!
        }

        //用户照片
        if (scPlanUserInfo?.imgs != null && scPlanUserInfo?.imgs!!.length > 0) {
            // Photo i from 1 to 5 is sent as ZCphoto{i}, a fresh uuid, and ZCphoto{i}Bytestr, the
            // encoded file. Paths after the fifth are not sent.
            val imglist = scPlanUserInfo?.imgs!!.split(",")
            for (i in 1..imglist.size) {
                when (i) {
                    1 -> {
                        map["ZCphoto1"] = StringUtil.uuid()
                        map["ZCphoto1Bytestr"] = ImageUtils.encodeImage(imglist[i - 1])!!
                    }
                    2 -> {
                        map["ZCphoto2"] = StringUtil.uuid()
                        map["ZCphoto2Bytestr"] = ImageUtils.encodeImage(imglist[i - 1])!!
                    }
                    3 -> {
                        map["ZCphoto3"] = StringUtil.uuid()
                        map["ZCphoto3Bytestr"] = ImageUtils.encodeImage(imglist[i - 1])!!
                    }
                    4 -> {
                        map["ZCphoto4"] = StringUtil.uuid()
                        map["ZCphoto4Bytestr"] = ImageUtils.encodeImage(imglist[i - 1])!!
                    }
                    5 -> {
                        map["ZCphoto5"] = StringUtil.uuid()
                        map["ZCphoto5Bytestr"] = ImageUtils.encodeImage(imglist[i - 1])!!
                    }
                }
            }
        }
        //仪表照片
        if (scPlanUserInfo?.meterPhoto != null && scPlanUserInfo?.meterPhoto!!.length > 0) {
            map["MeterPhoto"] = StringUtil.uuid()
            map["MeterPhotoBytestr"] = ImageUtils.encodeImage(scPlanUserInfo?.meterPhoto)!!
        }
        //备注
        map["memo"] = if (scPlanUserInfo?.memo != null) scPlanUserInfo?.memo!! else ""
        //联系方式
        if (scPlanUserInfo?.mobilePhone != null) {
            map["Phone"] = scPlanUserInfo?.mobilePhone!!
        }
        //是否需要二次检查
        if (scPlanUserInfo?.isrecheck == null) {
            map["isrecheck"] = 0
        } else {
            map["isrecheck"] = scPlanUserInfo?.isrecheck!!
        }
        //隐患台账编号
        map["DangerTZNumber"] = ""
        map["IsCorrective"] = 0
        //检查结果
        map["SafeStateName"] = scPlanUserInfo?.planStatus!!
        //公司id
        map["CompanyID"] = scUser.corpId!!
        //用户类型
        map["RoleName"] = scUser.roleName!!
        //隐患内容
        if (scPlanUserInfo?.planStatus == "隐患") {
            if (scPlanUserInfo?.dangerContent != null)
                map["AllCheckContentName"] = scPlanUserInfo?.dangerContent!!
            else
                map["AllCheckContentName"] = ""
        } else {
            map["AllCheckContentName"] = ""//无隐患内容
        }
        //类型id
        map["SafeTypeID"] = scPlan.cycleId!!
        //计划id
        map["YPlanID"] = scPlan.yplanId!!
        //操作员id
        map["OptID"] = scUser.optUserId!!
        //受检人
        map["Receptionist"] = scPlanUserInfo?.receptionist!!
        //受检人关系
        map["Relationship"] = scPlanUserInfo?.relationship!!
        //燃气使用证书
        if (!TextUtils.isEmpty(scPlanUserInfo?.checkEducationName)) {
            map["CheckEducationName"] = "燃气使用证书"
        } else {
            map["CheckEducationName"] = ""
        }
        //以下参数默认值为空
        map["CorrectiveWayName"] = ""
        map["GasEquip"] = ""

        //可能为空
        if (scPlanUserInfo?.wcz != null) {
            map["NumProblem"] = scPlanUserInfo?.wcz!!
        }
        if (scPlanUserInfo?.dangerOther != null) {
            map["OtherDanger"] = scPlanUserInfo?.dangerOther!!
        } else {
            map["OtherDanger"] = ""
        }
        if (scPlanUserInfo?.yl != null) {

            map["MeterBalance"] = scPlanUserInfo?.yl!!
        }

        map["XianGouType"] = "否"
        //用户名
        map["UserName"] = scPlanUserInfo?.userName!!
        //用户地址
        if (scPlanUserInfo?.address != null) {
            map["UserAddress"] = scPlanUserInfo?.address!!
        } else {
            map["UserAddress"] = ""
        }
        LogUtils.v(".......autograph:" + scPlanUserInfo?.autograph)
        //签名
        if (scPlanUserInfo?.autograph != null && scPlanUserInfo?.autograph!!.length > 0) {
            map["SignPhoto"] = StringUtil.uuid()
            map["SignPhotoBytestr"] = ImageUtils.encodeImage(scPlanUserInfo?.autograph!!)!!
        } else {
            map["SignPhotoBytestr"] = ""
        }

        //隐患照片
        if (scPlanUserInfo?.dangerImages1 != null && scPlanUserInfo?.dangerImages1!!.length > 0) {

            val imagelist = scPlanUserInfo?.dangerImages1!!.split(",")
            // Danger images map to Photo1..Photo5 and PhotoBytestr1..PhotoBytestr5 in list order;
            // paths after the fifth are not sent.
            for (i in 1..imagelist.size) {
                when (i) {
                    1 -> {
                        map["Photo1"] = StringUtil.uuid()
                        map["PhotoBytestr1"] = ImageUtils.encodeImage(imagelist[i - 1])!!
                    }
                    2 -> {
                        map["Photo2"] = StringUtil.uuid()
                        map["PhotoBytestr2"] = ImageUtils.encodeImage(imagelist[i - 1])!!
                    }
                    3 -> {
                        map["Photo3"] = StringUtil.uuid()
                        map["PhotoBytestr3"] = ImageUtils.encodeImage(imagelist[i - 1])!!
                    }
                    4 -> {
                        map["Photo4"] = StringUtil.uuid()
                        map["PhotoBytestr4"] = ImageUtils.encodeImage(imagelist[i - 1])!!
                    }
                    5 -> {
                        map["Photo5"] = StringUtil.uuid()
                        map["PhotoBytestr5"] = ImageUtils.encodeImage(imagelist[i - 1])!!
                    }
                }
            }
        }

        //语音文件
        if (autoList.size > 0) {
            // The file name is the part between the last "/" and the last ".", for example
            // "/a/b/rec_01.amr" gives "rec_01". The bytes are read from voicePath, which subData
            // set from autoList[0].
            val file_name = autoList[0].substring(autoList[0].lastIndexOf("/") + 1, autoList[0].lastIndexOf("."))
            map["Filename"] = file_name
            map["Bytestr"] = FileUtils.getVoiceList_one(scPlanUserInfo?.voicePath)!!
        }
        //安检定位
        map["LatitudeMemo"] = scPlanUserInfo?.latitudeMemo!!
        map["LongitudeMemo"] = scPlanUserInfo?.longitudeMemo!!


        params.add(map)
        // Gson escapes characters such as < > = & by default; disabling that sends them unchanged
        // inside the JSON.
        val str = Gson().newBuilder().disableHtmlEscaping().create().toJson(params).toString()
        val requestMap = HashMap<String, String>()
        requestMap["info"] = str
        ScApi.getApiUrl().AddCheckDetailInfo(requestMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(result: String) {
                        // Only the exact reply "成功" counts as success. The record is then marked
                        // with dataUpdate, saved, the next member is opened and the list screen is
                        // told to refresh.
                        if (result == "成功") {
                            scPlanUserInfo!!.dataUpdate = YesOrNo.yes.key
                            ScPlanUserInfoDao.getInsterce(this@ScMemberDetailNewActivity).edit(scPlanUserInfo!!, checkType)
                            ToastUtils.dismissTipDialog()
                            ToastUtils.toastSuccess("上传成功")
                            jumpNext() //----查询下一个用户
                            EventBus.getDefault().post(MemberQueryBus())//刷新首页
                        } else {
                            ToastUtils.dismissTipDialog()
                            ToastUtils.toastFail("上传失败,请查看数据是否正确")
                        }
                    }

                    // The loading dialog is dismissed on every outcome; "未知错误" is shown when no
                    // message comes back.
                    override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                        ToastUtils.dismissTipDialog()
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.toastFail(errorMsg!!)
                        } else {
                            ToastUtils.toastFail("未知错误")
                        }
                    }
                })
    }

  fun jumpNext() {
    // Moving on after a save drops any stashed form data for an unsaved record. This path calls
    // finish directly, so onFinish does not stash it again; the lookup below only logs whether the
    // deletion worked.
    if (scPlanUserInfo!!.status == 0) {
      SystemConst.getInstance().deleteTempData(id)

      val tempUser = SystemConst.getInstance().getTempUser(id)

      Log.i("aaa", if (tempUser == null) "null" else "优质")
    }
    val dao = ScPlanUserInfoDao.getInsterce(this)
    // The next record is looked up by row number within the same village and check type. If there
    // is none, the screen just closes.
    val next = dao.nextInfo(
        scPlanUserInfo!!.rownumber!!.toInt(), checkType, scPlanUserInfo!!.villageId.toString())
    if (next != null && next.id != null) {
      finish()
      val intent = Intent(this, ScMemberDetailNewActivity::class.java)
      intent.putExtra("checkType", checkType)
      intent.putExtra("id", next.id)
      startActivity(intent)
      return
    }
    finish()
  }

  /**
   * Location starts only when both location permissions are granted. Otherwise LatitudeMemo and
   * LongitudeMemo stay "".
   */
  fun setPermissionX() { //动态申请必要的权限
    PermissionX.init(this)
        .permissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
          if (allGranted) {
            initLocation()
          }
        }
  }

  /**
   * Each successful callback overwrites the stored coordinates with the latest fix; errors are
   * only logged. The helper is attached to the activity lifecycle as an observer.
   */
  fun initLocation() { //开始定位
    val aMapLocationListenerUtils = AMapLocationListenerUtils(this)
    aMapLocationListenerUtils.setListener(object : AMapLocationListenerUtils.LocationListener {
      override fun success(aMapLocation: AMapLocation) { //回调结果
        val address = aMapLocation!!.address
        LogUtils.v(address)
        LatitudeMemo = aMapLocation.latitude.toString()
        LongitudeMemo = aMapLocation.longitude.toString()
      }

      override fun error() { //回调结果
        LogUtils.v("获取定位失败")
      }
    })
    lifecycle.addObserver(aMapLocationListenerUtils)//将定位工具包设置给观察者
  }

  /**
   * The main thread delivery lets getData touch views; the reload discards unsaved edits on
   * screen.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
  fun onDownloadBus(addressBus: EditAddressBus) { //更新抄表地址
    getData()
  }

  /**
   * Used by the toolbar back button and the back key. Unsaved records (status 0) get their form
   * stashed, so reopening the record restores it.
   */
  private fun onFinish() {
    if (scPlanUserInfo != null) {
      if (scPlanUserInfo!!.status == 0) {
        saveTempData()
      }
    }
    finish()
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    when (keyCode) {
      KeyEvent.KEYCODE_BACK -> {
        // Only the first back press is handled; auto-repeat events go to the default handling.
        if (event!!.repeatCount == 0) {
          onFinish()
          return true
        }
      }
      else -> {}
    }
    return super.onKeyDown(keyCode, event)
  }

  /**
   * Copies the same form values that confirmDFBY and subData use into a TempUserInfo stored in
   * SystemConst under id. Danger details and the signature come from scPlanUserInfo, because they
   * arrive from other screens instead of from views.
   */
  private fun saveTempData() { //暂存表单内容
    val tempUserInfo = TempUserInfo()
    LogUtils.v("........" + !findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked)
    if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
      tempUserInfo.yl = findViewById<EditText>(R.id.icAllowance).text.trim().toString()
    }
    if (findViewById<EditText>(R.id.bjyl).text.trim().toString().length > 0) {
      tempUserInfo.meterBalance = findViewById<EditText>(R.id.bjyl).text.trim().toString()
    }
    tempUserInfo.gasEquipRql = if (findViewById<CheckBox>(R.id.rqzCheckBox).isChecked) 1 else 0
    tempUserInfo.gasEquipRqrsq = if (findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked) 1 else 0
    tempUserInfo.gasEquipRqbgl = if (findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked) 1 else 0
    tempUserInfo.gasEquipBwrg = if (findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked) 1 else 0
    tempUserInfo.gasEquipOther = if (findViewById<CheckBox>(R.id.qtCheckBox).isChecked) 1 else 0
    tempUserInfo.gasEquipOtherValue = findViewById<EditText>(R.id.qtText).text.toString().trim()
    tempUserInfo.memo = findViewById<EditText>(R.id.memo).text.toString().trim()
    tempUserInfo.isrecheck = if (findViewById<CheckBox>(R.id.isrecheck).isChecked) 1 else 0 //重新提交标记
    tempUserInfo.checkEducationName = if (findViewById<CheckBox>(R.id.checkEducationName).isChecked) "燃气使用证书" else ""
    tempUserInfo.planStatus = statusArray[paramStatus] //设置检查状态
    tempUserInfo.receptionist = findViewById<EditText>(R.id.receptionist).text.toString() //接待人
    if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 0) { //关系
      tempUserInfo.relationship = "本人"
    } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 1) {
      tempUserInfo.relationship = "租赁"
    } else if (findViewById<Spinner>(R.id.relation).selectedItemPosition == 2) {
      tempUserInfo.relationship = "亲属"
    }
    tempUserInfo.lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text.toString()
    // imgs starts as "" so that += yields a joined list, for example "a,b", with the "" add slot
    // skipped.
    tempUserInfo.imgs = ""
    tempUserInfo.memo = findViewById<EditText>(R.id.memo).text.toString()
    tempUserInfo.xianGouType = if (findViewById<CheckBox>(R.id.limit).isChecked) 1 else 0
    tempUserInfo.gasMeterSecurity = if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) 1 else 0
    tempUserInfo.latitudeMemo = LatitudeMemo
    tempUserInfo.longitudeMemo = LongitudeMemo
    if (images1.size > 0) { //设置表照片
      tempUserInfo.meterPhoto = images1[0]
    }
    if (ajPhotos.size > 1) {
      for (url in ajPhotos) { //安检照片
        if (!TextUtils.isEmpty(url)) {
          if (tempUserInfo.imgs != null && tempUserInfo.imgs!!.length > 0) {
            tempUserInfo.imgs += ","
          }
          tempUserInfo.imgs += url
        }
      }
    }
    if (autoList.size > 0) { //设置录音
      tempUserInfo.voicePath = autoList[0]
    }

    // These values live only on scPlanUserInfo until the record is saved, so the stash is their
    // only copy when the user leaves.
    tempUserInfo.dangerContent = scPlanUserInfo!!.dangerContent
    tempUserInfo.dangerOther = scPlanUserInfo!!.dangerOther
    tempUserInfo.dangerImages1 = scPlanUserInfo!!.dangerImages1
    tempUserInfo.autograph = scPlanUserInfo!!.autograph
    SystemConst.getInstance().saveTempData(id, tempUserInfo)
  }
    /**
     * The reverse of saveTempData. It restores views and in-memory lists over what getData loaded
     * and uses the same "" add-slot scheme for photos. Checkboxes are only ever set to true here,
     * never cleared.
     */
    private fun initData(tempUserInfo: TempUserInfo){
        if(tempUserInfo.autograph != null && tempUserInfo.autograph?.length!!>0){
            scPlanUserInfo!!.autograph = tempUserInfo.autograph
            Glide.with(this)
                .load(scPlanUserInfo?.autograph)
                .error(R.mipmap.icon_photo_error)
                .into(findViewById<ImageView>(R.id.img_sign))
            findViewById<ImageView>(R.id.img_sign).visibility = View.VISIBLE
        }
        ajPhotos.clear()
        if (!TextUtils.isEmpty(tempUserInfo.imgs)) {
            ajPhotos.addAll(tempUserInfo.imgs!!.split(","))
            ajPhotos.add("")
            ajPhotoAdapter!!.setList(ajPhotos)
        } else {
            ajPhotos.add("")
            ajPhotoAdapter!!.setList(ajPhotos)
        }
        images1.clear()
        if (!TextUtils.isEmpty(tempUserInfo.meterPhoto)) {
            images1.addAll(tempUserInfo.meterPhoto!!.split(","))
            Glide.with(this)
                .load(images1[0])
                .error(R.mipmap.icon_photo_error)
                .into(findViewById<ImageView>(R.id.camera))
        }
        autoList.clear()
        if(!TextUtils.isEmpty(tempUserInfo.voicePath)){
            autoList.add(tempUserInfo.voicePath!!)
            audioAdapter!!.setList(autoList)
        }

        //表类型
        if(tempUserInfo.meterType !=null && tempUserInfo.meterType==1){
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
        }

        if(tempUserInfo.xianGouType !=null && tempUserInfo.xianGouType==1){
            findViewById<CheckBox>(R.id.limit).isChecked = true
        }
        if(tempUserInfo.gasMeterSecurity != null && tempUserInfo.gasMeterSecurity==1){
            findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
        }
        if(tempUserInfo.checkEducationName != null &&tempUserInfo.checkEducationName.toString().isNotEmpty()){
            findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
        }

        //特定气具
        if(tempUserInfo.gasEquipRql !=null && tempUserInfo.gasEquipRql ==1){
            findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
        }
        if(tempUserInfo.gasEquipRqrsq !=null && tempUserInfo.gasEquipRqrsq ==1){
            findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
        }
        if(tempUserInfo.gasEquipRqbgl !=null && tempUserInfo.gasEquipRqbgl ==1){
            findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
        }
        if(tempUserInfo.gasEquipBwrg !=null && tempUserInfo.gasEquipBwrg ==1){
            findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
        }
        if(tempUserInfo.gasEquipOther !=null && tempUserInfo.gasEquipOther ==1){
            findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
        }
        if(tempUserInfo.gasEquipOtherValue !=null ){
            findViewById<EditText>(R.id.qtText).setText(tempUserInfo.gasEquipOtherValue)
        }

        // Null numeric texts become "" so the input fields stay empty instead of showing "null".
        findViewById<EditText>(R.id.icAllowance).setText((tempUserInfo.yl?:"").toString())
        findViewById<EditText>(R.id.bjyl).setText((tempUserInfo.meterBalance?:"").toString())
        findViewById<EditText>(R.id.lastChargePointer).text = Editable.Factory.getInstance().newEditable(tempUserInfo.lastChargePointer.toString())

        findViewById<EditText>(R.id.memo).setText((tempUserInfo.memo?:""))
        if(tempUserInfo.meterType!=null && tempUserInfo.meterType==0){
            findViewById<TextView>(R.id.meterType).text = "机表"
        }else if(tempUserInfo.meterType!=null && tempUserInfo.meterType==1){
            findViewById<TextView>(R.id.meterType).text = "卡表"
        }else if(tempUserInfo.meterType!=null && tempUserInfo.meterType==3){
            findViewById<TextView>(R.id.meterType).text = "物联网表"
        }


        // Status lookup works as in getData: the last matching name wins and no match selects
        // index 0; initSpinnerSort rebuilds the spinner and the detail panels.
        if(tempUserInfo.planStatus != null && tempUserInfo.planStatus?.length!!>0){
            var isSelectPos = 0
            statusArray.forEachIndexed { index, s ->
                if(s == tempUserInfo.planStatus){
                    isSelectPos = index
                }
            }
            initSpinnerSort(isSelectPos)
        }else{
            initSpinnerSort(0)
        }

        // The danger fields go back onto the record so that sub's hazard check and the summary
        // text below see them.
        scPlanUserInfo!!.dangerContent = tempUserInfo.dangerContent
        scPlanUserInfo!!.dangerOther = tempUserInfo.dangerOther
        scPlanUserInfo!!.dangerImages1 = tempUserInfo.dangerImages1

        var str:String ="";
        if(tempUserInfo.dangerContent!=null && tempUserInfo.dangerContent!!.length>0){
            tempUserInfo.dangerContent!!.split(",").forEach {
                if(str.length>0){
                    str+=","
                }
                str+=(it.split("|"))[0]
            }
        }
        // Same summary format as getData, for example "A,B;x".
        findViewById<TextView>(R.id.dangerText).text = str + if(!TextUtils.isEmpty(str)) ";"+ scPlanUserInfo!!.dangerOther else ""
        findViewById<EditText>(R.id.receptionist).setText(tempUserInfo.receptionist)

        if(tempUserInfo.relationship !=null ){
            if(tempUserInfo.relationship == "本人" ){
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if(tempUserInfo.relationship == "租赁" ){
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if(tempUserInfo.relationship == "亲属" ){
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }
        }
    }

    /**
     * The photo strip is horizontal and filled from the end. Tapping the last item, which is the
     * "" add slot, opens the camera; any other item opens the viewer at that position. A long
     * press on the slot also opens the camera, and on a photo it asks before deleting.
     */
    fun initPhoto() {
        val linearLayoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        linearLayoutManager.stackFromEnd = true
        findViewById<RecyclerView>(R.id.rv_photo_aj).layoutManager = linearLayoutManager
        ajPhotoAdapter = PhotoListAdapter(this,5,ajPhotos,object : PhotoListAdapter.OnItemClickListeren{
            override fun onItemClick(filePath: String, position: Int) {
                if(position==ajPhotos.size-1){
                    showPopupWindow(REQUEST2)
                }else{
                    showImageList(ajPhotos,position)
                }
            }

            override fun onLongItemClick(filePath: String, position: Int) {
                if(position==ajPhotos.size-1){
                    showPopupWindow(REQUEST2)
                }else{
                    deletePhotoFile(filePath,position)
                }
            }

        })
        findViewById<RecyclerView>(R.id.rv_photo_aj).adapter = ajPhotoAdapter
    }
    /**
     * Shows the ll_aj section first; the radio group then shows exactly the section whose button
     * is checked and hides the other two.
     */
    fun initRbView() {
        findViewById<LinearLayout>(R.id.ll_aj).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_qb).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_sb).visibility = View.GONE
        findViewById<RadioGroup>(R.id.rg_main).setOnCheckedChangeListener { radioGroup, i ->
            findViewById<LinearLayout>(R.id.ll_aj).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_qb).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_sb).visibility = View.GONE
            if(i== R.id.rb_aj){
                findViewById<LinearLayout>(R.id.ll_aj).visibility = View.VISIBLE
            }
            if(i== R.id.rb_qb){
                findViewById<LinearLayout>(R.id.ll_qb).visibility = View.VISIBLE
            }
            if(i== R.id.rb_sb){
                findViewById<LinearLayout>(R.id.ll_sb).visibility = View.VISIBLE
            }

        }
    }


    /**
     * 权限问题
     */
    fun setAutoPermissionX() {
        // Recording starts only when the storage and audio permissions are all granted.
        val permissionList = mutableListOf<String>()
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionList.add(Manifest.permission.RECORD_AUDIO)
        PermissionX.init(this)
            .permissions(permissionList)
            .request{allGranted, grantedList, deniedList ->
                if (allGranted) {
                    audioRecorder()
                }
            }
    }
    fun audioRecorder(){
        // Acts as a toggle. A second tap stops and keeps the recording; a new one starts only
        // while fewer than audioCount clips exist. The label changes only if the recorder reports
        // that it is actually recording.
        if(audioRecorder!!.isRecording){
            stopAudioRecorder()
        }else{
            if(autoList.size<audioCount){
                audioRecorder!!.startRecord()
                if (audioRecorder!!.isRecording) {
                    findViewById<TextView>(R.id.tv_audio).text = "停止录音"
                }
            }else{
                ToastUtils.toastInfo("最多只能录制${audioCount}条")
            }
        }
    }

    fun initAudio() {
        // showTime converts the remaining milliseconds to whole seconds, for example 95400 becomes
        // 95. When the countdown ends, the recording is stopped and added to the list; when
        // playback ends, the list highlight is cleared.
        audioRecorder = AudioRecorder(this, 180, object : AudioRecorder.CountTimeListeren {
            override fun showTime(millisUntilFinished: Long) {
                val second = (millisUntilFinished / 1000).toString().toInt()
                findViewById<TextView>(R.id.tv_audio).text = "停止录音 ($second)"
            }

            override fun onFinish() {
                stopAudioRecorder()
            }

            override fun playFinish() {
                audioAdapter?.setSelectIndex(-1)
            }
        })
        audioAdapter = AudioRecorderListAdapter(this, audioCount, autoList, object : AudioRecorderListAdapter.OnItemClickListeren {
            // While playing, tapping the same clip stops it and tapping another clip switches
            // playback to it; when idle, the tapped clip starts. The adapter highlight follows the
            // playing position.
            override fun onItemClick(playPath: String, position: Int) {
                if (audioRecorder!!.isPlaying) {
                    if (playPath == playerPath) {
                        audioRecorder!!.stopPlay()
                        playerPath = ""
                        audioAdapter!!.setSelectIndex(-1)
                    } else {
                        audioRecorder!!.stopPlay()
                        audioRecorder!!.player(playPath)
                        playerPath = playPath
                        audioAdapter!!.setSelectIndex(position)
                    }
                } else {
                    audioRecorder!!.player(playPath)
                    playerPath = playPath
                    audioAdapter!!.setSelectIndex(position)
                }
            }

            override fun onLongItemClick(playPath: String, position: Int) {
                deleteAutioFile(playPath, position)
            }
        })
        findViewById<RecyclerView>(R.id.rv_audio).adapter = audioAdapter
    }

    fun stopAudioRecorder() {
        // A non-empty path from the recorder is appended to autoList; an empty one adds nothing.
        audioRecorder!!.stopRecord()
        if (!audioRecorder!!.isRecording) {
            findViewById<TextView>(R.id.tv_audio).text = "开始录音"
        }

        if (!TextUtils.isEmpty(audioRecorder!!.getAutoPath())) {
            Logger.i(audioRecorder!!.getAutoPath())
            autoList.add(audioRecorder!!.getAutoPath()!!)
            audioAdapter?.notifyDataSetChanged()
        }
    }

    fun deleteAutioFile(playPath: String, position: Int) {

        // After confirmation the file is deleted and the first equal path is removed from
        // autoList; position is not used.
        AlertDialog.Builder(this)
                .setTitle("确定要删除这条录音吗?")
                .setPositiveButton("确认") { dialog, which ->
                    FileUtils.deleteFile(playPath)
                    autoList.remove(playPath)
                    audioAdapter!!.notifyDataSetChanged()
                }
                .setNeutralButton("取消", null)
                .create()
                .show()
    }

    fun deletePhotoFile(playPath: String, position: Int) {

        // After confirmation the file is deleted and the path removed by value. The "" add slot
        // cannot be chosen here, because a long press on it opens the camera instead.
        AlertDialog.Builder(this)
                .setTitle("确定要删除这张照片吗?")
                .setPositiveButton("确认") { dialog, which ->
                    FileUtils.deleteFile(playPath)
                    ajPhotos.remove(playPath)
                    ajPhotoAdapter!!.notifyDataSetChanged()
                }
                .setNeutralButton("取消", null)
                .create()
                .show()
    }

    fun subServiceData() {
        // Called only after the local save; confirming starts updateData, and cancelling leaves
        // the record saved locally.
        AlertDialog.Builder(this)
                .setTitle("本地保存成功是否要上传数据?")
                .setPositiveButton("确认") { dialog, which ->
                    updateData()
                }
                .setNeutralButton("取消", null)
                .create()
                .show()
    }

    /**
     * Sends the phone field text for this user. Only the reply "true" updates the local DAO row
     * and the in-memory record; any other reply is appended to the failure toast.
     */
    fun updateUserPhone() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.phone).text)) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        ToastUtils.toastLoading(this)
        val map: MutableMap<String, String> = HashMap()
        map["userID"] = scPlanUserInfo!!.userId!!
        map["phone"] = findViewById<EditText>(R.id.phone).text.toString()
        ScApi.getApiUrl().UpdateUserPhone(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(baseResponse: String) {
                        ToastUtils.dismissTipDialog()
                        if ("true" == baseResponse) {
                            upLocaldatePhone()
                            scPlanUserInfo!!.mobilePhone = findViewById<EditText>(R.id.phone).text.toString()
                            ToastUtils.toastSuccess("修改成功")
                        } else {
                            ToastUtils.toastFail("修改失败$baseResponse")
                        }
                    }

                    override fun onFailure(e: Throwable?, errorCode: Int, errorMsg: String) {
                        LogUtils.d("失败")
                        ToastUtils.dismissTipDialog()
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.toastFail(errorMsg)
                        }
                    }
                })
    }

    /**
     * Writes the phone field to all local rows of this user for the current check type.
     */
    fun upLocaldatePhone() {
        ScPlanUserInfoDao.getInsterce(this).updatePhone(scPlanUserInfo!!.userId!!, findViewById<EditText>(R.id.phone).text.toString(), checkType)
    }
}
