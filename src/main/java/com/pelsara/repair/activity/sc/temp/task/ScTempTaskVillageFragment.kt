/*
 * Shows, for one plan, a list of villages with each village's total, completed and not-completed
 * counts, and opens a member query screen when a row is tapped. The view is built in a fixed
 * order: the login user is loaded, then the adapter is created, then the data is queried. getData
 * fills result and statusMap, and the adapter reads both when it binds rows. Each MemberQueryBus
 * event re-runs getData so the counts are refreshed.
 */
package com.pelsara.repair.activity.sc.temp.task

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.activity.sc.temp.ScTempMemberQueryActivity
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 计划下的村庄列表，显示各村的总数、已完成数和未完成数
 */
class ScTempTaskVillageFragment() : BaseFragment() {

    /**
     * This is null when no arguments are set, and 0 when arguments exist without the key;
     * getData's planId!! throws only in the null case.
     */
    private val planId: Int? get() = arguments?.getInt("planId")

    /**
     * The id is stored in arguments rather than a field, so a fragment that is re-created through
     * the no-arg constructor still has it.
     */
    constructor(planId: Int) : this() {
        arguments = Bundle().apply { putInt("planId", planId) }
    }

    lateinit var scUser: ScUser
    private lateinit var recyclerView: RecyclerView
    var result: ArrayList<ScPlanUserInfo>? = ArrayList()
    private lateinit var adapter : RecyclerView.Adapter<ViewHolder>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_sc_task_village, container, false)
        EventBus.getDefault().register(this)
        // This throws if no logged-in user is returned, because the rows show that user's
        // realname.
        scUser = ScUserDao.getInsterce(view.context).queryLoginOne()!!
        recyclerView = view.findViewById(R.id.recyclerView)

        // This must run before getData, because getData calls notifyDataSetChanged on the lateinit
        // adapter.
        initRecyclerView()
        getData()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Maps a village name to its completed count; a repeated name overwrites the earlier entry.
     */
    var statusMap = HashMap<String, Int>()

    fun getData() {
        // Both queries run on the calling thread, which is main for the event path; a null or
        // empty result leaves statusMap as it was.
        result = ScPlanUserInfoDao.getInsterce(context!!).queryVillage(planId!!, 1)
        if (result != null && result!!.size > 0) {
            // 每个村庄已完成的数量
            result!!.forEach {
                val queryVillageNameNum =
                    ScPlanUserInfoDao.getInsterce(context!!).queryVillageNameNum(planId!!, it.villageName!!, 1)
                statusMap[it.villageName!!] = queryVillageNameNum
            }
        }
        adapter.notifyDataSetChanged()
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(activity!!).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        val pool: RecyclerView.RecycledViewPool = recyclerView.getRecycledViewPool()
        // With a limit of 0 for view type 0, no rows are kept for reuse, so each row that comes
        // into view is inflated again.
        pool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(pool)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                activity!!,
                DividerItemDecoration.VERTICAL
            )
        )
        val that = activity!!
        adapter =
            @SuppressLint("SetTextI18n")
            object : RecyclerView.Adapter<ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    val view = LayoutInflater.from(that)
                        .inflate(R.layout.item_sc_task, parent, false)
                    return ViewHolder(view)
                }

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val info = result!![position]
                    holder.serial.text = "${position + 1}"
                    holder.village.text = "${info.villageName}"
                    holder.name.text = "${scUser.realname}"
                    holder.total.text = "${info.totalNum}"
                    // A village with no entry in the map counts as 0 completed; for example
                    // totalNum 10 and 4 completed shows 6 not completed.
                    val completeNum = statusMap[info.villageName] ?: 0
                    holder.completed.text = "${completeNum}"
                    holder.notCompleted.text =
                        "${info.totalNum!! - completeNum}"
                    holder.item.setOnClickListener {
                        val intent = Intent(that, ScTempMemberQueryActivity::class.java)
                        intent.putExtra("villageName", info.villageName)
                        // The row's own planId is passed, not this fragment's argument.
                        intent.putExtra("planId", info.planId)
                        startActivity(intent)
                    }
                }

                override fun getItemCount() = result?.size ?: 0
            }

        recyclerView.adapter = adapter
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView = view.findViewById(R.id.serial)
        var village: TextView = view.findViewById(R.id.village)
        var total: TextView = view.findViewById(R.id.total)
        var completed: TextView = view.findViewById(R.id.completed)
        var notCompleted: TextView = view.findViewById(R.id.notCompleted)
        var name: TextView = view.findViewById(R.id.name)
        var item: LinearLayout = view.findViewById(R.id.item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }
}
