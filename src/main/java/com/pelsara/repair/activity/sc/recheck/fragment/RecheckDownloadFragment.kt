/*
 * Lists recheck plans (check type 0) for the logged-in user and shows household totals for them,
 * keeping the plans and their households in local DAOs. getData fetches plans on a background
 * thread and replaces the stored downloaded plans with those flagged IsDownload 1. Back on the UI
 * thread it sums per-plan counts from ScPlanUserInfoDao into the header views and refreshes the
 * adapter. _download asks for confirmation, then _downloadData pulls the plan's households, stores
 * them and marks finished ones before calling getData again. EventBus MemberQueryBus and
 * DownloadBus events also rerun getData; registration in onCreateView is paired with
 * unregistration in onDestroy.
 */
package com.pelsara.repair.activity.sc.recheck.fragment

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
import com.pelsara.repair.bus.DownloadBus
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.db.dao.ScPlanDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlan
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecheckDownloadFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    private lateinit var scUser: ScUser
    private lateinit var count: TextView
    private lateinit var nullView: LinearLayout
    private lateinit var checkedNum: TextView
    private lateinit var noCheckedNum: TextView
    private lateinit var notEncounteredNum: TextView
    private lateinit var ratio: TextView
    /**
     * Reassigned to a new list on the UI thread at the end of each getData, rather than being
     * cleared and refilled.
     */
    var result: ArrayList<ScPlan> = ArrayList()
    /**
     * Maps planId to the queryDownload count. Entries are only written, never removed, so keys
     * from earlier loads remain.
     */
    var downloadNum: HashMap<Int, Int> = HashMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_sc_cycle_download, container, false)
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

    fun getData() {
        // The non-null assertion throws if no logged-in ScUser is stored.
        scUser = ScUserDao.getInsterce(requireActivity()).queryLoginOne()!!
        nullView.visibility = View.GONE
        dialog?.showLoading()
        // The activity is captured before the thread starts so the background code does not call
        // requireActivity, which throws once the fragment is detached.
        val ctx = requireActivity()
        Thread {
            val planJson =
                SecurityCheckService.getPlan(ctx, scUser.realname!!, 0, 0)
            var plans: JsonArray? = null
            val newResult = ArrayList<ScPlan>()
            if (planJson != null && planJson.isNotEmpty()) {
                plans = JsonParser().parse(planJson).asJsonArray
            }
            // Elvis binds tighter than >, so a null or empty array gives 0. In that case
            // delDownload is skipped and the stored plans stay untouched.
            if (plans?.size() ?: 0 > 0) {
                ScPlanDao.getInsterce(ctx).delDownload(0)
                plans?.forEach {
                    // Only entries with IsDownload 1 are stored and shown. For example, three
                    // plans flagged 1, 0, 1 yield two rows, while all earlier type-0 downloads
                    // were already deleted above.
                    if (it.asJsonObject["IsDownload"].asInt == 1) {
                        val plan = ScPlan().apply {
                            // A fresh local id is generated on every refresh, so only planId links
                            // a plan to its ScPlanUserInfo rows.
                            id = StringUtil.uuid()
                            checkType = 0
                            planId = it.asJsonObject["PlanID"].asInt
                            planName = it.asJsonObject["PlanName"].asString
                            checkerName =
                                it.asJsonObject["CheckerName"].asString
                            planDate = it.asJsonObject["PlanDate"].asString
                            createDate =
                                it.asJsonObject["CreateDate"].asString
                            createMan =
                                it.asJsonObject["CreateMan"].asString
                            isDownload = it.asJsonObject["IsDownload"].asInt
                            corpId = it.asJsonObject["CorpID"].asInt
                            isTemporaryPlan =
                                it.asJsonObject["IsTemporaryPlan"].asInt
                            yplanId = it.asJsonObject["YPlanID"].asInt
                            cycleId = it.asJsonObject["CycleID"].asInt
                            huShu = it.asJsonObject["HuShu"].asInt
                        }
                        ScPlanDao.getInsterce(ctx).add(plan, 0)
                        newResult.add(plan)
                    }
                }
            }
            // If the fragment has lost its activity, the UI update and hideLoading are skipped,
            // although the database writes above have already happened.
            activity?.runOnUiThread {
                dialog?.hideLoading()
                result = newResult
                if (result.size > 0) {
                    var downloadNumAdd = 0
                    var checkedNumAdd = 0
                    var noCheckNumAdd = 0
                    var notEncounteredNumAdd = 0
                    for (item in result) {
                        // These DAO queries run on the main thread, four per plan.
                        val downloadNumItem = ScPlanUserInfoDao.getInsterce(requireContext()).queryDownload(item.planId!!, 0)
                        downloadNum[item.planId!!] = downloadNumItem
                        // The total comes from the server's HuShu field, not from the stored
                        // households.
                        downloadNumAdd += item.huShu!!
                        checkedNumAdd += ScPlanUserInfoDao.getInsterce(requireContext()).queryChecked(item.planId!!, 0)
                        noCheckNumAdd += ScPlanUserInfoDao.getInsterce(requireContext()).queryNoChecked(item.planId!!, 0)
                        notEncounteredNumAdd += ScPlanUserInfoDao.getInsterce(requireContext()).queryEncounterNum(item.planId!!, 0)
                    }
                    count.text = downloadNumAdd.toString()
                    checkedNum.text = checkedNumAdd.toString()
                    noCheckedNum.text = noCheckNumAdd.toString()
                    notEncounteredNum.text = notEncounteredNumAdd.toString()
                    // Share of checked households among checked and unchecked, in percent
                    ratio.text = (checkedNumAdd / (checkedNumAdd + noCheckNumAdd.toDouble()) * 100).toInt().toString()
                }
                // On an empty result the header totals keep their previous text and the adapter is
                // not notified.
                if (result.size <= 0) {
                    nullView.visibility = View.VISIBLE
                } else {
                    adapter.notifyDataSetChanged()
                }
            }
        }.start()
    }

    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        val pool: RecyclerView.RecycledViewPool = recyclerView.recycledViewPool
        // A limit of 0 for view type 0 keeps no scrapped holders in the pool, so rows are not
        // reused from the pool.
        pool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(pool)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                requireActivity(),
                DividerItemDecoration.VERTICAL
            )
        )
        // The adapter receives the fragment itself.
        adapter = RecheckDownloadFragmentInitRecyclerViewClosure(requireActivity(), this)
        recyclerView.adapter = adapter
    }

    /**
     * Looks up a row's views once, when the holder is created.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView = view.findViewById(R.id.serial)
        var time: TextView = view.findViewById(R.id.time)
        var name: TextView = view.findViewById(R.id.name)
        var planNum: TextView = view.findViewById(R.id.planNum)
        var downloadNum: TextView = view.findViewById(R.id.downloadNum)
        var item: LinearLayout = view.findViewById(R.id.item)
        var downloading: Button = view.findViewById(R.id.downloading)
    }

    /**
     * Only the positive button starts the download; the neutral button just dismisses the dialog.
     */
    fun _download(planId: Int) {
        val loginView = LayoutInflater.from(context).inflate(R.layout.login_dialog, null)
        val text = loginView.findViewById<TextView>(R.id.message)
        text.text = "确认下载此数据？"
        AlertDialog.Builder(context)
            .setView(loginView)
            .setTitle("系统提示")
            .setPositiveButton(
                "确认"
            ) { dialog, which ->
                _downloadData(planId)
            }.setNeutralButton(
                "取消",
                null
            ).create().show()
    }

    fun _downloadData(planId: Int) {
        dialog?.showLoading()
        val ctx = requireActivity()
        // The three service calls run in sequence off the main thread. updatePlanState is called
        // whether or not any households come back.
        Thread {
            val ben = SecurityCheckService.getPlanUser(
                ctx,
                planId,
                0
            )
            SecurityCheckService.updatePlanState(ctx, planId, 0)
            val state = SecurityCheckService.getFinishSafeCheck(
                ctx, planId, 0
            )
            // A null or empty household list skips both the inserts and the state marking, but the
            // list is still refreshed afterwards.
            if (ben != null && ben.size > 0) {
                for (p in ben) {
                    // A household is inserted only when query finds no stored row for its userID
                    // under check type 0. delByNoStatus runs first for that userID, so users who
                    // are already present are not duplicated.
                    if (ScPlanUserInfoDao.getInsterce(ctx).query(p.userID!!, 0, null) <= 0) {
                        ScPlanUserInfoDao.getInsterce(ctx).delByNoStatus(p.userID!!, 0, null)
                        val scPlanUserInfo = ScPlanUserInfo()
                        scPlanUserInfo.id = StringUtil.uuid()
                        scPlanUserInfo.checkType = 0
                        scPlanUserInfo.userId = p.userID
                        scPlanUserInfo.userName = p.userName
                        scPlanUserInfo.address = p.address
                        scPlanUserInfo.ajaddress = p.address
                        scPlanUserInfo.accountBalance =
                            p.accountBalance
                        scPlanUserInfo.mobilePhone = p.mobilePhone
                        // Numeric fields are stored as strings and only when present; otherwise
                        // the entity keeps its default.
                        if (p.totalBuyGas != null) {
                            scPlanUserInfo.totalBuyGas =
                                p.totalBuyGas.toString()
                        }
                        scPlanUserInfo.lastChangeMeterDate =
                            p.lastChangeMeterDate
                        scPlanUserInfo.meterNumber =
                            p.meterNumber
                        scPlanUserInfo.meterType = p.meterType
                        scPlanUserInfo.songQiDate = p.songQiDate
                        if (p.lastChargePointer != null) {
                            scPlanUserInfo.lastChargePointer =
                                p.lastChargePointer.toString()
                        }
                        scPlanUserInfo.villageName = p.villageName
                        scPlanUserInfo.factoryName = p.factoryName
                        // The remaining fields are copied as-is from the service record, including
                        // planId taken from the record rather than from the requested planId.
                        scPlanUserInfo.rownumber = p.rownumber
                        scPlanUserInfo.lastChargeDate = p.lastChargeDate
                        scPlanUserInfo.villageId = p.villageID
                        scPlanUserInfo.planId = p.planID
                        scPlanUserInfo.lastSafeDate = p.lastSafeDate
                        scPlanUserInfo.biaoxiang = p.biaoxiang
                        scPlanUserInfo.biaomodel = p.biaomodel
                        scPlanUserInfo.waterType = p.waterType
                        scPlanUserInfo.otherDanger = p.otherDanger
                        // New rows start with status 0 and dataUpdate 0.
                        scPlanUserInfo.status = 0
                        scPlanUserInfo.dataUpdate = 0
                        ScPlanUserInfoDao.getInsterce(ctx).add(scPlanUserInfo, 0)
                    }
                }
                // Each entry returned by getFinishSafeCheck has its state updated through
                // editState for this plan.
                for (s in state) {
                    ScPlanUserInfoDao.getInsterce(ctx)
                        .editState(s.gasUserID!!, planId, 0)
                }
            }
            activity?.runOnUiThread {
                dialog?.hideLoading()
                // Reloading recomputes the totals and downloadNum, so the newly stored households
                // show up in the counts.
                getData()
            }
        }.start()
    }

    /**
     * Delivered on the main thread because getData touches views and shows the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }

    /**
     * A download event elsewhere triggers the same full reload as a member query event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(event: DownloadBus) {
        getData()
    }
}
