/*
 * Lists the safety-check plans of check type 3 for one cycle and lets the user download each
 * plan's households into the local database. getData fetches the plan list from
 * SecurityCheckService on a worker thread and replaces the stored type-3 plans with it. Back on
 * the UI thread, it builds the summary counters from ScPlanUserInfoDao and refreshes the adapter.
 * _download asks for confirmation and then calls _downloadData, which stores the plan's households
 * and their finished checks before calling getData again. A MemberQueryBus event posted on the
 * EventBus also triggers getData.
 */
package com.pelsara.repair.activity.sc.focus.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.pelsara.repair.R
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.db.dao.ScPlanDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlan
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService
import com.pelsara.repair.service.vo.ScPlanUserInfoVo
import com.orhanobut.logger.Logger
import java.util.ArrayList
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FocusDownloadFragment() : BaseFragment() {
    /**
     * Puts the cycle id in the arguments Bundle rather than a field, so it is still there when the
     * framework recreates the fragment through the no-argument constructor.
     */
    constructor(cycleId: Int) : this() {
        arguments = Bundle().apply { putInt("cycleId", cycleId) }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var nullView: LinearLayout
    private lateinit var count: TextView//安检户数
    private lateinit var checkedNum: TextView//已安检
    private lateinit var noCheckedNum: TextView//未安检
    private lateinit var notEncounteredNum:TextView//未遇户数
    private lateinit var ratio: TextView
    /**
     * Assigned in initRecyclerView, which must run before getData reaches notifyDataSetChanged.
     */
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    private lateinit var scUser: ScUser
    /**
     * Replaced wholesale by each getData run with the plans just stored, and read as the list the
     * screen shows.
     */
    var result:ArrayList<ScPlan> = ArrayList()
    /**
     * Null when no arguments were set, which makes the cycleId!! in getData throw; the key is only
     * written by the secondary constructor.
     */
    private val cycleId: Int? get() = arguments?.getInt("cycleId")
    /**
     * Maps planId to the queryDownload count for that plan, filled in getData; entries for plans
     * that drop out of the list are never removed.
     */
    var downloadNum:HashMap<Int,Int> = HashMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_sc_cycle_download, container, false)
        // Registration here is paired with the unregister in onDestroy, so events can arrive while
        // the fragment still exists even after its view is gone.
        EventBus.getDefault().register(this)
        recyclerView = view.findViewById(R.id.recyclerView)
        nullView = view.findViewById(R.id.nullView)

        count = view.findViewById(R.id.count)
        checkedNum = view.findViewById(R.id.checkedNum)
        noCheckedNum = view.findViewById(R.id.noCheckedNum)
        notEncounteredNum = view.findViewById(R.id.notEncounteredNum)
        ratio = view.findViewById(R.id.ratio)
        initRecyclerView()

        getData()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun getData(){
        // Requires a logged-in ScUser row; with none, the !! throws before any loading is shown.
        scUser = ScUserDao.getInsterce(requireActivity()).queryLoginOne()!!

        nullView.visibility = View.GONE
        getDialog()?.showLoading()
        val act = requireActivity()
        // Network and database work run off the main thread, and all view updates go back through
        // runOnUiThread.
        Thread {

            var repair: String? = SecurityCheckService.getPlan(
                act,
                scUser.realname!!,
                cycleId!!,
                3
            )
            val list = ArrayList<ScPlan>()
            var json: JsonArray? = null
            // A null or empty response leaves json null, so nothing is deleted and list stays
            // empty.
            if (repair != null && repair.isNotEmpty()) {
                json = JsonParser().parse(repair).asJsonArray
            }

            // Stored type-3 downloads are deleted only when the server returned at least one plan,
            // so an empty reply keeps the old rows but still shows the empty view.
            if (json != null && json.size() > 0) {
                ScPlanDao.getInsterce(act).delDownload(3)
                for (i in json) {
                    var plan = i.asJsonObject
                    // Only plans flagged IsDownload == 1 are stored and listed; the others are
                    // skipped entirely.
                    if (plan.get("IsDownload").asInt == 1) {
                        var data = ScPlan()
                        // Every refresh gives a plan a fresh uuid, so local ids are not stable
                        // across getData calls.
                        data.id = StringUtil.uuid()
                        data.checkType = 3
                        data.planId = plan.get("PlanID").asInt
                        data.planName = plan.get("PlanName").asString
                        data.checkerName = plan.get("CheckerName").asString
                        data.villageName = plan.get("VillageName").asString
                        data.planDate = plan.get("PlanDate").asString
                        data.createDate = plan.get("CreateDate").asString
                        data.createMan = plan.get("CreateMan").asString
                        data.isDownload = plan.get("IsDownload").asInt
                        data.corpId = plan.get("CorpID").asInt
                        data.isTemporaryPlan = plan.get("IsTemporaryPlan").asInt
                        data.yplanId = plan.get("YPlanID").asInt
                        data.cycleId = plan.get("CycleID").asInt
                        data.huShu = plan.get("HuShu").asInt

                        ScPlanDao.getInsterce(act)
                            .add(data, 3)

                        list.add(data)

                        Logger.i("开始----" + DateUtil.getDateTime())


                        Logger.i("结束----" + DateUtil.getDateTime())

                    }

                }


            }

            // activity may be null if the fragment detached while the thread ran, in which case
            // the UI update is silently dropped.
            activity?.runOnUiThread {
                getDialog()?.hideLoading()
                result = list
                // Stops before touching views or requireContext once the fragment is no longer
                // added.
                if (!isAdded) return@runOnUiThread

                var countNum = 0//安检户数
                var checkedNumTemp = 0//已安检
                var noCheckedNumTemp = 0//未安检
                var encounterNum = 0//未遇户数

                // Totals are summed across all listed plans, with four DAO queries per plan on the
                // UI thread.
                if (result.size > 0) {

                    for (i in result) {

                        val downloadNumTemp = ScPlanUserInfoDao.getInsterce(requireContext())
                            .queryDownload(i.planId!!, 3)
                        downloadNum.put(i.planId!!, downloadNumTemp)

                        countNum += i.huShu!!

                        checkedNumTemp += ScPlanUserInfoDao.getInsterce(requireContext())
                            .queryChecked(i.planId!!, 3)

                        noCheckedNumTemp += ScPlanUserInfoDao.getInsterce(requireContext())
                            .queryNoChecked(i.planId!!, 3)

                        encounterNum += ScPlanUserInfoDao.getInsterce(requireContext())
                            .queryEncounterNum(i.planId!!, 3)

                    }

                    count.text = countNum.toString()
                    checkedNum.text = checkedNumTemp.toString()
                    noCheckedNum.text = noCheckedNumTemp.toString()
                    notEncounteredNum.text = encounterNum.toString()

                    // Percentage of checked households among checked plus unchecked, truncated; 3
                    // checked and 1 unchecked gives 3 / 4 * 100 = 75. When both are 0 the division
                    // yields NaN, which toInt turns into 0.
                    ratio.text =
                        (checkedNumTemp.toDouble() / (checkedNumTemp + noCheckedNumTemp).toDouble() * 100).toInt()
                            .toString()
                }

                // The counters keep their previous text when the list is empty; only the empty
                // view appears.
                if (result.size <= 0) {
                    adapter.notifyDataSetChanged()
                    nullView.visibility = View.VISIBLE
                } else {
                    adapter.notifyDataSetChanged()

                }

            }

        }.start()
    }

    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this.requireActivity())
        // 设置线性布局
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        // 关闭条目缓存
        val recycledViewPool = recyclerView.recycledViewPool;
        // A limit of 0 for view type 0 means recycled holders of that type are discarded rather
        // than pooled.
        recycledViewPool.setMaxRecycledViews(0, 0);
        recyclerView.setRecycledViewPool(recycledViewPool)

        // 设置分隔线
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this.requireActivity(),
                DividerItemDecoration.VERTICAL
            )
        )

        // 设置Adapter
        adapter = FocusDownloadFragmentInitRecyclerViewClosure(this.requireActivity(), this)
        recyclerView.adapter = adapter
    }

    /**
     * Shows a confirm dialog; only the positive button starts _downloadData with the same planId
     * and villageName.
     */
    fun _download(planId: Int, villageName: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.login_dialog, null)
        val message = view.findViewById<TextView>(R.id.message)

        message.text = "确认下载此数据？"

        AlertDialog.Builder(context)
            .setView(view)
            .setTitle("系统提示")
            .setPositiveButton(
                "确认"
            ) { _, _ ->
               _downloadData(planId,villageName)

            }
            .setNeutralButton("取消", null)
            .create()
            .show()

    }

    /**
     * Makes three service calls in order: fetch the plan's households, update the plan's state on
     * the server, then fetch its finished checks. It then writes them locally and reloads the
     * list.
     */
    fun _downloadData(planId: Int, villageName: String){

        getDialog()?.showLoading()
        val act = requireActivity()
        Thread {

            val userInfo: Array<ScPlanUserInfoVo>? =
                SecurityCheckService.getPlanUser(act, planId, 3)


            SecurityCheckService.updatePlanState(
                act,
                planId,
                3
            )

            val finishSafeCheck =
                SecurityCheckService.getFinishSafeCheck(
                    act, planId,
                    3
                )

            //下载基础信息
            if (userInfo != null && userInfo.size > 0) {

                for (item in userInfo) {

                    // Substring test: a household is kept only if its village name occurs within
                    // the plan's villageName, so "East" matches a plan named "East Court".
                    // item.villageName must not be null.
                    if (villageName.indexOf(item.villageName!!) >= 0) {

                        val query = ScPlanUserInfoDao.getInsterce(act)
                            .query(item.userID!!, 3,item.villageName)

                        // A count of 0 means no matching row exists. Rows for this user in this
                        // village are then cleared by delByNoStatus before a fresh one is
                        // inserted, so an existing household is never duplicated.
                        if (query <= 0) {//不存在

                            ScPlanUserInfoDao.getInsterce(act).delByNoStatus(
                                item.userID!!,
                                3,
                                item.villageName
                            )

                            val scUserInfo = ScPlanUserInfo()
                            scUserInfo.id = StringUtil.uuid()
                            scUserInfo.checkType = 3
                            scUserInfo.userId = item.userID
                            scUserInfo.userName = item.userName
                            scUserInfo.address = item.address
                            // ajaddress starts as a copy of the server address.
                            scUserInfo.ajaddress = item.address
                            scUserInfo.accountBalance = item.accountBalance
                            scUserInfo.mobilePhone = item.mobilePhone
                            if (item.totalBuyGas != null) {

                                scUserInfo.totalBuyGas = item.totalBuyGas.toString()
                            }

                            scUserInfo.lastChangeMeterDate = item.lastChangeMeterDate
                            scUserInfo.meterNumber = item.meterNumber
                            scUserInfo.meterType = item.meterType
                            scUserInfo.songQiDate = item.songQiDate

                            if (item.lastChargePointer != null) {

                                scUserInfo.lastChargePointer = item.lastChargePointer.toString()
                            }
                            scUserInfo.villageName = item.villageName
                            scUserInfo.factoryName = item.factoryName
                            scUserInfo.rownumber = item.rownumber
                            scUserInfo.lastChargeDate = item.lastChargeDate
                            scUserInfo.villageId = item.villageID
                            scUserInfo.planId = item.planID
                            scUserInfo.lastSafeDate = item.lastSafeDate

                            scUserInfo.biaoxiang = item.biaoxiang
                            scUserInfo.biaomodel = item.biaomodel
                            scUserInfo.waterType = item.waterType

                            scUserInfo.otherDanger = item.otherDanger

                            // A new household starts with status 0 and dataUpdate 0.
                            scUserInfo.status = 0
                            scUserInfo.dataUpdate = 0

                            ScPlanUserInfoDao.getInsterce(act).add(
                                scUserInfo,
                                3
                            )
                        }

                    }

                }

                //更新安检状态
                for (i in finishSafeCheck!!) {

                    // Marks each household reported as finished, matched by gas user id and plan.
                    // This runs only when the household list was non-empty, and finishSafeCheck
                    // must then be non-null.
                    ScPlanUserInfoDao.getInsterce(act)
                        .editState(i.gasUserID!!, planId, 3)

                }

            }
            // getData recomputes the counters and downloadNum, so the new households show up in
            // the totals.
            activity?.runOnUiThread {

                getDialog()?.hideLoading()

                getData()
            }
        }.start()
    }

    /**
     * Holds the views of one plan row, looked up once per inflated row.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView = view.findViewById(R.id.serial)
        var time: TextView = view.findViewById(R.id.time)
        var village: TextView = view.findViewById(R.id.village)
        var name: TextView = view.findViewById(R.id.name)
        var planNum: TextView = view.findViewById(R.id.planNum)
        var downloadNum: TextView = view.findViewById(R.id.downloadNum)
        var item: LinearLayout = view.findViewById(R.id.item)
        var downloading: Button = view.findViewById(R.id.downloading)

    }

    /**
     * Delivered on the main thread, so getData can touch views and show the loading dialog
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }
}
