/*
 * Lists the users of one inspection plan's village from the local database and opens a detail
 * screen when a row is tapped. The list can be filtered by inspection status and by optional name,
 * phone, code and address fields. getData rebuilds the result list through ScPlanUserInfoDao and
 * refreshes the adapter; it runs on resume, from the search button and on two EventBus events.
 * Tapping an uninspected row first asks the server through getIsSafeCheck, and a "true" answer
 * marks the local record inspected before offering a repeat inspection. villageName must be
 * supplied by the launching Intent, because getData asserts it non-null.
 */
package com.pelsara.repair.activity.sc.temp

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.ScMemberDetailActivity
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_sc_member_query.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 临时工-用户查询
class ScTempMemberQueryActivity : BaseActivity() {

    /**
     * Read with a default of -1, so it is never null after onCreate and the later planId!! cannot
     * throw; -1 means the extra was absent.
     */
    private var planId: Int? = null
    private var villageName: String? = null
    /**
     * Backing list for the adapter. getData replaces it with a new list instead of mutating it, so
     * each replacement must be followed by notifyDataSetChanged.
     */
    private var result = arrayListOf<ScPlanUserInfo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_query)
        // Registered here and unregistered only in onDestroy, so the bus handlers can reload the
        // list even while the activity is stopped.
        EventBus.getDefault().register(this)
        planId = intent.getIntExtra("planId",-1)
        villageName = intent.getStringExtra("villageName")
        toolbarBack.setOnClickListener { finish() }
        tv_date.text = "新增"
        about.setOnClickListener {

                Intent(this, ScMemberDetailActivity::class.java).run {
                    // The add action opens ScMemberDetailActivity with id "-1", while tapped rows
                    // open ScTempMemberDetailActivity through jumpActivity.
                    putExtra("id", "-1")
                    startActivity(this)
                }

        }

        search.setOnClickListener {
            getData()
        }
        initSpinnerSort()
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Re-querying on every resume lets rows reflect status changes made on a detail screen
        // once the user returns.
        getData()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Spinner position: 0 uninspected, 1 inspected, 2 all. getData maps position 2 to a null
     * status filter.
     */
    private var paramStatus = 0
    fun initSpinnerSort() {
        val data = arrayListOf("未安检", "已安检", "全部")
        status.adapter = ArrayAdapter(this, R.layout.list_item_string, data)

        status.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
            ) {
                // Picking an item only stores the filter; the list reloads on the next search,
                // resume or bus event.
                paramStatus = pos
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Both the selection and the field are set to 0 so the first query from onResume filters
        // on uninspected users, even before the listener has fired.
        status.setSelection(0)
        paramStatus = 0
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        // A limit of 0 for view type 0 keeps no rows in the pool, so every row that scrolls in is
        // inflated again.
        recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recyclerView.recycledViewPool)
        recyclerView.addItemDecoration(
                DividerItemDecoration(
                        this,
                        DividerItemDecoration.VERTICAL
                )
        )
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                    ViewHolder(
                            LayoutInflater.from(this@ScTempMemberQueryActivity)
                                    .inflate(R.layout.item_sc_member_query, parent, false)
                    )

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                // position indexes straight into result, which is why result and the adapter must
                // be refreshed together.
                val info = result[position]
                holder.apply {
                    serial.text = (position + 1).toString()
                    memberCode.text = info.userId.toString()
                    name.text = info.userName.toString()
                    // Null meter numbers and addresses show as empty text rather than the word
                    // null.
                    gasCode.text = (if (info.meterNumber == null) "" else info.meterNumber).toString()
                    address.text = (if (info.address == null) "" else info.address).toString()
                    // The date row is hidden first and shown only for status 1. A status other
                    // than 0 or 1 leaves the status text as the layout defines it.
                    ll_date.visibility = View.GONE
                    when {
                        info.status==0 -> {
                            status.text = "未安检"
                        }
                        info.status==1 -> {
                            status.text = "已安检"
                            // A record with dataUpdate 1, such as one updated by getIsSafeCheck
                            // after a server "true", shows the uploaded label instead of the
                            // inspected one.
                            if (info.dataUpdate == 1) {
                                status.text = "已上传"
                            }
                            ll_date.visibility = View.VISIBLE
                            tvDate.text = (if (TextUtils.isEmpty(info.safeCheckDate)) "" else info.safeCheckDate).toString()
                        }
                    }
                    // Uninspected rows are checked with the server before the detail opens; other
                    // rows open it directly. userId and id are asserted non-null, so a row missing
                    // either one throws on tap.
                    item.setOnClickListener {
                        if (info.status==0) {
                            getIsSafeCheck(info.userId!!, info.id!!)//判断该用户是否已安检
                        } else {
                            jumpActivity(info.id!!)
                        }
                    }
                }
            }

            override fun getItemCount(): Int {
                return if (result == null) 0 else result.size
            }
        }
        recyclerView.adapter = adapter
    }


    /**
     * Set in initRecyclerView, which onCreate calls before onResume first calls getData.
     */
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>

    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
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


    //判断该用户是否已安检
    fun getIsSafeCheck(userId: String, id: String) {
        // The loading dialog shown here is dismissed in both the success and the failure
        // callbacks.
        ToastUtils?.toastLoading(this)
        val params: MutableMap<String, Any> = HashMap()
        params.put("userID", userId);
        params.put("safePlanID", planId!!);
        params.put("checkType", 1);
        // The request runs on the io scheduler, and its results arrive on the main thread so they
        // can touch views and show dialogs.
        ScApi.getApiUrl().getIsSafeCheck(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(result: String) {
                        LogUtils.d(result)
                        ToastUtils.dismissTipDialog()
                        // The body is compared as text. "false" opens the detail screen, "true"
                        // updates the local record and asks for confirmation, and any other body
                        // shows a failure toast.
                        if (result == "false") {//该用户未安检
                            jumpActivity(id)
                        } else if (result == "true"){ //该用户已安检
                            //修改本地数据库安检状态

                            val info = ScPlanUserInfoDao.getInsterce(this@ScTempMemberQueryActivity).load(id, 1)
                            // The local record is loaded by row id, set to status 1 and flagged
                            // with dataUpdate 1, so the next getData shows it as uploaded.
                            info.status = 1 //更新安检状态为已安检状态
                            info.dataUpdate = 1
                            ScPlanUserInfoDao.getInsterce(this@ScTempMemberQueryActivity).edit(info, 1)

                            var str = "该户已安检，是否重复安检?"
                            AlertDialog.Builder(this@ScTempMemberQueryActivity).apply {
                                setTitle(str)
                                setPositiveButton("确认") { _, _ -> jumpActivity(id)  }
                                // Cancel reloads the list so the row shows its new local status.
                                // Confirm skips the reload here, but onResume reloads the list on
                                // return.
                                setNeutralButton("取消") { _, _ -> getData() }
                                create()
                                show()
                            }

                        } else {
                            ToastUtils.toastFail("获取数据失败")
                        }
                    }

                    override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                        LogUtils.d("失败")
                        ToastUtils.dismissTipDialog()
                        // An empty error message only closes the dialog, with no toast.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.toastFail(errorMsg)
                        }
                    }
                });
    }

    /**
     * The local record id is passed as a string extra to the temp worker detail screen.
     */
    fun jumpActivity(id:String) {
        Intent(this, ScTempMemberDetailActivity::class.java).run {
            putExtra("id", id)
            startActivity(this)
        }
    }

    fun getData() {
        // Maps the spinner position to the DAO status filter: position 2 ("全部") passes null, and 0
        // and 1 pass themselves.
        val unsafeHad = when (paramStatus) {
            0 -> 0
            1 -> 1
            else -> null
        }
        // Each empty input becomes null rather than "". For example, with only the name field
        // filled, the name is the only text filter that is non-null.
        val name = if (name.text.length > 0) {name.text.toString()} else {null}
        val phone = if (phone.text.length > 0){phone.text.toString()
        }else{null}
        val memberCode=if (code.text.length>0){code.text.toString()
        }else{null}
        val address = if (address.text.length > 0) address.text.toString() else null
        // The final argument 1 is the same constant passed to load and edit in getIsSafeCheck.
        result = ScPlanUserInfoDao.getInsterce(this)
                .queryVillageUser(
                        planId!!,
                        villageName!!,
                        unsafeHad,
                        name,
                        phone,
                        memberCode,
                        address,1)
        // A full refresh is needed because the whole list object was replaced.
        adapter.notifyDataSetChanged()
    }

    /**
     * Both bus events run on the main thread and trigger the same reload as the search button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(event:EditAddressBus){
        getData()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
    }
}
