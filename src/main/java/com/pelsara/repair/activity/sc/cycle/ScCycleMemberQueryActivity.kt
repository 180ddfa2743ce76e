/*
 * Lists the users of one inspection plan and village from the local ScPlanUserInfoDao store,
 * filtered by a status spinner and four optional text fields. onCreate reads planId and
 * villageName from the intent, registers for EventBus and sets up the spinner and list. getData
 * reruns the query and replaces the adapter's list on resume, on search and on either bus event.
 * Tapping an unchecked row first asks the server through getIsSafeCheck before opening the detail
 * screen, while other rows open it directly. getDataSyn fetches the plan's users from the server
 * and updates each one's local state.
 */
package com.pelsara.repair.activity.sc.cycle

import android.app.AlertDialog
import android.content.Context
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
import com.pelsara.repair.activity.network.bean.BaseListObserver
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.ScMemberDetailActivity
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.GsonUtil
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.service.vo.ScUserIdInfo
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_sc_member_query.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScCycleMemberQueryActivity : BaseActivity() {
    private var villageName: String? = null

    /**
     * Set in onCreate from the "planId" extra, falling back to -1 when absent; the later !! reads
     * depend on onCreate having run first.
     */
    var planId: Int? = null
    /**
     * getData replaces this list rather than mutating it, and the adapter reads it by position, so
     * notifyDataSetChanged must follow each replacement.
     */
    private var result = ArrayList<ScPlanUserInfo>()
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    /**
     * Holds the spinner position, so 2 ("全部") is also possible and getData turns it into a null
     * status filter.
     */
    private var paramStatus: Int = 0 //查询条件，安检状态 0:未安检，1:已安检

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_query)
        // Registration here and unregistration in onDestroy bound the two @Subscribe handlers to
        // this activity's lifetime.
        EventBus.getDefault().register(this)
        this.planId = intent.getIntExtra("planId", -1)
        // May be null if the extra is missing, and getData's villageName!! would then throw.
        this.villageName = intent.getStringExtra("villageName")
        toolbarBack.setOnClickListener { finish() }
        // The toolbar's date text is reused as an "add" label; the click passes the id string "-1"
        // to ScMemberDetailActivity.
        tv_date.text = "添加"
        about.setOnClickListener {
            val intent = Intent(this, ScMemberDetailActivity::class.java)
            intent.putExtra("id", "-1")
            startActivity(intent)
        }
        // Changing the spinner only updates paramStatus, so the list reloads with new filters only
        // through this button, onResume or a bus event.
        search.setOnClickListener { getData() }
        initSpinnerSort()
        initRecyclerView()
    }


    /**
     * Reloading here makes rows reflect any status change made in a detail screen once it closes.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initSpinnerSort() {
        // Position order matters: 0 and 1 match the status codes stored in ScPlanUserInfo, and 2
        // means no status filter.
        val mStringList = arrayListOf<String>("未安检", "已安检", "全部")
        val spinnerAdapter = ArrayAdapter<String>(
            this,
            R.layout.list_item_string,
            mStringList
        )
        status.adapter = spinnerAdapter
        status.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                paramStatus = pos
            }
        }
        // setSelection may report the selection to the listener only later, so paramStatus is also
        // set directly to make the first getData in onResume filter on 0.
        status.setSelection(0)
        paramStatus = 0
    }

    fun initRecyclerView() {
        //创建布局管理
        val context: Context = this
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        //设置布局管理器
        recyclerView.layoutManager = linearLayoutManager
        //回收缓存设置
        val recycledViewPool = recyclerView.getRecycledViewPool()
        // Every row uses the default view type 0, so a pool size of 0 keeps no spare holders and
        // off-screen rows are inflated again instead of reused.
        recycledViewPool.setMaxRecycledViews(0, 0)
        //回收缓存设置加入
        recyclerView.setRecycledViewPool(recycledViewPool)
        //分割线设置
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun getItemCount(): Int {
                if (result == null) return 0
                return result.size
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val info = result[position]
                // Shows a 1-based index, so the first row reads "1".
                holder.serial.text = "${position + 1}"
                holder.memberCode.text = "${info.userId}"
                holder.name.text = "${info.userName}"
                holder.gasCode.text = "${if (info.meterNumber == null) "" else info.meterNumber}"
                holder.address.text = "${if (info.address == null) "" else info.address}"
                // Hidden by default and shown only for status 1, so rows with status 0 or any
                // other value never show a date.
                holder.ll_date.visibility = View.GONE
                info.status
                // Status 0 shows "未安检"; status 1 shows "已安检", changed to "已上传" when dataUpdate is
                // 1, plus the check date; any other status leaves the text as inflated.
                if (info.status == 0) {
                    holder.status.text = "未安检"
                } else if (info.status == 1) {
                    holder.status.text = "已安检"
                    if (info.dataUpdate != null && info.dataUpdate == 1) {
                        holder.status.text = "已上传"
                    }
                    holder.ll_date.visibility = View.VISIBLE
                    holder.tvDate.text = "${if (TextUtils.isEmpty(info.safeCheckDate)) "" else info.safeCheckDate}"
                }
                // Unchecked rows need the server check first; every other status opens the detail
                // screen with the row id, and a null userId or id throws here.
                holder.item.setOnClickListener {
                    if (info.status == 0) {
                        getIsSafeCheck(info.userId!!, info.id!!)
                    } else {
                        jumpActivity(info.id!!)
                    }
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(this@ScCycleMemberQueryActivity).inflate(R.layout.item_sc_member_query, parent, false)
                return ViewHolder(view)
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * 用户安检
     */
    fun getIsSafeCheck(userId:String, id: String) {
        // The loading toast is dismissed in both onSuccess and onFailure, so every completed
        // request clears it.
        ToastUtils.toastLoading(this)
        val map = HashMap<String, Any>()
        map["userID"] = userId
        map["safePlanID"] = planId!!
        // The same 2 is passed as the trailing argument to each DAO call in this activity.
        map["checkType"] =  2
        ScApi.getApiUrl().getIsSafeCheck(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(result: String) {
                    LogUtils.d(result)
                    ToastUtils.dismissTipDialog()
                    // The server answers with a text "false" or "true": "false" opens the detail
                    // screen at once, "true" updates the local record and asks whether to inspect
                    // again, and any other text shows a failure toast.
                    if (result == "false") {
                        jumpActivity(id)
                    } else if (result == "true") {
                        val planUserDao = ScPlanUserInfoDao.getInsterce(this@ScCycleMemberQueryActivity)
                        // Marks the local record as checked (status 1) and uploaded (dataUpdate
                        // 1), so after a reload its row shows "已上传".
                        val info = planUserDao.load(id, 2)
                        info.status = 1
                        info.dataUpdate = 1
                        ScPlanUserInfoDao.getInsterce(this@ScCycleMemberQueryActivity).edit(info, 2)
                        // "确认" opens the detail screen anyway; "取消" reloads the list so the
                        // updated local row is shown.
                        AlertDialog.Builder(this@ScCycleMemberQueryActivity)
                            .setTitle("该户已安检，是否重复安检?").setPositiveButton("确认") { di, i ->
                                jumpActivity(id)
                            }.setNeutralButton("取消") { di, i ->
                                getData()
                            }.create()
                            .show()

                    } else {
                        ToastUtils.toastFail("获取数据失败")
                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                    LogUtils.d("失败")
                    ToastUtils.dismissTipDialog()
                    // An empty error message gives no toast, only the dismissed loading dialog.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.toastFail(errorMsg)
                    }
                }
            })
    }

    fun jumpActivity(id: String) {
        // The row's id travels as the "id" string extra to ScCycleMemberDetailActivity.
        val intent = Intent(this, ScCycleMemberDetailActivity::class.java)
        intent.putExtra("id", id)
        startActivity(intent)
    }

    fun getData() {
        // Example: position 1 gives status filter 1, position 2 gives null.
        val integer = when (paramStatus) {
            0 -> 0
            1 -> 1
            else -> null
        }
        // An empty field becomes null, so only fields holding text are passed to the query as
        // filters.
        val name = if (this.name.text.length > 0) this.name.text.toString() else null
        val phone = if (this.phone.text.length > 0) this.phone.text.toString() else null
        val code = if (this.code.text.length > 0) this.code.text.toString() else null
        val address = if (this.address.text.length > 0) this.address.text.toString() else null
        // The query runs synchronously on the calling thread, which is the main thread from every
        // caller here.
        result = ScPlanUserInfoDao.getInsterce(this).queryVillageUser(planId!!, villageName!!, integer, name, phone, code, address, 2)
        adapter.notifyDataSetChanged()
    }

    /**
     * Both bus handlers run on the main thread, as getData touches views and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(event: EditAddressBus) {
        getData()
    }
    /**
     * 获取数据（按照安检方案获取所有用户编号）
     */
    fun getDataSyn() {
        // Same loading-dialog pattern as getIsSafeCheck, dismissed in both callbacks.
        ToastUtils.toastLoading(this)
        val map = HashMap<String, Any>()
        map["safePlanID"] = planId!!
        map["checkType"] = "2"
        ScApi.getApiUrl().getFinishSafeCheck(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseListObserver<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.dismissTipDialog()
                    Logger.i(DateUtil.getDateTime())
                    // The response text is parsed as a JSON array of ScUserIdInfo; a null
                    // gasUserID in any entry throws inside the loop.
                    val infos = GsonUtil.deser(result, Array<ScUserIdInfo>::class.java)
                    for (item in infos) {
                        // The local store is updated one user at a time, and the timestamps logged
                        // before and after the loop bracket this work.
                        ScPlanUserInfoDao.getInsterce(this@ScCycleMemberQueryActivity).editState(item.gasUserID!!, planId!!,2)
                    }
                    Logger.i(DateUtil.getDateTime())
                }

                // Any local updates already written in onSuccess are not involved here; a failure
                // only dismisses the dialog and toasts a non-empty message.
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
     * Looks up the row's views once when the holder is created, so onBindViewHolder only sets
     * text, visibility and the click listener.
     */
    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView = view.findViewById(R.id.serial) //序号
        var memberCode: TextView = view.findViewById(R.id.memberCode) //用户编码
        var name: TextView = view.findViewById(R.id.name) //用户名称
        var gasCode: TextView = view.findViewById(R.id.gasCode) //气表号
        var address: TextView = view.findViewById(R.id.address) //用户地址
        var tvDate: TextView = view.findViewById(R.id.tv_date) //完成时间
        var ll_date: LinearLayout = view.findViewById(R.id.ll_date)//完成时间父布局
        var status: TextView = view.findViewById(R.id.status) //安检状态
        var item: LinearLayout = view.findViewById(R.id.item)
    }
}
