/*
 * Shows a searchable list of the users of one plan and village, read from the local
 * ScPlanUserInfoDao and filtered by a status spinner and four text fields. getData reloads the
 * list on the search button, on every onResume and on either EventBus event. It replaces the
 * shared result list, which the adapter reads by position. Tapping a row with status 0 first asks
 * the server through getIsSafeCheck. Tapping any other row opens ScRecheckMemberDetailActivity
 * with the row's id.
 */
package com.pelsara.repair.activity.sc.recheck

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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScRecheckMemberQueryActivity : BaseActivity() {

    /**
     * Holds the spinner position (0, 1 or 2). getData turns 0 and 1 into the same status filter
     * and 2 into null.
     */
    private var paramStatus = 0
    /**
     * getIntExtra gives -1 when the extra is missing, so the later planId!! calls never hit null.
     */
    private var planId: Int? = null
    private var villageName: String? = null
    /**
     * getData swaps in a whole new list, so the adapter must be told of the change after each
     * reload.
     */
    private var result = ArrayList<ScPlanUserInfo>()
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_query)
        // Registered here and unregistered in onDestroy, so the two @Subscribe handlers below run
        // only between those calls.
        EventBus.getDefault().register(this)
        planId = intent.getIntExtra("planId", -1)
        villageName = intent.getStringExtra("villageName")
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.about).setOnClickListener {
            startActivity(Intent(this, ScAboutActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.search).setOnClickListener { getData() }
        initSpinnerSort()
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // onCreate never loads data, so this call does the first load, after the adapter exists.
        // It also refreshes the list when the user returns from the detail screen.
        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initSpinnerSort() {
        val items = arrayListOf("未安检", "已安检", "全部")
        val adapter = ArrayAdapter(this, R.layout.list_item_string, items)
        findViewById<Spinner>(R.id.status).adapter = adapter
        findViewById<Spinner>(R.id.status).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                    paramStatus = pos
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        // Sets the first entry and paramStatus together, so the first load in onResume filters on
        // status 0 even before the listener has fired.
        findViewById<Spinner>(R.id.status).setSelection(0)
        paramStatus = 0

    }

    fun initRecyclerView() {
        val mContext = this@ScRecheckMemberQueryActivity
        val mLayoutManager = LinearLayoutManager(mContext)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        // Disable view recycling for the default item type
        val mRecycledPool = findViewById<RecyclerView>(R.id.recyclerView).recycledViewPool
        mRecycledPool.setMaxRecycledViews(0, 0)
        findViewById<RecyclerView>(R.id.recyclerView).setRecycledViewPool(mRecycledPool)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(
                mContext, DividerItemDecoration.VERTICAL
            )
        )
        // Binds rows straight from result. getItemCount reads result.size each time, so it follows
        // whatever list getData last assigned.
        adapter = object :
            RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup, viewType: Int
            ): ViewHolder {
                val view = LayoutInflater.from(this@ScRecheckMemberQueryActivity).inflate(
                    R.layout.item_sc_member_query,
                    parent,
                    false
                )

                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val info = result[position]
                // Serial numbers are 1-based: the row at position 0 shows "1".
                holder.serial.text = (position + 1).toString()
                holder.memberCode.text = info.userId.toString()
                holder.name.text = info.userName.toString()
                holder.gasCode.text = if (info.meterNumber == null) "" else info.meterNumber.toString()
                holder.address.text = if (info.address == null) "" else info.address.toString()
                // The date row starts hidden, so only status 1 reveals it. For status values other
                // than 0 and 1, this method sets no status text.
                holder.ll_date.visibility = View.GONE

                if (info.status == 0) {
                    holder.status.text = "未安检"
                } else if (info.status == 1) {
                    holder.status.text = "已安检"
                    // An uploaded flag (dataUpdate == 1) replaces the checked label with a third
                    // label. The check date shows, or an empty string if the date is missing.
                    if (info.dataUpdate != null && info.dataUpdate == 1) {
                        holder.status.text = "已上传"
                    }
                    holder.ll_date.visibility = View.VISIBLE
                    val date = if (!TextUtils.isEmpty(info.safeCheckDate)) info.safeCheckDate else ""
                    holder.tvDate.text = date.toString()
                }

                holder.item.setOnClickListener {
                    // Status 0 rows need a server check before they open. All other rows open the
                    // detail screen directly. Both paths force-unwrap id, and the first also
                    // unwraps userId.
                    if (info.status == 0) {
                        getIsSafeCheck(info.userId!!, info.id!!)
                    } else {
                        jumpActivity(info.id!!)
                    }

                }

            }

            override fun getItemCount(): Int {
                return result.size
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Shows a loading dialog and asks the server whether this user is already checked for planId,
     * with checkType 0. Both callbacks dismiss the dialog.
     */
    fun getIsSafeCheck(userId: String, id: String) {
        ToastUtils.toastLoading(this)
        val map = HashMap<String, Any>()
        map["userID"] = userId
        map["safePlanID"] = planId!!
        map["checkType"] = 0
        // Inside the observer object, this would refer to the observer, so the activity is kept
        // here for the DAO and dialog calls.
        val activity = this
        ScApi.getApiUrl().getIsSafeCheck(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(result: String) {
                    LogUtils.d(result)
                    ToastUtils.dismissTipDialog()
                    // The reply is compared as text. "false" opens the detail screen, "true"
                    // updates the local record and asks before a repeat check, and any other
                    // string shows a failure toast.
                    if (result == "false") {
                        jumpActivity(id)
                    } else if (result == "true") {
                        // The local record is set to status 1 with dataUpdate 1 before the dialog
                        // shows. The change stays even if the user cancels, and the cancel
                        // button's getData redraws the row with the uploaded label.
                        val info = ScPlanUserInfoDao.getInsterce(activity).load(id, 0)
                            info.status = 1
                                info.dataUpdate = 1
                                ScPlanUserInfoDao.getInsterce(activity).edit(info, 0)
                        AlertDialog.Builder(activity).setTitle("该户已安检，是否重复安检?")
                            .setPositiveButton("确认") { di, i ->
                                jumpActivity(id)
                            }.setNeutralButton("取消") { di, i ->
                                getData()
                            }.create().show()
                    } else {
                        ToastUtils.toastFail("获取数据失败")
                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                    LogUtils.d("失败")
                    ToastUtils.dismissTipDialog()
                    // A failure toast appears only when the server gave a message, but the loading
                    // dialog is closed either way.
                    if (!TextUtils.isEmpty(errorMsg)) ToastUtils.toastFail(errorMsg)
                }
            })
    }


    /**
     * Passes the record id as the string extra "id".
     */
    fun jumpActivity(id: String) {
        val intent = Intent(this, ScRecheckMemberDetailActivity::class.java)
        intent.putExtra("id", id)
        startActivity(intent)
    }


    /**
     * Looks up each row view once, when the holder is built in onCreateViewHolder.
     */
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

    /**
     * Runs the DAO query on the calling thread and redraws the list. villageName!! throws if the
     * intent carried no "villageName".
     */
    fun getData() {
        // Example: spinner position 2 gives a null status, while positions 0 and 1 pass 0 and 1.
        val status = if (paramStatus == 0) {
            0
        } else if (paramStatus == 1) {
            1
        } else {
            null
        }
        // An empty field passes null rather than an empty string.
        val nameText = if (findViewById<EditText>(R.id.name).text.isNotEmpty()) findViewById<EditText>(R.id.name).text.toString() else null
        val phoneText = if (findViewById<EditText>(R.id.phone).text.isNotEmpty()) findViewById<EditText>(R.id.phone).text.toString() else null
        val codeText = if (findViewById<EditText>(R.id.code).text.isNotEmpty()) findViewById<EditText>(R.id.code).text.toString() else null
        val addressText = if (findViewById<EditText>(R.id.address).text.isNotEmpty()) findViewById<EditText>(R.id.address).text.toString() else null
        result = ScPlanUserInfoDao.getInsterce(this).queryVillageUser(
                planId!!,
                villageName!!,
                status,
                nameText,
                phoneText,
                codeText,
                addressText,
                0
            )
        adapter.notifyDataSetChanged()
    }

    /**
     * Both events run the same full reload on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun  onMemberQueryBus( event: MemberQueryBus) {
        getData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun  onDownloadBus( event: EditAddressBus) {
        getData()
    }

}
