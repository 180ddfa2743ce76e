/*
 * Lists the gas safety-check households of one plan and one village from the local database, lets
 * the user filter and multi-select rows, and uploads the selected records. onCreate reads planId
 * and villageName from the intent, loads the logged-in user and the village list, and builds the
 * spinners and the list. getData runs on every resume and on each search, replacing result and the
 * summary counts. Selection lives in selectMap, keyed by row position in result. updateData queues
 * one upload task per selected row, and each task reports back on the UI thread to updateMainData,
 * which counts finished tasks and refreshes the list when the count reaches the selection size.
 */
package com.pelsara.repair.activity.sc.temp

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.google.gson.Gson
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.ScAboutActivity
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.db.constants.YesOrNo
import com.pelsara.repair.db.dao.ScPlanDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlan
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService
import com.orhanobut.logger.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import kotlinx.android.synthetic.main.activity_sc_data_handle_query.*
import unnamed.ThreadPoolManager

/**
 * 临时安检数据处理
 */
open class ScTempDataHandleQueryActivity : BaseActivity() {
    /**
     * Passed to every DAO query, to the edit call and to the upload payload, so it selects which
     * category of records this screen handles; the class is open, so a subclass can override it.
     */
    open val checkType = 1
    /**
     * Opened when a row is tapped; it receives the row's database id under the extra "id".
     */
    open val memberDetailClass: Class<*> = ScTempMemberDetailActivity::class.java

    /**
     * Read with a default of -1, so a missing extra gives -1 rather than null, and the later
     * planId!! calls never meet null.
     */
    private var planId: Int? = null

    /**
     * Assigned only in getData; updateData reads scPlan.yplanId from it.
     */
    private lateinit var scPlan: ScPlan
    private lateinit var scUser: ScUser

