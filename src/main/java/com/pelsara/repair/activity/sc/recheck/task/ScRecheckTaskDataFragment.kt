/*
 * Shows, for one plan, a list of villages read from the local database, with a per-village count
 * and four totals summed across all villages. The plan id travels in the fragment arguments: the
 * one-argument constructor sets it and planId reads it back. onCreateView registers with EventBus,
 * loads the logged-in user, binds the views and builds the adapter, and only then calls getData,
 * since getData ends by notifying that adapter. Each MemberQueryBus event reruns getData on the
 * main thread, which recounts everything and refreshes the rows. The registration ends in
 * onDestroy.
 */
package com.pelsara.repair.activity.sc.recheck.task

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
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.activity.sc.recheck.ScRecheckDataHandleQueryActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScRecheckTaskDataFragment() : BaseFragment() {

    private lateinit var yajhs: TextView
    private lateinit var yhhs: TextView
    private lateinit var jlwths: TextView
    private lateinit var dfbyhs: TextView
    var result: ArrayList<ScPlanUserInfo> = java.util.ArrayList()
    /**
     * Null when no arguments were set, and Bundle.getInt gives 0 if the key is absent; getData
     * asserts it non-null with !!.
     */
    val planId: Int? get() = arguments?.getInt("planId")
    /**
     * Maps each village name to its count from queryVillageNameNum; the adapter reads it for the
     * completed column and treats a missing name as 0.
     */
    var statusMap = java.util.HashMap<String, Int>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    /**
     * Running totals shown in the four header views; getData zeroes them before each recount so
     * repeated calls do not accumulate.
     */
    var _yajhs = 0
    var _yhhs = 0
    var _dfbyhs = 0
    var _jlwths = 0
    lateinit var scUser: ScUser

    /**
     * Stores the id in the arguments Bundle rather than a field, so the planId getter reads it
     * from the Bundle the framework keeps with the fragment.
     */
    constructor(planId: Int) : this() {
        arguments = Bundle().apply { putInt("planId", planId) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val fragmentView = inflater.inflate(R.layout.fragment_sc_task_data, container, false)
        EventBus.getDefault().register(this)
        // Throws if no logged-in user is found; each row's name column shows this user's realname.
        scUser = ScUserDao.getInsterce(fragmentView.context).queryLoginOne()!!
        yajhs = fragmentView.findViewById<TextView>(R.id.yajhs)
        yhhs = fragmentView.findViewById<TextView>(R.id.yhhs)
        jlwths = fragmentView.findViewById<TextView>(R.id.jlwths)
        dfbyhs = fragmentView.findViewById<TextView>(R.id.dfbyhs)
        recyclerView = fragmentView.findViewById<RecyclerView>(R.id.recyclerView)

        //初始化列表
        initRecyclerView()
        //数据
        getData()

        return fragmentView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun getData() {
        _yajhs = 0
        _yhhs = 0
        _dfbyhs = 0
        _jlwths = 0
        // The list is read again on every call; the adapter reads this same property, so the
        // notify at the end shows the new rows.
        result = ScPlanUserInfoDao.getInsterce(context!!).queryVillage(planId!!, 0)
        if (result != null && result.size > 0) {
            // Each village adds its own four counts, all queried with the same plan and a third
            // argument of 0. For example, two villages with queryVillageNameNum counts 3 and 5
            // give _yajhs = 8. If a name repeats, statusMap keeps the later count while the totals
            // add both.
            for (info in result) {
                val valueInt = ScPlanUserInfoDao.getInsterce(context!!)
                    .queryVillageNameNum(planId!!, info.villageName!!, 0)
                statusMap[info.villageName!!] = valueInt
                _yajhs += valueInt
                val yhhsValueInt = ScPlanUserInfoDao.getInsterce(context!!).queryDangerNum(planId!!,info.villageName!!,0)
                _yhhs += yhhsValueInt

                val dfbyhsValueInt = ScPlanUserInfoDao.getInsterce(context!!).queryEncounterNum(planId!!,info.villageName!!,0)
                _dfbyhs += dfbyhsValueInt

                val jlwthsValueInt = ScPlanUserInfoDao.getInsterce(context!!).queryMatterNum(planId!!,info.villageName!!,0)
                _jlwths += jlwthsValueInt

            }
        }
        yajhs.text = _yajhs.toString()
        yhhs.text = _yhhs.toString()
        dfbyhs.text = _dfbyhs.toString()
        jlwths.text = _jlwths.toString()
        // Redraws every row, since rows depend on both result and statusMap.
        adapter.notifyDataSetChanged()
    }


    //初始化 Adapter
    fun initRecyclerView() {
        val context = this.activity!!
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        val pool: RecyclerView.RecycledViewPool = recyclerView.getRecycledViewPool()
        // Keeps no recycled holders for view type 0, the only type this adapter uses, so rows that
        // scroll off are dropped and new ones are inflated instead of reused.
        pool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(pool);
        recyclerView.addItemDecoration(DividerItemDecoration(context, linearLayoutManager.getOrientation()))
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val cardView: View = LayoutInflater.from(context).inflate(R.layout.item_sc_task, parent, false)
                return ViewHolder(cardView)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val info = result[position]
                holder.serial.text = (position + 1).toString()
                holder.village.text = info.villageName.toString()
                holder.name.text = scUser.realname.toString()
                holder.total.text = info.totalNum.toString() //该用户总单位数
                // Remaining is totalNum minus that count: totalNum 10 with 3 counted shows 7.
                // totalNum must be non-null or binding throws.
                val count = statusMap[info.villageName]?:0//该用户该村已检查
                holder.completed.text =""+ count
                holder.notCompleted.text =""+ (info.totalNum!! - count) //该用户剩余未检查
                // Opens the query screen for this row, passing its village name and plan id as
                // extras.
                holder.item.setOnClickListener {
                    val intent = Intent(context, ScRecheckDataHandleQueryActivity::class.java)
                    intent.putExtra("villageName",info.villageName)
                    intent.putExtra("planId",info.planId)
                    startActivity(intent)
                }

            }

            override fun getItemCount(): Int {
                if (result == null) {
                    return 0
                }
                return result.size
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * Looks up the row's seven views once when the holder is created, so binding only sets text
     * and the click listener.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var serial: TextView
        var village: TextView
        var total: TextView
        var completed: TextView
        var notCompleted: TextView
        var name: TextView
        var item: LinearLayout

        init {
            serial = itemView.findViewById<TextView>(R.id.serial)
            village = itemView.findViewById<TextView>(R.id.village)
            total = itemView.findViewById<TextView>(R.id.total)
            completed = itemView.findViewById<TextView>(R.id.completed)
            notCompleted = itemView.findViewById<TextView>(R.id.notCompleted)
            name = itemView.findViewById<TextView>(R.id.name)
            item = itemView.findViewById<LinearLayout>(R.id.item)

        }
    }

    /**
     * Runs on the main thread because getData writes to views; any MemberQueryBus post triggers a
     * full recount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }


}
