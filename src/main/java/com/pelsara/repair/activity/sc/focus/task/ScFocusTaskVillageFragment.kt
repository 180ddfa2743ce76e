/*
 * Shows one plan's villages as a list, each row with a total count, a completed count and a
 * not-completed count, and opens a member query screen when a row is tapped. onCreateView
 * registers with EventBus, loads the logged-in user, builds the adapter and then calls getData.
 * getData fills result and statusMap, and the adapter reads both when rows are bound. A
 * MemberQueryBus event runs getData again to refresh the counts.
 */
package com.pelsara.repair.activity.sc.focus.task

import android.content.Context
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
import com.pelsara.repair.activity.sc.focus.ScFocusMemberQueryActivity
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScFocusTaskVillageFragment() : BaseFragment() {

    /**
     * Village rows from queryVillage. A null or empty list gives an item count of zero.
     */
    var result: ArrayList<ScPlanUserInfo>? = arrayListOf()
    /**
     * Maps villageName to the completed count. put only adds or overwrites entries, so entries
     * from earlier loads stay in the map.
     */
    var statusMap = hashMapOf<String, Int>()
    lateinit var scUser: ScUser

    /**
     * Null when the fragment has no arguments, and getData then returns without loading anything.
     */
    private val planId: Int? get() = arguments?.getInt("planId")

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>


    /**
     * Keeps planId in the arguments bundle, where the no-argument constructor can read it again
     * when the fragment is recreated.
     */
    constructor(planId: Int) : this() {
        arguments = Bundle().apply { putInt("planId", planId) }
    }

    class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var serial: TextView
        var village: TextView
        var total: TextView
        var completed: TextView
        var notCompleted: TextView
        var name: TextView
        var item: LinearLayout

        init {
            serial = view.findViewById(R.id.serial)
            village = view.findViewById(R.id.village)
            total = view.findViewById(R.id.total)
            completed = view.findViewById(R.id.completed)
            notCompleted = view.findViewById(R.id.notCompleted)
            name = view.findViewById(R.id.name)
            item = view.findViewById(R.id.item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_sc_task_village, container, false)
        EventBus.getDefault().register(this)
        // The !! throws if no logged-in user is found. scUser must be set before any row is bound,
        // because each row shows its realname.
        scUser = ScUserDao.getInsterce(rootView.context).queryLoginOne()!!
        recyclerView = rootView.findViewById(R.id.recyclerView)
        initRecyclerView()
        // Only this call is wrapped. If it throws, a long toast appears and the list is left as it
        // is.
        try {
            getData()
        } catch (e: Exception) {
            Toast.makeText(activity as Context, "数据异常", Toast.LENGTH_LONG).show()
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreateView, so that events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    fun getData() {
        /**
         * 查询总数和完成数
         */

        planId ?: return
        // The same constant 3 is passed to both queries.
        result = ScPlanUserInfoDao.getInsterce(requireContext())
            .queryVillage(planId!!, 3)
        if (result != null && result!!.size > 0) {
            for (item in result!!.iterator()) {
                // Example: village A has totalNum 10 and the query returns 4. statusMap["A"]
                // becomes 4, and the row shows 10, 4 and 6.
                var completedNum =
                    ScPlanUserInfoDao.getInsterce(requireContext()).queryVillageNameNum(
                        planId!!,
                        item.villageName!!,
                        3
                    )
                statusMap.put(item.villageName!!, completedNum)
            }
        }
        // The adapter must already exist at this point, so initRecyclerView has to run before
        // getData.
        adapter.notifyDataSetChanged()
    }

    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        val recycledViewPool = recyclerView.recycledViewPool
        //设置缓存
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                requireActivity(),
                DividerItemDecoration.VERTICAL
            )
        )
        val activity = requireActivity()
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val itemLayout = LayoutInflater.from(activity)
                    .inflate(R.layout.item_sc_task, parent, false)
                return ViewHolder(itemLayout)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = result!![position]
                holder.serial.text = (position + 1).toString()
                holder.village.text = item.villageName.toString()
                holder.name.text = scUser.realname.toString()
                holder.total.text = item.totalNum.toString()

                // A village with no entry in statusMap shows 0 completed.
                val completeNum = if (statusMap.get(item.villageName) == null) {
                    0
                } else statusMap.get(item.villageName)
                holder.completed.text = completeNum.toString()
                // Not-completed equals totalNum minus the completed count. The !! on totalNum
                // throws if that field is null.
                holder.notCompleted.text = (item.totalNum!! - completeNum!!).toString()
                holder.item.setOnClickListener {
                    var intent =
                        Intent(activity, ScFocusMemberQueryActivity::class.java)
                    intent.putExtra("villageName", item.villageName)
                    // planId comes from the row's own record, not from the fragment argument.
                    intent.putExtra("planId", item.planId)
                    startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                return if (result == null) {
                    0
                } else result!!.size
            }
        }
        recyclerView.adapter = adapter
    }


    /**
     * MAIN delivery runs getData on the main thread, where notifyDataSetChanged has to be called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }
}
