/*
 * Lists the plan users of one plan and village from the local database, filtered by a status
 * spinner and four optional text fields. getData runs the query, replaces result and refreshes the
 * adapter. It is called on every resume, on the search button and on two EventBus events. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy. Tapping a row with
 * status 0 first asks the server through getIsSafeCheck whether the user was already checked. On
 * "true" it updates the local record and offers to check again; other rows open the detail screen
 * through jumpActivity.
 */
package com.pelsara.repair.activity.sc.focus

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.ScAboutActivity
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScFocusMemberQueryActivity : BaseActivity() {

    /**
     * Read from the "planId" extra, with -1 when it is absent; it is sent as safePlanID and passed
     * to the DAO query.
     */
    private var planId : Int = -1
    private var villageName : String? = null
    /**
     * Spinner position 0 to 2; getData maps 0 to status 0, 1 to status 1 and 2 to null, meaning no
     * status filter.
     */
    private var paramStatus : Int = 0

    /**
     * The rows on screen, read by position in onBindViewHolder; each getData replaces the whole
     * list rather than merging into it.
     */
    private var result : ArrayList<ScPlanUserInfo> = arrayListOf()
    /**
     * getData calls notifyDataSetChanged on this, so initRecyclerView must run before the first
     * getData; onResume follows onCreate, which keeps that order.
     */
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_query)
        // Events can trigger getData at any time between here and onDestroy, even while the screen
        // is paused.
        EventBus.getDefault().register(this)
        planId = intent.getIntExtra("planId", -1)
        villageName = intent.getStringExtra("villageName")

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.about).setOnClickListener {
            startActivity(Intent(this, ScAboutActivity::class.java))
        }

        // Re-runs the local query with the current spinner position and text fields.
        findViewById<LinearLayout>(R.id.search).setOnClickListener {
            getData()
        }

        initSpinnerSort()
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Also performs the first load, since onResume always follows onCreate.
        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initSpinnerSort(){
        val adapter = ArrayAdapter(this, R.layout.list_item_string, arrayListOf("未安检", "已安检", "全部"))
        findViewById<Spinner>(R.id.status).adapter = adapter
        findViewById<Spinner>(R.id.status).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // This only stores the position; the list changes on the next getData, from
                // search, resume or a bus event.
                paramStatus = pos
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        findViewById<Spinner>(R.id.status).setSelection(0)
        // Set directly so the filter starts at 0 without waiting for the listener callback that
        // setSelection may post later.
        paramStatus = 0
    }

    fun initRecyclerView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        val recycledViewPool = findViewById<RecyclerView>(R.id.recyclerView).recycledViewPool
        // Keep no recycled views for view type 0
        recycledViewPool.setMaxRecycledViews(0, 0)
        findViewById<RecyclerView>(R.id.recyclerView).setRecycledViewPool(recycledViewPool)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(LayoutInflater.from(this@ScFocusMemberQueryActivity).inflate(R.layout.item_sc_member_query, parent, false))
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val info = result.get(position)
                // Serial numbers are 1-based, so position 0 shows "1".
                holder.serial.text = (position + 1).toString()
                holder.memberCode.text = info.userId.toString()
                holder.name.text = info.userName.toString()
                // A null meter number or address is shown as an empty string rather than "null".
                holder.gasCode.text = ((if (info.meterNumber == null) "" else info.meterNumber)).toString()
                holder.address.text = ((if (info.address == null) "" else info.address)).toString()
                // Hidden first and shown only for status 1, so a reused holder never keeps another
                // row's date.
                holder.ll_date.visibility = View.GONE
                if (info.status == 0) {
                    holder.status.text = "未安检"
                }else if (info.status == 1) {
                    holder.status.text = "已安检"
                    // For checked rows, dataUpdate 1 replaces the label with the uploaded text.
                    if (info.dataUpdate != null && info.dataUpdate == 1) {
                        holder.status.text = "已上传"
                    }
                    holder.ll_date.visibility = View.VISIBLE
                    holder.tvDate.text = ((if (TextUtils.isEmpty(info.safeCheckDate)) "" else info.safeCheckDate)).toString()
                }
                holder.item.setOnClickListener {
                    // Status 0 rows need the server check before opening; every other status opens
                    // the detail screen directly. The !! means userId and id must be non-null for
                    // any tapped row.
                    if (info.status == 0) {
                        getIsSafeCheck(info.userId!!,info.id!!)
                    }else {
                        jumpActivity(info.id!!)
                    }

                }
            }

            override fun getItemCount(): Int {
                return if (result == null) 0 else result.size
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Shows a loading dialog and sends userID, safePlanID = planId and checkType 3. The request
     * runs on the io scheduler and is handled on the main thread. The server answer is compared as
     * a literal string.
     */
    fun getIsSafeCheck(userId : String,id : String){
        ToastUtils.toastLoading(this)
        val map = hashMapOf<String, Any?>()
        map["userID"] = userId
        map["safePlanID"] = planId
        map["checkType"] = 3
        ScApi.getApiUrl().getIsSafeCheck(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(result: String) {
                        LogUtils.d(result)
                        ToastUtils.dismissTipDialog()
                        // "false" opens the detail screen. "true" marks the local record as status
                        // 1 and dataUpdate 1 before showing the dialog; cancelling re-runs getData
                        // so the row shows the new label. Any other string shows a failure toast.
                        if (result == "false") {
                            jumpActivity(id)
                        }else if (result == "true") {
                            //更新
                            var mInfo = ScPlanUserInfoDao.getInsterce(this@ScFocusMemberQueryActivity)
                                    .load(id, 3)
                            mInfo.status = 1
                            mInfo.dataUpdate = 1
                            ScPlanUserInfoDao.getInsterce(this@ScFocusMemberQueryActivity)
                                    .edit(mInfo,3)
                            AlertDialog.Builder(this@ScFocusMemberQueryActivity)
                                    .setTitle("该户已安检，是否重复安检?")
                                    .setPositiveButton("确认") { dialog, which ->
                                        jumpActivity(id)
                                    }
                                    .setNeutralButton("取消") { dialog, which ->
                                        getData()
                                    }
                                    .create().show()
                        }else {
                            ToastUtils.toastFail("获取数据失败")
                        }
                    }

                    override fun onFailure(e: Throwable?, code: Int, msg: String) {
                        LogUtils.d("失败")
                        // The loading dialog is dismissed on both paths; a failure toast appears
                        // only when the message is non-empty.
                        ToastUtils.dismissTipDialog()
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.toastFail(msg)
                        }
                    }
                })
    }

    fun jumpActivity(id : String){
        var intent = Intent(this, ScFocusMemberDetailActivity::class.java)
        // The detail screen receives the record id under the "id" extra.
        intent.putExtra("id", id)
        startActivity(intent)
    }

    fun getData() {
        // Stays null when paramStatus is 2, so that query has no status filter.
        var status : Int? = null
        if (paramStatus == 0) {
            status = 0
        }else if (paramStatus == 1) {
            status = 1
        }

        var name : String? = null
        var phone : String? = null
        var code : String? = null
        var address : String? = null
        // Empty fields become null rather than "". For example, typing only a name gives name =
        // that text and phone, code and address = null.
        if (findViewById<EditText>(R.id.name).text.length > 0) {
            name = findViewById<EditText>(R.id.name).text.toString()
        }
        if (findViewById<EditText>(R.id.phone).text.length > 0) {
            phone = findViewById<EditText>(R.id.phone).text.toString()
        }
        if (findViewById<EditText>(R.id.code).text.length > 0) {
            code = findViewById<EditText>(R.id.code).text.toString()
        }
        if (findViewById<EditText>(R.id.address).text.length > 0) {
            address = findViewById<EditText>(R.id.address).text.toString()
        }

        // The query runs synchronously on the calling thread, which is the main thread for every
        // caller in this class.
        result = ScPlanUserInfoDao.getInsterce(this).queryVillageUser(planId,villageName!!,status,name,phone,code,address,3)

        Logger.i(result.toString())
        adapter.notifyDataSetChanged()
    }

    // ---------------------- 订阅
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(event: EditAddressBus) {
        getData()
    }
    // ---------------------- 订阅

   private class ViewHolder (view: View) : RecyclerView.ViewHolder(view){
        var serial: TextView = view.findViewById(R.id.serial)
        var memberCode: TextView = view.findViewById(R.id.memberCode)
        var name: TextView = view.findViewById(R.id.name)
        var gasCode: TextView = view.findViewById(R.id.gasCode)
        var address: TextView = view.findViewById(R.id.address)
        var tvDate: TextView = view.findViewById(R.id.tv_date)
        var ll_date: LinearLayout = view.findViewById(R.id.ll_date)
        var status: TextView = view.findViewById(R.id.status)
        var item: LinearLayout = view.findViewById(R.id.item)
    }

}