    /**
     * Rows currently shown; their indices are the keys used in selectMap and in updateData.
     */
    private var result = arrayListOf<ScPlanUserInfo>()
    /**
     * One row per village from queryVillage; village spinner positions index into this list.
     */
    private var villageResult = arrayListOf<ScPlanUserInfo>()
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    /**
     * Remembers the direction of the search-panel cycle: 1 while panels are being opened, 2 while
     * they are being closed.
     */
    private var arrowFlag = 0
    /**
     * Both filters store the spinner position as-is, and getData passes it straight to
     * queryVillageDataHandle.
     */
    private var paramPlanStatus = 0 //状态（0全部(除到访不遇) 1到访不遇）
    private var paramUploadStatus = 0 //安检状态（0未上传 1已上传）
    private var paramVillageStatus = 0 //小区下标
    private var villageName: String? = null
    /**
     * Counts finished upload tasks of the current batch; reset in updateData and incremented in
     * updateMainData.
     */
    private var sum = 0
    /**
     * Maps a position in result to its checked flag; unchecking a box removes the key, but reverse
     * select can store false, which updateData strips before counting.
     */
    private var selectMap = hashMapOf<Int, Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_data_handle_query)
        planId = intent.getIntExtra("planId", -1)
        villageName = intent.getStringExtra("villageName")
        // The !! expects a logged-in user row to exist in the database; without one the screen
        // fails on start.
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!

        toolbarBack.setOnClickListener { finish() }
        about.setOnClickListener { startActivity(Intent(this, ScAboutActivity::class.java)) }
        // Three-state cycle. From both panels hidden, a tap shows ll_search2 and sets flag 1; with
        // flag 1 the next tap also shows ll_search1; with both shown a tap hides ll_search1 and
        // sets flag 2; with flag 2 the next tap hides ll_search2, back to the start.
        img_up_down.setOnClickListener {
            if (ll_search2.visibility == View.GONE && ll_search1.visibility == View.GONE) {
                arrowFlag = 1
                ll_search2.visibility = View.VISIBLE
                img_up_down.setImageResource(R.mipmap.icon_arrow_down)
            } else if (ll_search2.visibility == View.VISIBLE && ll_search1.visibility == View.GONE) {
                if (arrowFlag == 1) {
                    ll_search1.visibility = View.VISIBLE
                    img_up_down.setImageResource(R.mipmap.icon_arrow_up)
                } else {
                    ll_search2.visibility = View.GONE
                    img_up_down.setImageResource(R.mipmap.icon_arrow_down)
                }
            } else if (ll_search2.visibility == View.VISIBLE && ll_search1.visibility == View.VISIBLE) {
                arrowFlag = 2
                ll_search1.visibility = View.GONE
                img_up_down.setImageResource(R.mipmap.icon_arrow_up)
            }
        }
        search.setOnClickListener {
            // The new query may reorder rows, so old position keys would point at other
            // households.
            selectMap.clear()
            getData()
        }
        allSelect.setOnClickListener {
            // Marks every current row by its index.
            result.forEachIndexed { index, _ ->
                selectMap[index] = true
            }
            adapter.notifyDataSetChanged()
        }
        allReverseSelect.setOnClickListener {
            // Flips existing entries and checks rows with no entry. Example: 3 rows with {0:true}
            // become {0:false, 1:true, 2:true}.
            result.forEachIndexed { index, _ ->
                if (selectMap.containsKey(index)) {
                    selectMap[index] = !selectMap[index]!!
                } else
                    selectMap[index] = true
            }
            adapter.notifyDataSetChanged()
        }
        upload.setOnClickListener {
            // Uploads only after confirmation; the neutral button just closes the dialog.
            val alertDialog = AlertDialog.Builder(this)
                    .setTitle("是否要上传数据?")
                    .setPositiveButton("确认") { _, _ ->
                        updateData()
                    }
                    .setNeutralButton("取消", null)
                    .create()
            alertDialog.show()
        }


        initSpinnerSort()
        // The adapter must exist before onResume calls getData, because getData notifies it.
        initRecyclerView()
        // Must run before initSpinnerVillage, which builds its entries from this list, and before
        // getData, which reads the selected village from it.
        villageResult = ScPlanUserInfoDao.getInsterce(this).queryVillage(planId!!, checkType)

        initSpinnerVillage()

        tv_date.setOnClickListener {
            // The picker shows only year, month and day; the chosen date goes to the wrapper class
            // passed here.
            val pvTime = TimePickerBuilder(this,
                    ScTempDataHandleQueryActivityOnCreatePvTimeClosure(this)).setType(booleanArrayOf(true, true, true, false, false, false))
                    .setItemVisibleCount(6)
                    .setLineSpacingMultiplier(2.0f)
                    .isAlphaGradient(true)
                    .build()
            pvTime.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate on first start and on every return to the screen, so the list is
        // requeried each time; selection is not cleared here.
        getData()
    }

    //初始化状态下拉框
    fun initSpinnerSort() {
        // Position 0 means all except not-met visits and 1 means not-met visits.
        val versions = arrayListOf<String>("全部(除到访不遇)", "到访不遇")
        val adapter = ArrayAdapter(this, R.layout.list_item_string, versions)
        planStatus.adapter = adapter
        planStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                paramPlanStatus = pos
            }
        }
        // The parameter is also set directly so it holds a valid value before the spinner's first
        // selection callback arrives.
        planStatus.setSelection(0)
        paramPlanStatus = 0

        val versions_2 = arrayListOf<String>("未上传", "已上传")
        val adapter_2 = ArrayAdapter(this, R.layout.list_item_string, versions_2)
        uploadStatus.adapter = adapter_2
        uploadStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                paramUploadStatus = pos
            }
        }
        uploadStatus.setSelection(0)
        paramUploadStatus = 0
    }

    //初始化小区下拉框
    fun initSpinnerVillage() {
        val versions = arrayListOf<String>()
        // Index of the village whose name equals the intent's villageName; stays 0 when none
        // matches, and with duplicate names the last match wins.
        var carChooseDefault = 0
        if (villageResult != null && villageResult.size > 0) {
            villageResult!!.forEachIndexed { index, scPlanUserInfo ->
                versions.add(scPlanUserInfo.villageName!!)
                if (scPlanUserInfo.villageName == villageName) {
                    carChooseDefault = index
                }
            }
        }
        val adapter = ArrayAdapter(this, R.layout.list_item_string, versions)
        vName.adapter = adapter
        vName.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                paramVillageStatus = pos
            }
        }
        // Selection and parameter are set together, as in initSpinnerSort.
        vName.setSelection(carChooseDefault)
        paramVillageStatus = carChooseDefault
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this).apply { orientation = RecyclerView.VERTICAL }
        val recycledViewPool = recyclerView!!.recycledViewPool
        // The adapter uses the default view type 0; a pool size of 0 keeps no spare holders, so
        // rows that scroll away are discarded and new ones are inflated.
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView!!.setRecycledViewPool(recycledViewPool)
        recyclerView!!.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        val that = this
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = result[position]
                //多选框的显示
                holder.serial.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        selectMap[position] = true
                    } else {
                        selectMap.remove(position)
                    }
                }
                // Only rows with an entry are restored; setting a false entry unchecks the box,
                // and if it was checked the listener then removes the key.
                if (selectMap.containsKey(position))
                    holder.serial.isChecked = selectMap[position]!!
                holder.memberCode.text = item.userId.toString()
                holder.name.text = item.userName.toString()
                holder.gasCode.text = item.meterNumber ?: ""
                holder.address.text = item.address ?: ""
                holder.tvDate.text = if (!TextUtils.isEmpty(item.safeCheckDate)) item.safeCheckDate else ""
                // Status 0 shows not checked and status 1 shows checked; any other value leaves
                // the text from the layout.
                if (item.status == 0) {
                    //    未安检(用户状态 0未安检 1已安检)
                    holder.status.text = "未安检"
                } else if (item.status == 1) {
                    //    已安检
                    holder.status.text = "已安检"
                    // For checked rows, a dataUpdate of 1 overrides the text to uploaded.
                    if (item.dataUpdate != null && item.dataUpdate == 1) {
                        holder.status.text = "已上传"
                    }
                }
                holder.item.setOnClickListener {
                    val intent = Intent(that, memberDetailClass)
                    // Passes the row's database id, not its list position.
                    intent.putExtra("id", item.id)
                    startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                return if (result == null) {
                    0
                } else {
                    result.size
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val v = LayoutInflater.from(that).inflate(R.layout.item_sc_data_handle_query, parent, false)
                return ViewHolder(v)
            }
        }
        recyclerView.adapter = adapter
    }

    fun getData() {
        // With no villages there is no spinner entry to query, so the list and counts stay
        // unchanged.
        if (villageResult.isEmpty()) return
        // Empty inputs are passed as null rather than as empty strings.
        val keyName = if (name.text.isNotEmpty()) name.text.toString() else null
        val keyPhone = if (phone.text.isNotEmpty()) phone.text.toString() else null
        val keyAddress = if (address.text.isNotEmpty()) address.text.toString() else null
        val keyDate = if (tv_date.text.isNotEmpty()) tv_date.text.toString() else null
        // result is replaced with a new list, then the adapter is told to redraw.
        result = ScPlanUserInfoDao.getInsterce(this).queryVillageDataHandle(planId!!, villageResult[paramVillageStatus].villageName!!, keyName, keyPhone, keyAddress, keyDate, paramPlanStatus, paramUploadStatus, checkType)
        adapter.notifyDataSetChanged()
        scPlan = ScPlanDao.getInsterce(this).queryByPlan(checkType, planId!!)
        // This local sum shadows the field; it is the village's household total, and sumToDay
        // counts those matched with today's date.
        val sum = ScPlanUserInfoDao.getInsterce(this).queryVillageNameNum(planId!!, villageResult[paramVillageStatus].villageName!!, checkType)
        val dateTime = DateUtil.getDateTime("yyyy-MM-dd")
        val sumToDay = ScPlanUserInfoDao.getInsterce(this).queryVillageNameNumByDate(planId!!, villageResult[paramVillageStatus].villageName!!, dateTime, checkType)
        tv_sc_num.text = "安检户数${sum}条，今日安检户数${sumToDay}户"
    }

    /**
     * Caches the views of one item layout so binding does not look them up again.
     */
    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: CheckBox = view.findViewById(R.id.serial)
        var memberCode: TextView = view.findViewById(R.id.memberCode)
        var name: TextView = view.findViewById(R.id.name)
        var gasCode: TextView = view.findViewById(R.id.gasCode)
        var address: TextView = view.findViewById(R.id.address)
        var tvDate: TextView = view.findViewById(R.id.tv_date)
        var status: TextView = view.findViewById(R.id.status)
        var item: LinearLayout = view.findViewById(R.id.item)
    }

    fun updateData() {
        // Dropping false entries leaves only checked rows, whose count updateMainData uses as the
        // completion target.
        selectMap.values.removeAll { !it }
        if (selectMap.size <= 0) {
            Toast.makeText(this, "你选择的数据为空", Toast.LENGTH_LONG).show()
            return
        }
        // Reset before any task starts, since each finished task increments it.
        sum = 0
        var failCount = 0
        var successCount = 0
        // Cleared and refilled for each row, so each JSON payload holds exactly one record; it is
        // serialized before the next iteration clears it.
        val list = ArrayList<HashMap<String, Any>>()
        ToastUtils.toastLoading(this)
        for ((key, _) in selectMap) {
            val paramsMap = HashMap<String, Any>()
            list.clear()
            paramsMap["checkType"] = checkType // 安检类别
            // Keys are positions in result, so the selection must belong to the list currently
            // shown.
            paramsMap["userid"] = result[key].userId!!//用户编号
            // Sends "0" when the last meter reading is null or empty.
            paramsMap["thisMeterPointer"] = if (result[key].lastChargePointer != null && result[key].lastChargePointer!!.isNotEmpty()) result[key].lastChargePointer!! else "0"//本次表底读数(没有取到的默认传0)
            paramsMap["PlanDetialID"] = planId!!//安检详情主键ID
            paramsMap["safeChecker"] = scUser.realname!!//安检员
            paramsMap["yl"] = result[key].yl!!//余量
            // Falls back to today's date when the row has no check date.
            paramsMap["safeCheckDate"] = if (TextUtils.isEmpty(result[key].safeCheckDate)) DateUtil.getDateTime("yyyy-MM-dd") else result[key].safeCheckDate!!
            if (result[key].imgs != null && result[key].imgs!!.isNotEmpty()) {//照片1 居民提供燃气设备照片
                // Comma-separated paths; each of the first five gets a fresh uuid and its base64
                // image. Example: "a.jpg,b.jpg" fills ZCphoto1/ZCphoto1Bytestr and
                // ZCphoto2/ZCphoto2Bytestr, and any paths past the fifth are skipped.
                val photoList = result[key].imgs!!.split(",")
                photoList.forEachIndexed { index, _ ->
                    when (index + 1) {
                        1 -> {
                            paramsMap.put("ZCphoto1", StringUtil.uuid())
                            paramsMap.put("ZCphoto1Bytestr", encodeImage(photoList[index])!!)
                        }
                        2 -> {
                            paramsMap.put("ZCphoto2", StringUtil.uuid())
                            paramsMap.put("ZCphoto2Bytestr", encodeImage(photoList[index])!!)
                        }
                        3 -> {
                            paramsMap.put("ZCphoto3", StringUtil.uuid())
                            paramsMap.put("ZCphoto3Bytestr", encodeImage(photoList[index])!!)
                        }
                        4 -> {
                            paramsMap.put("ZCphoto4", StringUtil.uuid())
                            paramsMap.put("ZCphoto4Bytestr", encodeImage(photoList[index])!!)
                        }
                        5 -> {
                            paramsMap.put("ZCphoto5", StringUtil.uuid())
                            paramsMap.put("ZCphoto5Bytestr", encodeImage(photoList[index])!!)
                        }
                    }
                }
            }
            if (result[key].meterPhoto != null && result[key].meterPhoto!!.isNotEmpty()) {//照片2表底照片
                // The meter photo gets its own uuid key plus the encoded image.
                paramsMap.put("MeterPhoto", StringUtil.uuid())
                paramsMap.put("MeterPhotoBytestr", encodeImage(result[key].meterPhoto)!!)
            }
            paramsMap.put("memo", if (result[key].memo != null) result[key].memo!! else "")//录音备注
            if (result[key].mobilePhone != null) {
                paramsMap.put("Phone", result[key].mobilePhone!!)
            }
            //是否户卡不符(0否1是)
            if (result[key].isrecheck == null) {
                paramsMap.put("isrecheck", 0)
            } else
                paramsMap.put("isrecheck", result[key].isrecheck!!)
            //公用户号标识(0否1是):
            if (result[key].isRepeat == null) {
                paramsMap.put("isRepeat", 0)
            } else
                paramsMap.put("isRepeat", result[key].isRepeat!!)
            paramsMap.put("DangerTZNumber", "")
            paramsMap.put("IsCorrective", 0)
            paramsMap.put("SafeStateName", result[key].planStatus!!)//安检状态
            paramsMap.put("CompanyID", scUser.corpId!!)//公司编号
            paramsMap.put("RoleName", scUser.roleName!!)//员工职务
            // Danger content is sent only when planStatus equals the hazard status exactly; every
            // other status sends an empty string.
            if (result[key].planStatus == "隐患") {//检查内容
                if (result[key].dangerContent != null) {
                    paramsMap.put("AllCheckContentName", result[key].dangerContent!!)//检查内容
                } else {
                    paramsMap.put("AllCheckContentName", "")//检查内容
                }
            } else {
                paramsMap.put("AllCheckContentName", "")//检查内容
            }
            paramsMap.put("YPlanID", scPlan.yplanId!!)//计划编号
            paramsMap.put("OptID", scUser.optUserId!!)//安检员编号
            if (result[key].receptionist == null) {//应答人
                paramsMap.put("Receptionist", "")//应答人
            } else {
                paramsMap.put("Receptionist", result[key].receptionist!!)//应答人
            }
            if (result[key].relationship == null) {//应答人关系
                paramsMap.put("Relationship", "")//应答人关系
            } else {
                paramsMap.put("Relationship", result[key].relationship!!)//应答人关系
            }
            // Only the presence of checkEducationName matters; a fixed certificate label is sent,
            // not the stored value.
            if (result[key].checkEducationName != null) {
                paramsMap.put("CheckEducationName", "燃气使用证书")
            } else {
                paramsMap.put("CheckEducationName", "")
            }
            paramsMap.put("CorrectiveWayName", "")
            paramsMap.put("GasEquip", "")
            // NumProblem and MeterBalance are left out of the map when null, unlike the fields
            // that default to an empty string.
            if (result[key].wcz != null) {
                paramsMap.put("NumProblem", result[key].wcz!!)
            }
            if (result[key].dangerOther != null) {//隐患其他
                paramsMap.put("OtherDanger", result[key].dangerOther!!)//隐患其他
            } else {
                paramsMap.put("OtherDanger", "")//隐患其他
            }
            if (result[key].yl != null) {//传yl(余量)字段的值
                paramsMap.put("MeterBalance", result[key].yl!!)
            }
            paramsMap.put("XianGouType", "否")
            paramsMap.put("UserName", result[key].userName!!)//用户姓名
            if (result[key].address != null) {//用户地址
                paramsMap.put("UserAddress", result[key].address!!)//用户地址
            } else {
                paramsMap.put("UserAddress", "")//用户地址
            }

            LogUtils.v(".......autograph:" + result[key].autograph)
            // A signature gets an id and encoded image; without one only an empty byte string is
            // sent and SignPhoto is absent.
            if (result[key].autograph != null && result[key].autograph!!.isNotEmpty()) {//客户签名照片
                paramsMap.put("SignPhoto", StringUtil.uuid())
                paramsMap.put("SignPhotoBytestr", encodeImage(result[key].autograph!!)!!)
            } else {
                paramsMap.put("SignPhotoBytestr", "")
            }
            if (result[key].dangerImages1 != null && result[key].dangerImages1!!.isNotEmpty()) {//隐患整改照片
                // Same five-slot mapping as the first photo group, but with the key pattern
                // Photo1/PhotoBytestr1 through Photo5/PhotoBytestr5.
                val photoList = result[key].dangerImages1!!.split(",")
                photoList.forEachIndexed { index, _ ->
                    when (index + 1) {
                        1 -> {
                            paramsMap.put("Photo1", StringUtil.uuid())
                            paramsMap.put("PhotoBytestr1", encodeImage(photoList[index])!!)
                        }
                        2 -> {
                            paramsMap.put("Photo2", StringUtil.uuid())
                            paramsMap.put("PhotoBytestr2", encodeImage(photoList[index])!!)
                        }
                        3 -> {
                            paramsMap.put("Photo3", StringUtil.uuid())
                            paramsMap.put("PhotoBytestr3", encodeImage(photoList[index])!!)
                        }
                        4 -> {
                            paramsMap.put("Photo4", StringUtil.uuid())
                            paramsMap.put("PhotoBytestr4", encodeImage(photoList[index])!!)
                        }
                        5 -> {
                            paramsMap.put("Photo5", StringUtil.uuid())
                            paramsMap.put("PhotoBytestr5", encodeImage(photoList[index])!!)
                        }
                    }
                }
            }
            // 隐患地点经纬度
            paramsMap.put("LatitudeMemo", result[key].latitudeMemo!!)
            paramsMap.put("LongitudeMemo", result[key].longitudeMemo!!)
            list.add(paramsMap)

            // HTML escaping is turned off so characters such as <, > and & appear literally in the
            // JSON.
            val toJson = Gson().newBuilder().disableHtmlEscaping().create().toJson(list)

            // Runs on a pool thread. successCount and failCount are locals shared by every task
            // queued in this call, and each task passes its current failCount to updateMainData.
            val runnable = Runnable {
                Logger.d("ThreadPoolManager  ----Runnable start---- $key")
                val memberCode = result[key].userId!!
                val uploadResult = SecurityCheckService.uploadCheckDetailInfo(this, toJson)
                // Only the exact reply "成功" counts as success; the row is then marked uploaded and
                // saved through the DAO.
                if (uploadResult == "成功") {
                    successCount += 1
                    result[key].dataUpdate = YesOrNo.yes.key
                    ScPlanUserInfoDao.getInsterce(this).edit(result[key], checkType)
                } else {
                    failCount += 1
                }
                // The counter and dialog are updated on the UI thread.
                runOnUiThread {
                    updateMainData(failCount)
                }
            }
            // Every task is queued under the same tag.
            ThreadPoolManager.getInstance().addTask("TAG", runnable)
        }
    }

    @Synchronized
    fun updateMainData(failCount: Int) {
        // Example: with 3 selected rows, the third callback makes sum equal 3, closes the loading
        // dialog, shows the failure count, clears the selection and requeries.
        sum += 1
        Logger.d("ceshi----sun=$sum")
        if (sum == selectMap.size) {
            Logger.d("ThreadPoolManager结束 -----end-----")
            ToastUtils.dismissTipDialog()
            ToastUtils.toastSuccess("上传完成,失败${failCount}条")
            // A new map replaces the old one, so the finished batch keeps no selection.
            selectMap = hashMapOf()
            getData()//重新查一遍
        }
    }

    /**
     * 图转base64字符
     */
    private fun encodeImage(path: String?): String? {
        // Null or empty paths return null.
        if (path == null || path.isEmpty()) return null
        var inputStream: FileInputStream? = null
        try {
            // A missing file is only logged and leaves the stream null, which makes the method
            // return an empty string below.
            inputStream = FileInputStream(File(path))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // decodeStream returns null for a null stream or undecodable data; both cases return an
        // empty string.
        val bitmap = BitmapFactory.decodeStream(inputStream)
        if (inputStream == null || bitmap == null)
            return ""
        val outputStream = ByteArrayOutputStream()
        // The image is re-encoded as JPEG at quality 100 whatever its source format.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        val byteArray = outputStream.toByteArray()
        // Base64.DEFAULT breaks lines every 76 characters, so the newlines are removed to give one
        // continuous string.
        var stringBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT)
        return stringBase64.replace(Regex("\\n"), "")
    }
}
