/*
 * Shows the per-village rows and four summed counts for one plan, read from the local database
 * through ScPlanUserInfoDao. The plan id travels in the arguments bundle. onCreateView binds the
 * views, builds the adapter and then runs getData. getData fills result and statusMap, which the
 * adapter reads when it binds each row. A MemberQueryBus event posted on EventBus reruns getData,
 * so the numbers refresh while the fragment stays registered between onCreateView and onDestroy.
 */
package com.pelsara.repair.activity.sc.cycle.task

import android.content.Context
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
import com.pelsara.repair.activity.sc.cycle.ScCycleDataHandleQueryActivity
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScCycleTaskDataFragment : BaseFragment {
    /**
     * Running totals that getData rebuilds from zero on each call and writes into the TextViews of
     * the same name.
     */
    var _yajhs = 0
    var _yhhs = 0
    var _dfbyhs = 0
    var _jlwths = 0
    /**
     * This is null only when no arguments bundle was set, as with the no-argument constructor. If
     * a bundle exists without the key, getInt gives 0 instead.
     */
    val planId: Int? get() = arguments?.getInt("planId")
    var result = ArrayList<ScPlanUserInfo>()
    /**
     * Maps a village name to the count from queryVillageNameNum. getData overwrites the entry for
     * each village, and the adapter reads it as the row's completed count.
     */
    var statusMap = HashMap<String, Int>()
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    lateinit var scUser: ScUser
    private lateinit var recyclerView: RecyclerView
    private lateinit var yajhs: TextView
    private lateinit var yhhs: TextView
    private lateinit var jlwths: TextView
    private lateinit var dfbyhs: TextView
    constructor(){

    }
    /**
     * Stores planId in arguments rather than a field, so the value lives in the fragment's saved
     * arguments.
     */
    constructor(planId: Int) : this(){
        arguments = Bundle().apply { putInt("planId", planId) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_sc_task_data, container, false)
        // This is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        val context: Context = view.context
        // The !! throws if no logged-in user is found, and the adapter needs scUser to fill each
        // row's name.
        scUser = ScUserDao.getInsterce(context).queryLoginOne()!!
        yajhs = view.findViewById(R.id.yajhs)
        yhhs = view.findViewById(R.id.yhhs)
        jlwths = view.findViewById(R.id.jlwths)
        dfbyhs = view.findViewById(R.id.dfbyhs)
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


    //按村统计任务数据并刷新列表
    fun getData() {
        // If the plan id is null, the totals and list are left unchanged.
        if (planId == null)
            return
        _yajhs = 0
        _yhhs = 0
        _jlwths = 0
        _dfbyhs = 0
        result = ScPlanUserInfoDao.getInsterce(context!!)
            .queryVillage(planId!!, 2)
        if (result != null && result!!.size > 0) {
            for (c in result) {
                val planNum = ScPlanUserInfoDao.getInsterce(context!!)
                    .queryVillageNameNum(planId!!, c.villageName!!, 2)
                // Two villages with counts 3 and 5 give a first total of 8, and statusMap holds 3
                // and 5 for their rows.
                statusMap[c.villageName!!] = planNum
                _yajhs += planNum
                _yhhs += ScPlanUserInfoDao.getInsterce(context!!)
                    .queryDangerNum(planId!!, c.villageName!!, 2)
                _dfbyhs += ScPlanUserInfoDao.getInsterce(context!!)
                    .queryEncounterNum(planId!!, c.villageName!!, 2)
                _jlwths += ScPlanUserInfoDao.getInsterce(context!!)
                    .queryMatterNum(planId!!, c.villageName!!, 2)
            }
        }
        yajhs.text = _yajhs.toString()
        yhhs.text = _yhhs.toString()
        dfbyhs.text = _dfbyhs.toString()
        jlwths.text = _jlwths.toString()

        // Redraws all rows, so completed counts come from the new statusMap.
        adapter.notifyDataSetChanged()
    }

    fun initRecyclerView() {
        val that = activity!!
        val layoutManager = LinearLayoutManager(that)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView!!.layoutManager = layoutManager
        val recycledViewPool = recyclerView.recycledViewPool
        // With a pool size of 0 for view type 0, the only type this adapter uses, detached rows
        // are not kept and new rows are inflated again.
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                that,
                DividerItemDecoration.VERTICAL
            )
        )
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view =
                    LayoutInflater.from(that).inflate(R.layout.item_sc_task, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val `object` = result!![position]
                holder.serial.text = (position + 1).toString()
                holder.village.text = `object`.villageName.toString()
                holder.name.text = scUser.realname.toString()
                holder.total.text = `object`.totalNum.toString()
                // A village missing from statusMap counts as 0 completed.
                var planNum = statusMap[`object`.villageName]
                if (planNum == null)
                    planNum = 0
                holder.completed.text = planNum.toString()
                // If totalNum is 10 and planNum is 3, the row shows 7. If totalNum is null, the !!
                // throws while binding.
                holder.notCompleted.text = (`object`.totalNum!! - planNum).toString()
                holder.item.setOnClickListener {
                    val intent =
                        Intent(that, ScCycleDataHandleQueryActivity::class.java)
                    intent.putExtra("villageName", `object`.villageName)
                    // The opened screen gets this row's village and plan, not the fragment's
                    // planId.
                    intent.putExtra("planId", `object`.planId)
                    startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                return result?.size ?: 0
            }
        }
        recyclerView!!.adapter = adapter
    }

    /**
     * Holds the views of one item_sc_task row, so binding does not search the layout each time.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView = view.findViewById(R.id.serial)
        var village: TextView = view.findViewById(R.id.village)
        var name: TextView = view.findViewById(R.id.name)
        var total: TextView = view.findViewById(R.id.total)
        var completed: TextView = view.findViewById(R.id.completed)
        var notCompleted: TextView = view.findViewById(R.id.notCompleted)
        var item: LinearLayout = view.findViewById(R.id.item)
    }

    /**
     * MAIN thread mode lets getData set TextViews and notify the adapter from any posting thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }
}
