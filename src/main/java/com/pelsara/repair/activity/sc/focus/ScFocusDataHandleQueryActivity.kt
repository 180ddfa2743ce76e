/*
 * Lists the check records of one plan and lets the user filter them by village, name, phone,
 * address, date, plan status and upload status, select rows, and upload the selected rows with one
 * request per row. The spinners and text fields only store filter values, and getData reads them
 * to reload result from ScPlanUserInfoDao, clear the selection, refresh ScMemberAdapter and
 * rewrite the count line. updateData turns each selected row into a field map, serialises it to
 * JSON and queues one upload task per row. Each task reports back on the UI thread to
 * updateMainData, which counts finished tasks and reloads once every task has reported. Selection
 * keys are positions in result, so getData clears the selection every time it replaces result.
 */
package com.pelsara.repair.activity.sc.focus

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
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
import com.pelsara.repair.activity.sc.adapter.ScMemberAdapter
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.FileUtils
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
 * Screen state lives in the fields below: the filters as spinner positions, the current query rows
 * and the selection keyed by row position.
 */
class ScFocusDataHandleQueryActivity : BaseActivity() {
    /**
     * Stays -1 when the starting Intent carries no "planId" extra, and that value is then passed
     * to every DAO query unchanged.
     */
    private var planId = -1//计划id
    private var villageName: String? = null
    /**
     * Rows of the latest query, in display order; indices into this list are the keys of selectMap
     * and the rows the upload tasks read and update.
     */
    private var result = arrayListOf<ScPlanUserInfo>()
    /**
     * One entry per village of the plan; paramVillageStatus indexes into it, so it must hold at
     * least one entry before getData reads it.
     */
    private var villageResult = arrayListOf<ScPlanUserInfo>()
    private lateinit var adapter: ScMemberAdapter
    private lateinit var scUser: ScUser
    private lateinit var scPlan: ScPlan
    private var alert: AlertDialog? = null
    /**
     * Position in the plan status spinner, 0 or 1, passed straight to the query.
     */
    private var paramPlanStatus = 0//计划状态条件
    /**
     * Position in the upload status spinner: 0 for the not-uploaded label, 1 for the uploaded
     * label.
     */
    private var paramUploadStatus = 0//上传条件
    private var paramVillageStatus = 0//小区条件,
    /**
     * Maps a row position in result to whether it is selected; a missing key counts as not
     * selected.
     */
    private var selectMap = hashMapOf<Int, Boolean>()//选择上传的信息
    /**
     * Remembers whether the filter panel is opening (1) or closing (2), so the middle state knows
     * which way to go next.
     */
    private var arrowFlag = 0//查询条件的箭头切换

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_data_handle_query)
        planId = intent.getIntExtra("planId", -1)
        villageName = intent.getStringExtra("villageName")
        // The !! makes the screen fail at once when no logged-in user is stored; upload maps later
        // read realname, corpId, roleName and optUserId from this user.
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!
        toolbarBack.setOnClickListener { finish() }
        about.setOnClickListener {//更多
            dataExport()
        }
        // Three-step panel: hidden → one row (arrowFlag 1) → two rows; then two rows → one row
        // (arrowFlag 2) → hidden. The middle state uses arrowFlag to choose whether to open the
        // second row or close the first.
        img_up_down.setOnClickListener {//展示查询条件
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
        search.setOnClickListener {//搜索
            getData()
        }
        // Marks every current row position as selected, then hands the whole map to the adapter so
        // its checkboxes match.
        allSelect.setOnClickListener {//全选
            for (i in result.indices) {
                selectMap[i] = true
            }
            adapter.setSelectMap(selectMap)
        }
        // Flips each row; positions with no entry yet become selected. For example, {0=true} over
        // three rows becomes {0=false, 1=true, 2=true}.
        allReverseSelect.setOnClickListener {//反选
            for (i in result.indices) {
                if (selectMap.containsKey(i)) {
                    selectMap[i] = !selectMap[i]!!
                } else {
                    selectMap[i] = true
                }
            }
            adapter.setSelectMap(selectMap)
        }
        // Nothing is uploaded until the user confirms in the dialog; the neutral button only
        // closes it.
        upload.setOnClickListener {//上传
            AlertDialog.Builder(this)
                .setTitle("是否要上传数据?")
                .setPositiveButton("确认") { _, _ ->
                    updateData()
                }.setNeutralButton("取消", null)
                .create()
                .show()
        }
        // The adapter must exist before getData runs from onResume, and villageResult must be
        // loaded before the village spinner is built from it.
        initSpinnerSort()
        initRecyclerView()
        val dao = ScPlanUserInfoDao.getInsterce(this)
        villageResult = dao.queryVillage(planId, 3)//查询所有信息的小区
        initSpinnerVillage()
        tv_date.setOnClickListener {
            // The picker shows only year, month and day columns, with six visible items. The
            // chosen value is handled by the closure object, which receives this activity.
            val timePickerView = TimePickerBuilder(
                this,
                ScFocusDataHandleQueryActivityOnCreatePvTimeClosure(this)
            )
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(2F)
                .isAlphaGradient(true)
                .build()
            timePickerView.show()
        }
    }

    /**
     * Reloading here refreshes the list on first display and again whenever the user comes back
     * from the detail screen.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * Both spinners start at position 0, and the fields are also set directly so they hold a value
     * before any selection callback arrives.
     */
    fun initSpinnerSort() {//查询条件排序选择初始化
        var list = arrayListOf("全部(除到访不遇)", "到访不遇")
        var adapter = ArrayAdapter(this, R.layout.list_item_string, list)
        planStatus.adapter = adapter
        planStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                paramPlanStatus = pos
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        planStatus.setSelection(0)
        paramPlanStatus = 0

        list = arrayListOf("未上传", "已上传")
        adapter = ArrayAdapter(this, R.layout.list_item_string, list)
        uploadStatus.adapter = adapter
        uploadStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                paramUploadStatus = pos
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        uploadStatus.setSelection(0)
        paramUploadStatus = 0
    }

    /**
     * Selects the village passed in the Intent. If no name matches, position 0 is kept, and if
     * several match, the last match wins. Each villageName must be non-null because of the !!.
     */
    fun initSpinnerVillage() {//小区选择初始化
        val list = arrayListOf<String>()
        var setPos = 0
        if (villageResult.size > 0) {
            for ((i, info) in villageResult.withIndex()) {
                list.add(info.villageName!!)
                if (info.villageName == villageName) {
                    setPos = i
                }
            }
        }
        val adapter = ArrayAdapter(this, R.layout.list_item_string, list)
        vName.adapter = adapter
        // Only the position is stored; getData later turns it back into a village name through
        // villageResult.
        vName.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                paramVillageStatus = pos
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        vName.setSelection(setPos)
        paramVillageStatus = setPos
    }

    fun initRecyclerView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = manager
