/*
 * Lists the villages of one plan, each row showing a total, a completed count and a not-completed
 * count, and opens ScRecheckMemberQueryActivity for a tapped village. onCreateView registers with
 * EventBus, loads the logged-in user, builds the adapter and only then calls getData. This order
 * matters because getData calls notifyDataSetChanged on the lateinit adapter. getData replaces
 * result and fills statusMap, and onBindViewHolder reads both of them. A MemberQueryBus event runs
 * getData again.
 */
package com.pelsara.repair.activity.sc.recheck.task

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
import com.pelsara.repair.activity.sc.recheck.ScRecheckMemberQueryActivity
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScRecheckTaskVillageFragment : BaseFragment {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    /**
     * One ScPlanUserInfo per village, reassigned on each getData call; the adapter reads this
     * field at bind time, so it sees the new list.
     */
    lateinit var result: ArrayList<ScPlanUserInfo>
    lateinit var scUser: ScUser
    /**
     * Maps a village name to the count from queryVillageNameNum, which is shown as the completed
     * count. Entries are overwritten on reload and never removed.
     */
    lateinit var statusMap: HashMap<String, Int>
    /**
     * Null when the fragment was built with the no-argument constructor; getData then throws at
     * planId!!.
     */
    private val planId: Int? get() = arguments?.getInt("planId")

    constructor() {
        result = ArrayList()
        statusMap = HashMap()
    }

    /**
     * Keeps planId in the arguments Bundle, which Android restores when it recreates the fragment.
     */
    constructor(planId: Int) {
        result = ArrayList()
        statusMap = HashMap()
        arguments = Bundle().apply { putInt("planId", planId) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_sc_task_village, container, false)
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        //获取登录人
        scUser = ScUserDao.getInsterce(view.context).queryLoginOne()!!
        recyclerView = view.findViewById(R.id.recyclerView)
        // 初始化RecyclerView
        initRecyclerView()
        // 获取数据
        getData()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun getData() {
        // 查询数据库
        result = ScPlanUserInfoDao.getInsterce(context!!).queryVillage(planId!!,  0)
        // 统计
        if (result != null && result.size > 0) {
            for (t in result) {
                // Runs one count query per village. If two rows share a villageName, the later
                // count overwrites the earlier one.
                val status = ScPlanUserInfoDao.getInsterce(context!!).queryVillageNameNum(planId!!, t.villageName!!,  0)
                statusMap[t.villageName!!] = status
            }
        }
        adapter.notifyDataSetChanged()
    }

    // 初始化RecyclerView
    fun initRecyclerView() {

        val activity = activity!!

        // LinearLayoutManager是线性布局的意思
        val layoutManager = LinearLayoutManager(activity)
        // 设置布局的方向,默认为 VERTICAL（纵向）
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        val recycledViewPool = recyclerView.recycledViewPool
        // 不缓存类型0的ViewHolder
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool)

        // 设置分割线
        recyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))

        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view: View = LayoutInflater.from(activity).inflate(R.layout.item_sc_task, parent, false)
                return ViewHolder(view)
            }

            @SuppressLint("SetTextI18n")
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {

                val t = result[position]

                holder.serial.text = (position + 1).toString()
                // Every row shows the same logged-in user's realname.
                holder.village.text = t.villageName.toString()
                holder.name.text = scUser.realname.toString()
                holder.total.text = t.totalNum.toString()

                // A village missing from statusMap counts as 0. For example, totalNum 12 with a
                // map value of 5 shows 5 completed and 7 not completed.
                val num = statusMap[t.villageName] ?: 0
                holder.completed.text = num.toString()
                // Throws when totalNum is null.
                holder.notCompleted.text = (t.totalNum!! - num).toString()

                holder.item.setOnClickListener {
                    val intent = Intent(activity, ScRecheckMemberQueryActivity::class.java)
                    intent.putExtra("villageName", t.villageName)
                    // Uses the row's own planId, not the fragment argument.
                    intent.putExtra("planId", t.planId)
                    startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                return if (result == null) 0 else result.size
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * 自定义ViewHolder,实现复用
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

    /**
     * MAIN mode keeps the database reload and notifyDataSetChanged on the UI thread, whichever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }
}
