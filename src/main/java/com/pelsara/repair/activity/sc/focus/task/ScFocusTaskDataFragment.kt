/*
 * Shows, for the plan id stored in the fragment arguments, one list row per record returned by
 * ScPlanUserInfoDao.queryVillage(planId, 3), along with four totals summed across those rows.
 * onCreateView binds the views, builds the adapter, then calls getData. getData fills result and
 * statusMap, which the adapter reads when it binds each row. A MemberQueryBus event runs getData
 * again, and tapping a row opens ScFocusDataHandleQueryActivity.
 */
package com.pelsara.repair.activity.sc.focus.task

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
import com.pelsara.repair.activity.sc.focus.ScFocusDataHandleQueryActivity
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScFocusTaskDataFragment() : BaseFragment() {

    private lateinit var yajhs: TextView
    private lateinit var yhhs: TextView
    private lateinit var jlwths: TextView
    private lateinit var dfbyhs: TextView

    lateinit var scUser: ScUser

    /**
     * This is null only when arguments is null. Bundle.getInt returns 0 if the "planId" key is
     * missing.
     */
    val planId: Int? get() = arguments?.getInt("planId")

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>

    var result: ArrayList<ScPlanUserInfo> = arrayListOf()

    /**
     * The id is kept in arguments so that a fragment recreated through the no-argument constructor
     * still has it.
     */
    constructor(planId: Int) : this() {
        arguments = Bundle().apply { putInt("planId", planId) }
    }

    var _yajhs = 0
    var _yhhs = 0
    var _dfbyhs = 0
    var _jlwths = 0

    var statusMap : HashMap<String, Int> = hashMapOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_sc_task_data, container, false)
        EventBus.getDefault().register(this)
        // The !! throws a NullPointerException if queryLoginOne returns null.
        scUser = ScUserDao.getInsterce(root.context).queryLoginOne()!!
        yajhs = root.findViewById(R.id.yajhs)
        yhhs = root.findViewById(R.id.yhhs)
        jlwths = root.findViewById(R.id.jlwths)
        dfbyhs = root.findViewById(R.id.dfbyhs)
        recyclerView = root.findViewById(R.id.recyclerView)

        // This must run before getData, because getData calls adapter.notifyDataSetChanged and
        // adapter is lateinit.
        initRecyclerView()
        getData()
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun getData() {
        if (planId == null) {
            return
        }
        // The totals are reset so that repeated refreshes from the event handler do not add onto
        // earlier sums.
        _yajhs = 0
        _yhhs = 0
        _dfbyhs = 0
        _jlwths = 0
        result =
            ScPlanUserInfoDao.getInsterce(requireContext()).queryVillage(planId!!, 3)

        if (result != null && result!!.size > 0) {
            // Each item's villageName must be non-null, or the !! throws. Each of the four DAO
            // counts is queried per village and added to its total.
            for (item in result!!) {
                val yajhs = ScPlanUserInfoDao
                    .getInsterce(requireContext())
                    .queryVillageNameNum(planId!!, item.villageName!!, 3)

                // The adapter reads this per-village count back to fill the completed and
                // not-completed columns.
                statusMap[item.villageName!!] = yajhs

                _yajhs += yajhs

                val yhhs = ScPlanUserInfoDao.getInsterce(requireContext())
                    .queryDangerNum(planId!!, item.villageName!!, 3)

                _yhhs += yhhs

                val dfbyhs = ScPlanUserInfoDao.getInsterce(requireContext())
                    .queryEncounterNum(planId!!, item.villageName!!, 3)

                _dfbyhs += dfbyhs

                val jlwths = ScPlanUserInfoDao.getInsterce(requireContext())
                    .queryMatterNum(planId!!, item.villageName!!, 3)

                _jlwths += jlwths
            }
        }

        yajhs.text = _yajhs.toString()
        yhhs.text = _yhhs.toString()
        dfbyhs.text = _dfbyhs.toString()
        jlwths.text = _jlwths.toString()

        // This redraws the list after result has been replaced.
        adapter.notifyDataSetChanged()
    }


    fun initRecyclerView() {
        val act = requireActivity()
        val linearLayoutManager = LinearLayoutManager(act)
        // 默认垂直
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        val recycledViewPool = recyclerView.recycledViewPool
        // View type 0 holders are never pooled, so rows that scroll back into view inflate new
        // item views.
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool)

        // 分割线
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                requireActivity(),
                DividerItemDecoration.VERTICAL
            )
        )
        // 适配器
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val itemView =
                    LayoutInflater.from(act)
                        .inflate(R.layout.item_sc_task, parent, false)
                return ViewHolder(itemView)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = result[position]
                // The serial number is 1-based, so position 0 shows "1".
                holder.serial.text = (position + 1).toString()
                holder.village.text = item.villageName.toString()
                holder.name.text = scUser.realname.toString()
                holder.total.text = item.totalNum.toString()

                // A village that is not in statusMap counts as 0 completed.
                val yajhs = statusMap[item.villageName] ?: 0

                holder.completed.text = yajhs.toString()
                // As an example, a totalNum of 10 with 4 completed shows 6. The !! throws if
                // totalNum is null.
                holder.notCompleted.text =
                    (item.totalNum!! - yajhs).toString()

                holder.item.setOnClickListener {
                    val intent = Intent(act, ScFocusDataHandleQueryActivity::class.java)
                    intent.putExtra("villageName",item.villageName)
                    // The row's own planId is passed, not the fragment's argument.
                    intent.putExtra("planId",item.planId)
                    startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                return result?.size ?: 0
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * Delivery on the main thread lets getData update the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }

    /**
     * Looks up each row's views once, when its holder is created.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView = view.findViewById(R.id.serial)
        var village: TextView = view.findViewById(R.id.village)
        var total: TextView = view.findViewById(R.id.total)
        var completed: TextView = view.findViewById(R.id.completed)
        var notCompleted: TextView = view.findViewById(R.id.notCompleted)
        var name: TextView = view.findViewById(R.id.name)
        var item: LinearLayout = view.findViewById(R.id.item)

    }

}
