/*
 * Shows one plan's villages, each with its total, completed and outstanding counts, and opens a
 * member query screen when a village is tapped. onCreateView registers for events, loads the
 * logged-in user, builds the list and then calls getData. getData fills result and statusMap from
 * the DAOs and refreshes the adapter, which reads both fields on every bind, so they are shared
 * state. A MemberQueryBus event runs getData again on the main thread to refresh the counts.
 */
package com.pelsara.repair.activity.sc.cycle.task

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberQueryActivity
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScCycleTaskVillageFragment : BaseFragment {
    var result: ArrayList<ScPlanUserInfo> = ArrayList()
    var statusMap = HashMap<String, Int>()
    lateinit var scUser: ScUser
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    /**
     * This is null only when no arguments bundle is set. The value is kept in arguments so it
     * comes back when the system recreates the fragment through the no-argument constructor.
     */
    private val planId: Int? get() = arguments?.getInt("planId")

    constructor() : super()

    constructor(planId: Int) : this() {
        arguments = Bundle().apply { putInt("planId", planId) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val layout = inflater.inflate(R.layout.fragment_sc_task_village, container, false)

        EventBus.getDefault().register(this)

        // queryLoginOne must return a user, or the !! throws before any view is returned.
        scUser = ScUserDao.getInsterce(layout.context).queryLoginOne()!!

        recyclerView = layout.findViewById(R.id.recyclerView)
        // This must run before getData, which calls notifyDataSetChanged on the adapter created
        // here.
        initRecyclerView()

        try {
            getData()
        } catch (error: Exception) {
            Toast.makeText(activity, "数据异常", Toast.LENGTH_LONG).show()
        }
        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun getData() {
        // 获取数据
        if (planId == null) {
            return
        }
        // Loads one row per village for the plan, passing 2 as the second argument; each row's
        // totalNum becomes the total column.
        result = ScPlanUserInfoDao.getInsterce(context!!).queryVillage(planId!!, 2)
        if (result != null && result.size > 0) {
            for (item in result) {
                // Stores what queryVillageNameNum returns for this village, keyed by village name.
                // Rows with the same name share one entry, and names from an earlier load are
                // never removed from the map.
                val count = ScPlanUserInfoDao.getInsterce(context!!).queryVillageNameNum(planId!!, item.villageName!!, 2);
                statusMap.put(item.villageName!!, count);
            }
        }
        adapter.notifyDataSetChanged()
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(activity!!).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        val recycledViewPool = recyclerView.recycledViewPool
        // 不复用视图类型 0 的条目
        recycledViewPool.setMaxRecycledViews(0, 0);
        recyclerView.setRecycledViewPool(recycledViewPool)
        recyclerView.addItemDecoration(
                DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL)
        )
        val that = activity!!
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(LayoutInflater.from(that).inflate(R.layout.item_sc_task, parent, false))
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = result[position]
                holder.serial.text = (position + 1).toString()
                holder.village.text = item.villageName.toString()
                holder.name.text = scUser.realname.toString()
                holder.total.text = item.totalNum.toString()
                // A village missing from statusMap shows 0 completed.
                val count = statusMap.get(item.villageName) ?: 0
                holder.completed.text = "$count"
                // Outstanding is total minus completed: a totalNum of 10 and a count of 4 gives 6.
                // A null totalNum makes the !! throw.
                holder.notCompleted.text = (item.totalNum!! - count).toString()
                holder.item.setOnClickListener {
                    var intent = Intent(that, ScCycleMemberQueryActivity::class.java)
                    intent.putExtra("villageName", item.villageName)
                    // The cast selects the putExtra overload that takes a Serializable.
                    intent.putExtra("planId", item.planId as Serializable?)
                    startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                return result?.size ?: 0
            }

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
        // Unlike the first load in onCreateView, this call has no try, so an exception from the
        // DAOs here is not caught by this fragment.
        getData()
    }
}
