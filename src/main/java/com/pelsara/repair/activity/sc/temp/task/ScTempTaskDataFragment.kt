/*
 * Shows summary counts and a per-village list for one plan. onCreateView loads the logged-in user,
 * sets up the list, then calls getData. getData asks the DAO for the plan's villages and, for each
 * village, four counts that it adds into the totals. The list adapter reads the same result list
 * and statusMap fields. A MemberQueryBus event on the main thread runs getData again to refresh
 * both the totals and the rows.
 */
package com.pelsara.repair.activity.sc.temp.task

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
import com.pelsara.repair.activity.sc.temp.ScTempDataHandleQueryActivity
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScTempTaskDataFragment : BaseFragment {

    /**
     * Filled from the login record in onCreateView; its realname appears on every row.
     */
    lateinit var scUser: ScUser
    private lateinit var yajhs: TextView
    private lateinit var yhhs: TextView
    private lateinit var jlwths: TextView
    private lateinit var dfbyhs: TextView
    /**
     * Read from the arguments each time it is used, so it is null when the fragment was made
     * without a bundle.
     */
    val planId: Int? get() = arguments?.getInt("planId")
    /**
     * These four counters are reset to zero and summed again on each getData call, then written to
     * the TextView of the same name.
     */
    var _yajhs: Int = 0
    var _yhhs: Int = 0
    var _jlwths: Int = 0
    var _dfbyhs: Int = 0
    /**
     * The adapter indexes this list by position, so rows follow whatever list getData last
     * assigned.
     */
    var result: ArrayList<ScPlanUserInfo> = arrayListOf()
    /**
     * Maps a village name to its queryVillageNameNum count; the adapter shows it as completed and
     * uses 0 when the name is absent.
     */
    var statusMap: HashMap<String, Int> = hashMapOf()

    /**
     * 构造方法
     */
    constructor() : super()
    /**
     * Storing planId in the arguments bundle lets the no-argument constructor rebuild the fragment
     * and still read planId.
     */
    constructor(planId: Int) : this() {
        arguments = Bundle().apply { putInt("planId", planId) }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_sc_task_data, container, false)
        // Registration lets onMemberQueryBus refresh the data; onDestroy removes it.
        EventBus.getDefault().register(this)
        scUser = ScUserDao.getInsterce(view.context).queryLoginOne()!!
        yajhs = view.findViewById(R.id.yajhs)
        yhhs = view.findViewById(R.id.yhhs)
        jlwths = view.findViewById(R.id.jlwths)
        dfbyhs = view.findViewById(R.id.dfbyhs)
        recyclerView = view.findViewById(R.id.recyclerView)
        // initRecyclerView must come before getData, because getData calls notifyDataSetChanged on
        // the lateinit adapter.
        initRecyclerView()
        getData()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * For two villages whose queryVillageNameNum counts are 3 and 5, _yajhs ends at 8 and
     * statusMap holds 3 and 5; the other three totals are built the same way from their own DAO
     * counts.
     */
    fun getData() {
        _yajhs = 0
        _yhhs = 0
        _jlwths = 0
        _dfbyhs = 0
        // The same planId and the flag 1 are passed to every DAO query in this loop.
        result = ScPlanUserInfoDao.getInsterce(context!!).queryVillage(planId!!, 1)
        if (result != null && result.size != 0) {
            for (info1 in result) {
                val queryVillageNameNum = ScPlanUserInfoDao.getInsterce(context!!).queryVillageNameNum(planId!!, info1.villageName!!, 1)
                statusMap[info1.villageName!!] = queryVillageNameNum
                _yajhs += queryVillageNameNum

                val queryDangerNum = ScPlanUserInfoDao.getInsterce(context!!).queryDangerNum(planId!!, info1.villageName!!, 1)
                _yhhs += queryDangerNum

                val queryEncounterNum = ScPlanUserInfoDao.getInsterce(context!!).queryEncounterNum(planId!!, info1.villageName!!, 1)
                _dfbyhs += queryEncounterNum

                val queryMatterNum = ScPlanUserInfoDao.getInsterce(context!!).queryMatterNum(planId!!,info1.villageName!!, 1)
                _jlwths += queryMatterNum

            }
        }
        yajhs.text = _yajhs.toString()
        yhhs.text = _yhhs.toString()
        dfbyhs.text = _dfbyhs.toString()
        jlwths.text = _jlwths.toString()
        // Redraws the rows from the new result list and statusMap.
        adapter.notifyDataSetChanged()
    }

    /**
     * 列表数据加载
     */
    fun initRecyclerView() {
        val finalActivity = activity!!
        val linearLayoutManager = LinearLayoutManager(finalActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        //不缓存 viewType 为 0 的条目
        val recycledViewPool = recyclerView.recycledViewPool
        // The adapter never overrides getItemViewType, so every row is type 0 and none are pooled;
        // each row that scrolls in is inflated again.
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool)
        recyclerView.addItemDecoration(DividerItemDecoration(finalActivity, DividerItemDecoration.VERTICAL))
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val inflate = LayoutInflater.from(finalActivity).inflate(R.layout.item_sc_task, parent, false)
                val viewHolder = ViewHolder(inflate)
                return viewHolder
            }

            // The not-completed value is totalNum minus the statusMap count; for example, totalNum
            // 10 and count 4 show 6. A null totalNum throws here.
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val info = result[position]
                holder.serial.text = (position+1).toString()
                holder.village.text = info.villageName.toString()
                holder.name.text = scUser.realname.toString()
                holder.total.text = info.totalNum.toString()
                val integer = statusMap[info.villageName] ?: 0
                holder.completed.text = integer.toString()
                holder.notCompleted.text = (info.totalNum!! - integer).toString()
                // Passes this row's villageName and planId to ScTempDataHandleQueryActivity.
                holder.item.setOnClickListener {
                    val intent = Intent(finalActivity, ScTempDataHandleQueryActivity::class.java)
                    intent.putExtra("villageName", info.villageName)
                    intent.putExtra("planId", info.planId as Serializable?)
                    startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                return if (result == null) 0; else result!!.size
            }

        }
        recyclerView.adapter = adapter
    }

    /**
     * Looks up the item_sc_task views once per holder.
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

    //接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        // Runs on the main thread because getData writes TextViews and calls the adapter.
        getData()
    }


}
