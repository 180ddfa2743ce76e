/*
 * Lists the households of one recheck plan in a chosen village and uploads the checked ones to the
 * server. onCreate reads planId and villageName from the intent, wires the buttons, builds the
 * spinners and the list, and loads the village list. onResume and the search button call getData,
 * which refills result from the local database and updates the count line. Row checkboxes, select
 * all and invert selection record choices in selectMap, keyed by row position in result.
 * Confirming upload runs updateData, which builds one JSON payload per selected row and queues it
 * on a thread pool; each task reports back on the UI thread to updateMainData, which counts
 * finished tasks and reloads the list after the last one.
 */
package com.pelsara.repair.activity.sc.recheck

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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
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

import unnamed.ThreadPoolManager

/**
 * Screen state lives in plain fields shared by the click handlers, the adapter and the upload
 * tasks, so the list, the selection and the spinner positions must stay in step.
 */
class ScRecheckDataHandleQueryActivity : BaseActivity() {
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    /**
     * Rows currently shown, replaced wholesale by getData; the keys of selectMap are indexes into
     * this list.
     */
    private var result: ArrayList<ScPlanUserInfo> = arrayListOf()
    /**
     * One entry per village in the plan, in the same order as the vName spinner, so
     * paramVillageStatus can index it directly.
     */
    private var villageResult: ArrayList<ScPlanUserInfo> = arrayListOf()
    /**
     * Selected spinner position, passed straight to the DAO: 0 is "all except visited but not
     * met", 1 is "visited but not met".
     */
    private var paramPlanStatus = 0//方案
    /**
     * Selected spinner position, passed to the DAO: 0 is not uploaded, 1 is uploaded.
     */
    private var paramUploadStatus = 0//上传
    private var paramVillageStatus = 0//小区
    /**
     * Remembers which way the search panels are moving: 1 after opening ll_search2 from fully
     * closed, 2 after closing ll_search1 from fully open.
     */
    private var arrowFlag = 0
    /**
     * Number of upload tasks that have reported back; reset to 0 at the start of each updateData
     * run.
     */
    private var sum = 0
    /**
     * Set by getData; updateData reads its yplanId, so getData must have run at least once before
     * an upload.
     */
    private lateinit var scPlan: ScPlan
    /**
     * Becomes -1 when the intent carries no "planId" extra.
     */
    private var planId: Int? = null
    private lateinit var scUser: ScUser
    private var villageName: String? = null
    /**
     * Row position to checked flag; checking a row adds true, unchecking removes the key, and only
     * invert selection can leave false values.
     */
    private var selectMap: HashMap<Int, Boolean> = hashMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_data_handle_query)

        planId = intent.getIntExtra("planId", -1)
        villageName = intent.getStringExtra("villageName")
        // Forced non-null, so the screen fails to open if the DAO finds no logged-in user.
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.about).setOnClickListener {
            startActivity(Intent(this, ScAboutActivity::class.java))
        }

        // Four taps cycle the panels: both hidden → show ll_search2 (flag 1); ll_search2 shown
        // with flag 1 → also show ll_search1; both shown → hide ll_search1 (flag 2); ll_search2
        // shown with flag 2 → hide it, back to the start.
        findViewById<ImageView>(R.id.img_up_down).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_search2).visibility == View.GONE && findViewById<LinearLayout>(R.id.ll_search1).visibility == View.GONE) {
                arrowFlag = 1
                findViewById<LinearLayout>(R.id.ll_search2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_up_down).setImageResource(R.mipmap.icon_arrow_down)
            } else if (findViewById<LinearLayout>(R.id.ll_search2).visibility == View.VISIBLE && findViewById<LinearLayout>(R.id.ll_search1).visibility == View.GONE) {
                if (arrowFlag == 1) {
                    findViewById<LinearLayout>(R.id.ll_search1).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.img_up_down).setImageResource(R.mipmap.icon_arrow_up)
                } else {
                    findViewById<LinearLayout>(R.id.ll_search2).visibility = View.GONE
                    findViewById<ImageView>(R.id.img_up_down).setImageResource(R.mipmap.icon_arrow_down)
                }
            } else if (findViewById<LinearLayout>(R.id.ll_search2).visibility == View.VISIBLE && findViewById<LinearLayout>(R.id.ll_search1).visibility == View.VISIBLE) {
                arrowFlag = 2
                findViewById<LinearLayout>(R.id.ll_search1).visibility = View.GONE
                findViewById<ImageView>(R.id.img_up_down).setImageResource(R.mipmap.icon_arrow_up)
            }
        }
        findViewById<LinearLayout>(R.id.search).setOnClickListener {
            // Positions in selectMap refer to the old result list, so they are dropped before the
            // new query replaces it.
            selectMap.clear()
            getData()
        }
        findViewById<LinearLayout>(R.id.allSelect).setOnClickListener {
            //全选
            result.forEachIndexed { index, scPlanUserInfo ->
                selectMap[index] = true
            }
            adapter.notifyDataSetChanged()
        }
        findViewById<LinearLayout>(R.id.allReverseSelect).setOnClickListener {
            //反选
            result.forEachIndexed { index, scPlanUserInfo ->
                if (selectMap.containsKey(index)) {
                    selectMap[index] = !selectMap[index]!!
                } else {
                    selectMap[index] = true
                }
            }
            adapter.notifyDataSetChanged()
        }
        findViewById<LinearLayout>(R.id.upload).setOnClickListener {
            // Asks for confirmation before uploading; only the positive button calls updateData.
            AlertDialog.Builder(this)
                .setTitle("是否要上传数据?")
                .setPositiveButton("确认") { _, _ ->
                    updateData()
                }
                .setNeutralButton("取消", null)
                .create().show()
        }

        initSpinnerSort()
        initRecyclerView()

        // villageResult must be loaded before initSpinnerVillage builds its adapter, and
        // initRecyclerView must run before any getData call because adapter is lateinit.
        val insterce = ScPlanUserInfoDao.getInsterce(this)
        villageResult = insterce.queryVillage(planId!!, 0)
        initSpinnerVillage()

        findViewById<TextView>(R.id.tv_date).setOnClickListener {
            // The type array turns on only the first three picker columns (year, month, day); the
            // closure object receives the chosen date.
            var pvTime = TimePickerBuilder(
                this,
                ScRecheckDataHandleQueryActivityOnCreatePvTimeClosure(this)
            ).
                setType(booleanArrayOf(true, true, true, false, false, false)).setItemVisibleCount(6)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build()
            pvTime.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the screen returns, so changes made on the detail screen show up in
        // the list.
        getData()
    }

    /**
     * Builds the plan status and upload status spinners; each listener only stores the chosen
     * position, which is read at the next getData.
     */
    fun initSpinnerSort() {
        //方案
        val list = arrayListOf("全部(除到访不遇)", "到访不遇")
        var planStatusAdapter = ArrayAdapter(this, R.layout.list_item_string, list)
        findViewById<Spinner>(R.id.planStatus).adapter = planStatusAdapter
        findViewById<Spinner>(R.id.planStatus)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                paramPlanStatus = pos
            }
        }
        // The field is also set directly so it holds the right value before the listener's first
        // callback.
        findViewById<Spinner>(R.id.planStatus).setSelection(0)
        paramPlanStatus = 0

        //上传
        val list2 = arrayListOf("未上传", "已上传")
        var uploadStatusAdapter = ArrayAdapter(this, R.layout.list_item_string, list2)
        findViewById<Spinner>(R.id.uploadStatus).adapter = uploadStatusAdapter
        findViewById<Spinner>(R.id.uploadStatus)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                paramUploadStatus = pos
            }
        }
        findViewById<Spinner>(R.id.uploadStatus).setSelection(0)
        paramUploadStatus = 0
    }

    /**
     * Fills the village spinner from villageResult and preselects the village named in the intent;
     * if none matches, the first one (index 0) stays selected.
     */
    fun initSpinnerVillage() {
        var index = 0
        val list = arrayListOf<String>()
        villageResult.forEachIndexed { i, scPlanUserInfo ->
            val s = scPlanUserInfo.villageName!!
            list.add(s)
            if (scPlanUserInfo.villageName == villageName) {
                index = i
            }
        }
        val villageAdapter = ArrayAdapter(this, R.layout.list_item_string, list)
        findViewById<Spinner>(R.id.vName).adapter = villageAdapter
        findViewById<Spinner>(R.id.vName)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                paramVillageStatus = pos
            }
        }

        findViewById<Spinner>(R.id.vName).setSelection(index)
        paramVillageStatus = index
    }

    /**
     * Sets up a vertical list with dividers; the adapter draws rows from result and reads and
     * writes selectMap.
     */
    fun initRecyclerView() {
        var linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        //设置缓存
        val recycledViewPool = findViewById<RecyclerView>(R.id.recyclerView).getRecycledViewPool();
        // The adapter produces only view type 0, so with no pooled views a holder is not rebound
        // to a new position from the pool; this matters because onBindViewHolder only sets the
        // checkbox when the position is in selectMap and otherwise leaves whatever state the view
        // had.
        recycledViewPool.setMaxRecycledViews(0, 0)
        findViewById<RecyclerView>(R.id.recyclerView).setRecycledViewPool(recycledViewPool)
        //recyclerView的横线分割
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(
                    LayoutInflater.from(this@ScRecheckDataHandleQueryActivity)
                        .inflate(
                            R.layout.item_sc_data_handle_query,
                            parent,
                            false
                        )
                )
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val info = result[position]
                // The listener is attached before isChecked is set, so the assignment below also
                // passes through it and keeps selectMap in line with the box.
                holder.serial.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        selectMap[position] = true
                    } else {
                        selectMap.remove(position)
                    }
                }
                if (selectMap.containsKey(position)) {
                    holder.serial.isChecked = selectMap[position]!!
                }
                holder.memberCode.text = info.userId.toString()
                holder.name.text = info.userName.toString()
                holder.gasCode.text = info.meterNumber ?: ""
                holder.address.text = info.address ?: ""
                holder.tvDate.text = if (!TextUtils.isEmpty(info.safeCheckDate)) info.safeCheckDate.toString() else ""
                val infoStatus = info.status
                // Status 0 shows "not checked", status 1 shows "checked" or, when dataUpdate is 1,
                // "uploaded"; any other status leaves the text from the layout.
                if (infoStatus == 0) {
                    holder.status.text = "未安检"
                } else if (infoStatus == 1) {
                    holder.status.text = "已安检"
                    if (info.dataUpdate != null && info.dataUpdate!! == 1) {
                        holder.status.text = "已上传"
                    }
                }
                holder.item.setOnClickListener {
                    // Opens the detail screen for this row's database id; onResume reloads the
                    // list when it comes back.
                    var intent = Intent(this@ScRecheckDataHandleQueryActivity, ScRecheckMemberDetailActivity::class.java)
                    intent.putExtra("id", info.id)
                    startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                return result.size
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Empty search fields are passed to the DAO as null rather than as empty strings.
     */
    fun getData() {
        val name = if (findViewById<EditText>(R.id.name).text.isNotEmpty()) findViewById<EditText>(R.id.name).text.toString() else null
        val phone = if (findViewById<EditText>(R.id.phone).text.isNotEmpty()) findViewById<EditText>(R.id.phone).text.toString() else null
        val address = if (findViewById<EditText>(R.id.address).text.isNotEmpty()) findViewById<EditText>(R.id.address).text.toString() else null
        val date = if (findViewById<TextView>(R.id.tv_date).text.isNotEmpty()) findViewById<TextView>(R.id.tv_date).text.toString() else null

        // Requires a non-empty villageResult, since paramVillageStatus is used as an index into
        // it.
        result = ScPlanUserInfoDao.getInsterce(this).queryVillageDataHandle(
            planId!!,
            this.villageResult[paramVillageStatus].villageName!!,
            name, phone, address, date, paramPlanStatus, paramUploadStatus, 0
        )
        // The adapter is told to refresh only after result has been replaced, because getItemCount
        // reads result.size.
        adapter.notifyDataSetChanged()
        scPlan = ScPlanDao.getInsterce(this).queryByPlan(0, planId!!)
        val queryVillageNameNum = ScPlanUserInfoDao.getInsterce(this).queryVillageNameNum(planId!!, this.villageResult[paramVillageStatus].villageName!!, 0)
        // Today's date in yyyy-MM-dd form, used to count households checked today in the same
        // village.
        var dateTime = DateUtil.getDateTime("yyyy-MM-dd")
        val queryVillageNameNumByDate = ScPlanUserInfoDao.getInsterce(this).queryVillageNameNumByDate(planId!!, this.villageResult[paramVillageStatus].villageName!!, dateTime, 0)
        // Example: 40 households in the village, 3 checked today → "安检户数40条，今日安检户数3户".
        findViewById<TextView>(R.id.tv_sc_num).text = "安检户数" + queryVillageNameNum + "条，" + "今日安检户数" + queryVillageNameNumByDate + "户"
    }

    /**
     * Builds one upload record per selected row and queues one network task for each, showing a
     * loading dialog until updateMainData sees the last task finish.
     */
    fun updateData() {
        //安检上传网络数据
        selectMap.values.removeAll { !it }
        // After false entries are stripped, the map holds only checked rows, and its size is the
        // number of tasks updateMainData waits for.
        if (selectMap.size <= 0) {
            Toast.makeText(this, "你选择的数据为空", Toast.LENGTH_LONG).show()
            return
        }

        sum = 0
        var success = 0
        var error = 0
        val checkList = arrayListOf<HashMap<String, Any>>()
        ToastUtils.toastLoading(this@ScRecheckDataHandleQueryActivity)
        for (entry in selectMap.entries) {
            val map: HashMap<String, Any> = hashMapOf()
            // Cleared for each row, so every JSON payload is a one-element array holding just this
            // row.
            checkList.clear()

            map["checkType"] = 0//安检类型代码
            map["userid"] = result[entry.key].userId!!//用户编号
            // An empty or missing meter reading is sent as "0".
            map["thisMeterPointer"] = if (result[entry.key].lastChargePointer != null && result[entry.key].lastChargePointer!!.isNotEmpty()) {
                result[entry.key].lastChargePointer!!
            } else {
                "0"
            }//表指针
            map["PlanDetialID"] = planId!!//方案详细id
            map["safeChecker"] = scUser.realname!!//安检员
            map["yl"] = result[entry.key].yl!!//余量
            // Falls back to today's date when the row has no check date.
            map["safeCheckDate"] = if (TextUtils.isEmpty(result[entry.key].safeCheckDate)) DateUtil.getDateTime("yyyy-MM-dd") else
                result[entry.key].safeCheckDate!!//安检日期
            if (result[entry.key].imgs != null && result[entry.key].imgs!!.isNotEmpty()) {
                // imgs holds comma-separated file paths; only the first five become ZCphoto1 to
                // ZCphoto5, each with a fresh uuid name and the Base64 image. Example:
                // "a.jpg,b.jpg" fills ZCphoto1 and ZCphoto2 only.
                val toList = result[entry.key].imgs!!.split(",").toList()
                for (i in 1..toList.size) {
                    when (i) {
                        1 -> {
                            map["ZCphoto1"] = StringUtil.uuid()
                            map["ZCphoto1Bytestr"] = encodeImage(toList[i - 1])!!
                        }
                        2 -> {
                            map["ZCphoto2"] = StringUtil.uuid()
                            map["ZCphoto2Bytestr"] = encodeImage(toList[i - 1])!!
                        }
                        3 -> {
                            map["ZCphoto3"] = StringUtil.uuid()
                            map["ZCphoto3Bytestr"] = encodeImage(toList[i - 1])!!
                        }
                        4 -> {
                            map["ZCphoto4"] = StringUtil.uuid()
                            map["ZCphoto4Bytestr"] = encodeImage(toList[i - 1])!!
                        }
                        5 -> {
                            map["ZCphoto5"] = StringUtil.uuid()
                            map["ZCphoto5Bytestr"] = encodeImage(toList[i - 1])!!
                        }
                    }
                }
            }
            if (result[entry.key].meterPhoto != null && result[entry.key].meterPhoto!!.isNotEmpty()) {
                map["MeterPhoto"] = StringUtil.uuid()
                map["MeterPhotoBytestr"] = encodeImage(result[entry.key].meterPhoto!!)!!//表箱或集中表具照片
            }
            map["memo"] = if (result[entry.key].memo != null) result[entry.key].memo!! else ""
            if (result[entry.key].mobilePhone != null) {
                map["Phone"] = result[entry.key].mobilePhone!!//用户手机号
            }
            if (result[entry.key].isrecheck == null) {
                map["isrecheck"] = 0//是否复查
            } else {
                map["isrecheck"] = result[entry.key].isrecheck!!//是否复查
            }
            if (result[entry.key].isRepeat == null) {
                map["isRepeat"] = 0//是否重复
            } else {
                map["isRepeat"] = result[entry.key].isRepeat!!//是否重复
            }
            map["DangerTZNumber"] = ""//隐患通知书编号
            map["IsCorrective"] = 0//是否需要整改
            map["SafeStateName"] = result[entry.key].planStatus!!//安全状态
            map["CompanyID"] = scUser.corpId!!//单位id
            map["RoleName"] = scUser.roleName!!//角色名称
            // The hazard category is sent only when the safety state is "隐患" (hazard); every other
            // state sends an empty string.
            if (result[entry.key].planStatus == "隐患") {
                if (result[entry.key].dangerContent != null) {
                    map["AllCheckContentName"] = result[entry.key].dangerContent!!//隐患类别名称
                } else {
                    map["AllCheckContentName"] = ""//隐患类别名称
                }
            } else {
                map["AllCheckContentName"] = ""//安检隐患项目信息
            }
            map["YPlanID"] = scPlan.yplanId!!//用气计划ID
            map["OptID"] = scUser.optUserId!!//安检员服务器id
            if (result[entry.key].receptionist == null) {
                map["Receptionist"] = ""//执行人签字
            } else {
                map["Receptionist"] = result[entry.key].receptionist!!//执行人签字
            }

            if (result[entry.key].relationship == null) {
                map["Relationship"] = ""//与户主关系
            } else {
                map["Relationship"] = result[entry.key].relationship!!//与户主关系
            }

            if (result[entry.key].checkEducationName != null) {
                // Any non-null education value is sent as the same fixed certificate text, not as
                // the stored value.
                map["CheckEducationName"] = "燃气使用证书"//宣传及教育内容
            } else {
                map["CheckEducationName"] = ""
            }

            map["CorrectiveWayName"] = ""//整改方式
            map["GasEquip"] = ""//燃气热水器标识信息

            //不符合项目数量
            if (result[entry.key].wcz != null) {
                map["NumProblem"] = result[entry.key].wcz!!//累计不符合项目
            }
            if (result[entry.key].dangerOther != null) {
                map["OtherDanger"] = result[entry.key].dangerOther!!//其他安检隐患说明
            } else {
                map["OtherDanger"] = ""//其他安检隐患说明
            }
            if (result[entry.key].yl != null) {
                map["MeterBalance"] = result[entry.key].yl!!//气表余量
            }
            map["XianGouType"] = "否"
            map["UserName"] = result[entry.key].userName!!//客户姓名

            if (result[entry.key].address != null) {
                map["UserAddress"] = result[entry.key].address!!//客户地址
            } else {
                map["UserAddress"] = ""//客户地址
            }

            LogUtils.v(".......autograph:" + result[entry.key].autograph)
            // SignPhoto gets a uuid name only when a signature path exists; otherwise only an
            // empty SignPhotoBytestr is sent.
            if (result[entry.key].autograph != null && result[entry.key].autograph!!.isNotEmpty()) {
                map["SignPhoto"] = StringUtil.uuid()
                map["SignPhotoBytestr"] = encodeImage(result[entry.key].autograph)!!//签字图片
            } else {
                map["SignPhotoBytestr"] = ""//签字图片
            }
            if (result[entry.key].dangerImages1 != null && result[entry.key].dangerImages1!!.isNotEmpty()) {
                // Same five-slot rule as the check photos: comma-separated paths map to Photo1 to
                // Photo5 and PhotoBytestr1 to PhotoBytestr5.
                val toList = result[entry.key].dangerImages1!!.split(",").toList()
                for (i in 1..toList.size) {
                    when (i) {
                        1 -> {
                            map["Photo1"] = StringUtil.uuid()
                            map["PhotoBytestr1"] = encodeImage(toList[i - 1])!!//隐患照片1
                        }
                        2 -> {
                            map["Photo2"] = StringUtil.uuid()
                            map["PhotoBytestr2"] = encodeImage(toList[i - 1])!!//隐患照片2
                        }
                        3 -> {
                            map["Photo3"] = StringUtil.uuid()
                            map["PhotoBytestr3"] = encodeImage(toList[i - 1])!!//隐患照片3
                        }
                        4 -> {
                            map["Photo4"] = StringUtil.uuid()
                            map["PhotoBytestr4"] = encodeImage(toList[i - 1])!!//隐患照片4
                        }
                        5 -> {
                            map["Photo5"] = StringUtil.uuid()
                            map["PhotoBytestr5"] = encodeImage(toList[i - 1])!!//隐患照片5
                        }
                    }
                }
            }
            map["LatitudeMemo"] = result[entry.key].latitudeMemo!!//纬度
            map["LongitudeMemo"] = result[entry.key].longitudeMemo!!//经度

            checkList.add(map)
            val toJson = Gson().newBuilder().disableHtmlEscaping().create().toJson(checkList)
            // Runs on a pool thread: the service returns "成功" (success) on success, in which case
            // the row is marked uploaded and saved locally; any other return counts as a failure.
            ThreadPoolManager.getInstance().addTask("TAG",
                Runnable {
                    Logger.d("ThreadPoolManager  ----Runnable start---- " + entry.key)
                    val userId = result[entry.key].userId!!
                    val uploadErrorMsg: String? =
                        SecurityCheckService.uploadCheckDetailInfo(this, toJson)
                    if (uploadErrorMsg == "成功") {
                        success += 1
                        result[entry.key].dataUpdate = YesOrNo.yes.key
                        val insterce3 = ScPlanUserInfoDao.getInsterce(this)
                        insterce3.edit(result[entry.key], 0)
                    } else {
                        error += 1
                    }
                    // Reporting goes back to the UI thread, so updateMainData and getData touch
                    // views only from there.
                    runOnUiThread {
                        updateMainData(error)
                    }
                })
        }
    }

    /**
     * Counts finished upload tasks; when the count reaches the number of selected rows, it closes
     * the loading dialog, shows the failure count passed by the last task, clears the selection
     * and reloads the list.
     */
    @Synchronized
    fun updateMainData(failCount: Int) {
        sum += 1
        Logger.d("ceshi----sun=$sum")
        if (sum == selectMap.size) {
            Logger.d("ThreadPoolManager结束 -----end-----")
            ToastUtils.dismissTipDialog()
            ToastUtils.toastSuccess("上传完成,失败" + failCount + "条")
            // A new map replaces the old one, so positions from before the reload cannot carry
            // over to the refreshed rows.
            selectMap = hashMapOf()
            getData()
        }
    }

    /**
     * Caches the views of one item_sc_data_handle_query row so onBindViewHolder does not search
     * for them on every bind.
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

    /**
     * Returns null for a null or empty path, an empty string when the file cannot be opened or
     * decoded, and otherwise the image re-encoded as quality-100 JPEG in Base64; callers apply !!
     * to the result, so they must pass a non-empty path.
     */
    private fun encodeImage(path: String?): String? {
        val baos: ByteArrayOutputStream
        val bitmap: Bitmap?
        var inputStream: FileInputStream? = null
        var base64Str: String? = null
        if (path != null && path.isNotEmpty()) {
            val file = File(path)
            try {
                inputStream = FileInputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            bitmap = BitmapFactory.decodeStream(inputStream)
            // Both the stream and the decoded bitmap are required; a missing file or unreadable
            // image falls through to the empty string.
            if (inputStream != null && bitmap != null) {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                val bitmapBytes = baos.toByteArray()
                base64Str = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
                // Base64.DEFAULT breaks lines every 76 characters; removing the newlines gives a
                // single-line string for the JSON field.
                base64Str = base64Str.replace(Regex("\\n"), "");
            } else {
                base64Str = ""
            }
        }
        return base64Str
    }
}