//回收
        val pool = recyclerView.recycledViewPool
        // Keeps no recycled holders for view type 0, so rows of that type are created fresh
        // instead of being reused from the pool.
        pool.setMaxRecycledViews(0, 0)//将RecyclerView中的缓存设置为0
        recyclerView.setRecycledViewPool(pool)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = ScMemberAdapter(this, result)
        // Opens the detail screen for the clicked row, passing the id the adapter supplies under
        // the "id" extra.
        adapter.onItemClick = { userId ->
            val intent = Intent(this, ScFocusMemberDetailActivity::class.java)
            intent.putExtra("id", userId)
            startActivity(intent)
        }
        recyclerView.adapter = adapter
    }

    /**
     * Without any village there is no name to query by, so the method returns without touching the
     * list. Empty text fields become null and are passed to the query that way, not as empty
     * strings.
     */
    fun getData() {
        if (villageResult.isEmpty()) return
        val name = if (name.length()>0) name.text.toString() else null
        val phone =
            if (phone.length() > 0) phone.text.toString() else null
        val address =
            if (address.length() > 0) address.text.toString() else null
        val date =
            if (tv_date.length() > 0) tv_date.text.toString() else null
        val dao = ScPlanUserInfoDao.getInsterce(this)
        result = dao.queryVillageDataHandle(
            planId,
            villageResult[paramVillageStatus].villageName!!,
            name,
            phone,
            address,
            date,
            paramPlanStatus,
            paramUploadStatus,
            3
        )
        // The old selection indexed the previous result, so it is dropped both here and in the
        // adapter before the new list is shown.
        selectMap.clear()
        adapter.initSelectMap()
        adapter.setList(result)
        // scPlan is read here and later supplies cycleId and yplanId to each upload map, so
        // getData must have run before updateData.
        scPlan = ScPlanDao.getInsterce(this).queryByPlan(3, planId)
        //下面部分是查询安检数据表
        val spDao = ScPlanUserInfoDao.getInsterce(this)
        // Shows two counts for the selected village: its total households, and the households
        // whose check date is today in yyyy-MM-dd form.
        val intSum = spDao.queryVillageNameNum(planId, villageResult[paramVillageStatus].villageName!!, 3)//小区总户数的条件数量
        val date2 = DateUtil.getDateTime("yyyy-MM-dd")
        val spDao2 = ScPlanUserInfoDao.getInsterce(this)
        val intNow = spDao2.queryVillageNameNumByDate(planId, villageResult[paramVillageStatus].villageName!!, date2, 3)//今日安检户数
        tv_sc_num.text = "安检户数" + intSum + "条，今日安检户数" + intNow + "户"
    }

    /**
     * Keeps only the entries the adapter marks true. The size of this filtered map is the number
     * of tasks updateMainData waits for.
     */
    fun updateData() {
        selectMap = HashMap(adapter.selectMap.filterValues { it })
        if (selectMap.size > 0) {
            // Resets the finished-task counter before queuing, so updateMainData compares a fresh
            // count with this batch's size.
            sum = 0
            var success = 0
            var fail = 0
            val list = arrayListOf<HashMap<String, Any?>>()
            ToastUtils.toastLoading(this@ScFocusDataHandleQueryActivity)
            for (entry in selectMap) {
                // The list is emptied before each row, so every JSON payload is an array holding
                // exactly one record.
                list.clear()
                val map = HashMap<String, Any?>()
                map["checkType"] = 3
                map["userid"] = result[entry.key].userId!!
                // Falls back to "0" when lastChargePointer is null or empty.
                if (result[entry.key].lastChargePointer != null) {
                    if (result[entry.key].lastChargePointer!!.length > 0) {
                        map["thisMeterPointer"] = result[entry.key].lastChargePointer!!
                    } else {
                        map["thisMeterPointer"] = "0"
                    }
                } else {
                    map["thisMeterPointer"] = "0"
                }
                map["PlanDetialID"] = planId
                map["safeChecker"] = scUser.realname!!
                map["yl"] = result[entry.key].yl!!
                // An empty stored check date is replaced with today's date in yyyy-MM-dd form.
                if (TextUtils.isEmpty(result[entry.key].safeCheckDate)) {
                    //如果安检时间为空自动添加上传时间
                    val date = DateUtil.getDateTime("yyyy-MM-dd")
                    map["safeCheckDate"] = date
                } else {
                    map["safeCheckDate"] = result[entry.key].safeCheckDate!!
                }
                // The comma-separated paths fill ZCphoto1..ZCphoto5 in order, each with a fresh
                // uuid name and the Base64 image. For example, "a.jpg,b.jpg" fills slots 1 and 2,
                // and any path after the fifth is ignored by the when.
                if (result[entry.key].imgs != null && result[entry.key].imgs!!.length > 0) {
                    val imgs = result[entry.key].imgs!!
                    val imglist = imgs.split(",")
                    val size = imglist.size
                    for (i in 1..size) {
                        when (i) {
                            1 -> {
                                map["ZCphoto1"] =
                                    StringUtil.uuid()
                                map["ZCphoto1Bytestr"] =
                                    encodeImage(imglist[i - 1])!!
                            }
                            2 -> {
                                map["ZCphoto2"] =
                                    StringUtil.uuid()
                                map["ZCphoto2Bytestr"] =
                                    encodeImage(imglist[i - 1])!!
                            }
                            3 -> {
                                map["ZCphoto3"] =
                                    StringUtil.uuid()
                                map["ZCphoto3Bytestr"] =
                                    encodeImage(imglist[i - 1])!!
                            }
                            4 -> {
                                map["ZCphoto4"] =
                                    StringUtil.uuid()
                                map["ZCphoto4Bytestr"] =
                                    encodeImage(imglist[i - 1])!!
                            }
                            5 -> {
                                map["ZCphoto5"] =
                                    StringUtil.uuid()
                                map["ZCphoto5Bytestr"] =
                                    encodeImage(imglist[i - 1])!!
                            }
                        }
                    }
                }
                // MeterPhoto keys are added only for a non-empty path; otherwise the map has no
                // meter photo keys at all.
                if (result[entry.key].meterPhoto != null) {
                    if (result[entry.key].meterPhoto!!.length > 0) {
                        map["MeterPhoto"] =
                            StringUtil.uuid()
                        map["MeterPhotoBytestr"] =
                            encodeImage(result[entry.key].meterPhoto)!!
                    }
                }

                val memo = if (result[entry.key].memo != null) result[entry.key].memo!! else ""
                map["memo"] = memo
                if (result[entry.key].mobilePhone != null) {
                    map["Phone"] = result[entry.key].mobilePhone!!
                }
                map["isrecheck"] = result[entry.key].isrecheck ?: 0
                map["isRepeat"] = result[entry.key].isRepeat ?: 0
                map["DangerTZNumber"] = ""
                map["IsCorrective"] = 0
                map["SafeStateName"] = result[entry.key].planStatus!!
                map["CompanyID"] = scUser.corpId!!
                map["RoleName"] = scUser.roleName!!
                // The hazard content is sent only when planStatus equals "隐患" and dangerContent is
                // non-null; every other case sends an empty string.
                if (result[entry.key].planStatus == "隐患") {
                    if (result[entry.key].dangerContent != null) {
                        map["AllCheckContentName"] =
                            result[entry.key].dangerContent!!
                    } else {
                        map["AllCheckContentName"] = ""
                    }
                } else {
                    map["AllCheckContentName"] = ""
                }
                map["SafeTypeID"] = scPlan.cycleId!!
                map["YPlanID"] = scPlan.yplanId!!
                map["OptID"] = scUser.optUserId!!
                map["Receptionist"] = result[entry.key].receptionist!!
                map["Relationship"] = result[entry.key].relationship!!
                // Any non-null checkEducationName, whatever its text, sends the fixed certificate
                // label.
                if (result[entry.key].checkEducationName != null) {//安检信息选择(勾选)
                    map["CheckEducationName"] = "燃气使用证书"
                } else {
                    map["CheckEducationName"] = ""
                }
                map["CorrectiveWayName"] = ""
                map["GasEquip"] = ""
                if (result[entry.key].wcz != null) {
                    map["NumProblem"] = result[entry.key].wcz!!
                }
                if (result[entry.key].dangerOther != null) {
                    map["OtherDanger"] =
                        result[entry.key].dangerOther!!
                } else {
                    map["OtherDanger"] = ""
                }
                if (result[entry.key].yl != null) {
                    map["MeterBalance"] = result[entry.key].yl!!
                }
                map["XianGouType"] = "否"
                map["UserName"] = result[entry.key].userName!!
                if (result[entry.key].address != null) {
                    map["UserAddress"] =
                        result[entry.key].address!!
                } else {
                    map["UserAddress"] = ""
                }
                LogUtils.v(".......autograph:" + result[entry.key].autograph)
                // The SignPhoto name is set only for a non-empty signature path; otherwise just an
                // empty SignPhotoBytestr is sent.
                if (result[entry.key].autograph != null) {
                    if (result[entry.key].autograph!!.length > 0) {
                        map["SignPhoto"] =
                            StringUtil.uuid()
                        map["SignPhotoBytestr"] =
                            encodeImage(result[entry.key].autograph!!)!!
                    } else {//预防字段为空
                        map["SignPhotoBytestr"] = ""
                    }
                } else {
                    map["SignPhotoBytestr"] = ""
                }
                // Same five-slot scheme as the ZCphoto block, written to Photo1..Photo5 and
                // PhotoBytestr1..PhotoBytestr5.
                if (result[entry.key].dangerImages1 != null) {
                    if (result[entry.key].dangerImages1!!.length > 0) {
                        val imgs = result[entry.key].dangerImages1!!
                        val imglist = imgs.split(",")
                        val size = imglist.size
                        for (i in 1..size) {
                            when (i) {
                                1 -> {
                                    map["Photo1"] =
                                        StringUtil.uuid()
                                    map["PhotoBytestr1"] =
                                        encodeImage(imglist[i - 1])!!
                                }
                                2 -> {
                                    map["Photo2"] =
                                        StringUtil.uuid()
                                    map["PhotoBytestr2"] =
                                        encodeImage(imglist[i - 1])!!
                                }
                                3 -> {
                                    map["Photo3"] =
                                        StringUtil.uuid()
                                    map["PhotoBytestr3"] =
                                        encodeImage(imglist[i - 1])!!
                                }
                                4 -> {
                                    map["Photo4"] =
                                        StringUtil.uuid()
                                    map["PhotoBytestr4"] =
                                        encodeImage(imglist[i - 1])!!
                                }
                                5 -> {
                                    map["Photo5"] =
                                        StringUtil.uuid()
                                    map["PhotoBytestr5"] =
                                        encodeImage(imglist[i - 1])!!
                                }
                            }
                        }
                    }
                }
                //纬度
                map["LatitudeMemo"] = result[entry.key].latitudeMemo!!
                //经度
                map["LongitudeMemo"] = result[entry.key].longitudeMemo!!
                list.add(map)
                // The JSON string is built on this thread before the task is queued, so later
                // changes to list and map do not alter what the task sends.
                val uploadJson = Gson().newBuilder().disableHtmlEscaping().create().toJson(list)
                // Each task uploads one record. Only a response equal to "成功" marks the row as
                // uploaded and saves it through the DAO. The outcome is then reported to
                // updateMainData on the UI thread.
                var runnable = Runnable {
                    Logger.d("ThreadPoolManager  ----Runnable start---- " + entry.key)
                    result[entry.key].userId!!
                    val update: String? = SecurityCheckService.uploadCheckDetailInfo(
                        this@ScFocusDataHandleQueryActivity,
                        uploadJson
                    )
                    if (update == "成功") {
                        success++
                        result[entry.key].dataUpdate = YesOrNo.yes.key
                        val dao =
                            ScPlanUserInfoDao.getInsterce(this)
                        dao.edit(result[entry.key], 3)//更新计划信息
                    } else {
                        fail++
                    }
                    runOnUiThread {
                        updateMainData(fail)
                    }
                }
                // Queued under the tag "TAG" on ThreadPoolManager; this method returns before the
                // uploads finish.
                ThreadPoolManager.getInstance().addTask("TAG", runnable)
            }
        } else {
            Toast.makeText(this, "你选择的数据为空", Toast.LENGTH_LONG).show()
        }
    }

    private var sum = 0

    /**
     * Each finished task adds one to sum. Once sum reaches the batch size, the dialog closes and a
     * toast shows the failure count passed by the last call. The selection is then replaced, and
     * getData reloads the list with the current filters.
     */
    @Synchronized
    fun updateMainData(fail: Int) {
        sum++
        Logger.d("ceshi----sun=$sum")
        if (sum == selectMap.size) {
            Logger.d("ThreadPoolManager结束 -----end-----")
            ToastUtils.dismissTipDialog()
            ToastUtils.toastSuccess("上传完成,失败" + fail + "条")
            selectMap = hashMapOf<Int, Boolean>()//选择上传的信息
            getData()
        }
    }

    /**
     * Returns null for a null or empty path, "" when the file cannot be opened or decoded, and
     * otherwise the image re-encoded as JPEG at quality 100 and then Base64 without line wrapping.
     * Callers pass non-empty paths, so they get a string back, not null.
     */
    private fun encodeImage(path: String?): String? {
        if (path != null && path.length > 0) {
            val myCaptureFile = File(path)
            val bos = ByteArrayOutputStream()
            var fis: FileInputStream? = null
            try {
                fis = FileInputStream(myCaptureFile)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            var bitmap = BitmapFactory.decodeStream(fis);
            if (fis != null && bitmap != null) {
                //将bitmap对象输出成一个字节数组在做base64编码
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                val bs = bos.toByteArray()
                var ss = Base64.encodeToString(bs, Base64.NO_WRAP)
                ss = ss.replace(Regex("\\n"), "")//将换行去掉
                ss = ss.replace(Regex("="), "=")
                return ss
            } else {
                return ""
            }
        } else {
            return null
        }
    }

    /**
     * On a new thread, writes the userId of every row in result as one string with a comma after
     * each id, for example "101,102,". The loading dialog is then closed and a toast is shown on
     * the UI thread.
     */
    fun dataExport() {
        ToastUtils.toastLoading(this)
        Thread {
            val buffer = StringBuffer()
            for (info in result) {
                buffer.append(info.userId + ",")
            }
            val strForm = buffer.toString()
            FileUtils.saveDataFile(strForm)
            runOnUiThread {
                ToastUtils.dismissTipDialog()
                ToastUtils.toastInfo("成功")
            }
        }.start()
    }

    /**
     * Looks up the row views of one list item by id when the holder is created.
     */
    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: CheckBox
        var memberCode: TextView
        var name: TextView
        var gasCode: TextView
        var address: TextView
        var status: TextView
        var item: LinearLayout

        init {
            serial = view.findViewById(R.id.serial)
            memberCode = view.findViewById(R.id.memberCode)
            name = view.findViewById(R.id.name)
            gasCode = view.findViewById(R.id.gasCode)
            address = view.findViewById(R.id.address)
            status = view.findViewById(R.id.status)
            item = view.findViewById(R.id.item)
        }
    }
}
