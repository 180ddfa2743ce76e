/*
 * Shows the plans of one cycle for check type 2 and lets the user copy each plan's customer
 * records into the local database. getData fetches the plan list on a worker thread and replaces
 * the locally stored type-2 plans with those the server marks downloadable. Back on the UI thread
 * it totals per-plan counts from ScPlanUserInfoDao into the summary views and refreshes the list.
 * _download asks for confirmation, then _downloadData fetches and stores the plan's users and
 * calls getData again. Either subscribed EventBus event also reruns getData, so the views must be
 * bound and initRecyclerView run before any of these calls.
 */
package com.pelsara.repair.activity.sc.cycle.fragment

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
import com.pelsara.repair.core.util.LogUtils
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

class CycleDownloadFragment() : BaseFragment() {
    /**
     * Keeps the cycle id in the arguments bundle rather than a field, so it is still there when
     * the framework recreates the fragment through the no-argument constructor.
     */
    constructor(cycleId: Int) : this() {
        arguments = Bundle().apply { putInt("cycleId", cycleId) }
    }

    private lateinit var nullView: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var scUser: ScUser
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>

    /**
     * Plans shown by the list; getData swaps in a new list on the UI thread instead of changing
     * this one in place.
     */
    var result = ArrayList<ScPlan>()
    /**
     * Read from the arguments on each access; it is null when no arguments were set, and getData
     * needs a value.
     */
    private val cycleId: Int? get() = arguments?.getInt("cycleId")
    /**
     * Maps a plan id to the downloaded-user count that getData reads for that plan; it is public
     * so code holding this fragment can read it.
     */
    var downloadNum = HashMap<Int, Int>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_sc_cycle_download, container, false)
        // Registered here and removed in onDestroy; both subscribers receive events on the main
        // thread and call getData.
        EventBus.getDefault().register(this)
        recyclerView = view.findViewById(R.id.recyclerView)
        nullView = view.findViewById(R.id.nullView)
        // The summary views declared further down are bound here, before getData runs, because its
        // UI-thread block writes to them.
        count = view.findViewById(R.id.count)
        checkedNum = view.findViewById(R.id.checkedNum)
        noCheckedNum = view.findViewById(R.id.noCheckedNum)
        notEncounteredNum = view.findViewById(R.id.notEncounteredNum)
        ratio = view.findViewById(R.id.ratio)
        // The adapter must exist before getData, which calls notifyDataSetChanged on it.
        initRecyclerView()
        getData()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun getData() {
        // Requires a logged-in user, whose realname is sent with the plan request.
        scUser = ScUserDao.getInsterce(requireActivity()).queryLoginOne()!!
        nullView.visibility = View.GONE
        // getDialog comes from BaseFragment; the ?. call skips the loading indicator when it
        // returns null.
        getDialog()?.showLoading()
        val list = ArrayList<ScPlan>()
        val ctx = requireActivity()
        // Network and database work runs off the main thread; only the runOnUiThread block touches
        // views.
        Thread {
            var planjson = SecurityCheckService.getPlan(ctx, scUser.realname!!, cycleId!!, 2)
            var plans: JsonArray? = null
            // A null or empty response leaves plans null, so the stored type-2 plans are kept and
            // list stays empty.
            if (planjson != null && planjson.length > 0) {
                plans = JsonParser().parse(planjson).asJsonArray
            }
            if (plans != null && plans.size() > 0) {
                // Local type-2 download records are cleared only when the server returned at least
                // one plan, and they are refilled below.
                ScPlanDao.getInsterce(ctx).delDownload(2)
                for (i in 0 until plans.size()) {
                    var State = plans.get(i).asJsonObject
                    // Only plans with IsDownload equal to 1 are stored and listed. Each stored
                    // plan gets a new random id, while planId keeps the server's id.
                    if (State.get("IsDownload").asInt == 1) {
                        val item = ScPlan()
                        item.id = StringUtil.uuid()
                        item.checkType = 2
                        item.planId = State.get("PlanID").asInt
                        item.planName = State.get("PlanName").asString
                        item.checkerName = State.get("CheckerName").asString
                        item.villageName = State.get("VillageName").asString
                        item.planDate = State.get("PlanDate").asString
                        item.createDate = State.get("CreateDate").asString
                        item.createMan = State.get("CreateMan").asString
                        item.download = State.get("IsDownload").asInt
                        item.corpId = State.get("CorpID").asInt
                        item.temporaryPlan = State.get("IsTemporaryPlan").asInt
                        item.yplanId = State.get("YPlanID").asInt
                        item.cycleId = State.get("CycleID").asInt
                        item.huShu = State.get("HuShu").asInt
                        ScPlanDao.getInsterce(ctx).add(item, 2)
                        list.add(item)
                    }
                }
            }
            // activity is null if the fragment was detached while the thread ran, and then the
            // results are dropped.
            activity?.runOnUiThread {
               getDialog()?.hideLoading()
                result = list

                var count = 0
                var checked = 0
                var noChecked = 0
                var notEncounteredNum = 0

                for (plan in result) {
                    // Per-plan counts come from the local user records that _downloadData writes,
                    // all for check type 2.
                    val downloadNum = ScPlanUserInfoDao.getInsterce(requireContext()).queryDownload(plan.planId!!, 2)
                    this.downloadNum.put(plan.planId!!, downloadNum)
                    // count sums the HuShu of each plan, so plans with 40 and 25 give 65.
                    count += plan.huShu!!
                    checked+= ScPlanUserInfoDao.getInsterce(requireContext()).queryChecked(plan.planId!!, 2)
                    noChecked+= ScPlanUserInfoDao.getInsterce(requireContext()).queryNoChecked(plan.planId!!, 2)
                    notEncounteredNum+= ScPlanUserInfoDao.getInsterce(requireContext()).queryEncounterNum(plan.planId!!, 2)
                }
                this.count.text=count.toString()
                this.checkedNum.text=checked.toString()
                this.noCheckedNum.text=noChecked.toString()
                this.notEncounteredNum.text=notEncounteredNum.toString()
                // Percent of checked among checked plus unchecked, truncated: 3 checked and 1
                // unchecked give 3/4.0*100 = 75. When both are zero the division yields NaN, which
                // toInt turns into 0.
                this.ratio.text = (checked/(checked+noChecked.toDouble())*100).toInt().toString()
                // Both branches refresh the list; an empty result also shows the placeholder that
                // getData hid at the start.
                if (result!!.size > 0) {
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.notifyDataSetChanged()
                    nullView.visibility = View.VISIBLE
                }
            }
        }.start()
        // Runs at once, before the worker finishes, so the list redraws with the previous result.
        adapter.notifyDataSetChanged()
    }

    private lateinit var count: TextView
    private lateinit var ratio: TextView
    private lateinit var checkedNum: TextView
    private lateinit var noCheckedNum: TextView
    private lateinit var notEncounteredNum: TextView

    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        //禁用视图类型0的回收复用
        var recyclerViewPool = recyclerView.recycledViewPool
        recyclerViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recyclerViewPool)
        recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL))
        adapter = CycleDownloadFragmentInitRecyclerViewClosure(requireActivity(), this)
        recyclerView.adapter = adapter
    }

    /**
     * Only the confirm button starts _downloadData; the neutral button has no listener and just
     * closes the dialog.
     */
    fun _download(planId: Int, villageName: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.login_dialog, null)
        val message = view.findViewById<TextView>(R.id.message)
        message.text = "确认下载此数据？"
        AlertDialog.Builder(context).setView(view).setTitle("系统提示")
                .setPositiveButton("确认"){ dialog, which ->
                    _downloadData(planId, villageName)
                }
                .setNeutralButton("取消",null).create().show()
    }

    fun _downloadData(planId: Int, villageName: String) {
        getDialog()?.showLoading()
        val ctx = requireActivity()
        Thread(Runnable {
            // All three requests run on this worker thread, and the plan state is updated whether
            // or not any users come back.
            val planUser = SecurityCheckService.getPlanUser(ctx, planId, 2)

            SecurityCheckService.updatePlanState(ctx, planId, 2)
            // xh holds the users whose safety check is already finished for this plan.
            val xh = SecurityCheckService.getFinishSafeCheck(ctx, planId, 2)

            if (planUser != null && planUser.size > 0) {
                for (item in planUser) {
                    // A user is kept only when its village name occurs inside the given
                    // villageName; for example, North occurs in North,South. An empty village name
                    // occurs in any string and so always matches.
                    if (villageName.indexOf(item.villageName!!) >= 0) {
                        var hasUser = ScPlanUserInfoDao.getInsterce(ctx).query(item.userID!!, 2, item.villageName)
                        // A record is written only when query finds none for this user, check type
                        // and village; delByNoStatus runs first on the same keys before the
                        // insert.
                        if (hasUser <= 0) {
                            ScPlanUserInfoDao.getInsterce(ctx).delByNoStatus(item.userID!!, 2, item.villageName)
                            val userInfo = ScPlanUserInfo()
                            userInfo.id = StringUtil.uuid()
                            userInfo.checkType = 2
                            userInfo.userId = item.userID
                            userInfo.userName = item.userName
                            userInfo.address = item.address
                            userInfo.ajaddress = item.address
                            userInfo.accountBalance = item.accountBalance
                            userInfo.mobilePhone = item.mobilePhone
                            // Nullable numbers become strings only when present; otherwise these
                            // fields keep the values a new ScPlanUserInfo starts with.
                            if (item.totalBuyGas != null)
                                userInfo.totalBuyGas = item.totalBuyGas.toString()
                            userInfo.lastChangeMeterDate = item.lastChangeMeterDate
                            userInfo.meterNumber = item.meterNumber
                            userInfo.meterType = item.meterType
                            userInfo.songQiDate = item.songQiDate
                            if (item.lastChargePointer != null)
                                userInfo.lastChargePointer = item.lastChargePointer.toString()
                            userInfo.villageName = item.villageName
                            userInfo.factoryName = item.factoryName
                            userInfo.rownumber = item.rownumber
                            userInfo.lastChargeDate = item.lastChargeDate
                            userInfo.villageId = item.villageID
                            userInfo.planId = item.planID
                            userInfo.lastSafeDate = item.lastSafeDate
                            userInfo.biaoxiang = item.biaoxiang
                            userInfo.biaomodel = item.biaomodel
                            userInfo.waterType = item.waterType
                            userInfo.otherDanger = item.otherDanger
                            userInfo.status = 0
                            userInfo.dataUpdate = 0
                            LogUtils.v("......" + userInfo.toString())
                            ScPlanUserInfoDao.getInsterce(ctx).add(userInfo, 2)

                        }
                    }
                }
                // Finished checks are marked through editState only inside this branch, so an
                // empty planUser list leaves their local state unchanged.
                for (item in xh) {
                    ScPlanUserInfoDao.getInsterce(ctx).editState(item.gasUserID!!, planId,2);
                }
            }
            // After storing, the list and counts are reloaded from the server and database through
            // getData.
            activity?.runOnUiThread {
                getDialog()?.hideLoading()
                getData()
            }
        }).start()
    }

    /**
     * Binds every child view in init, so the lateinit fields are set as soon as the holder exists.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var serial: TextView
        lateinit var time: TextView
        lateinit var village: TextView
        lateinit var name: TextView
        lateinit var downloading: Button
        lateinit var planNum: TextView
        lateinit var downloadNum: TextView
        lateinit var item: LinearLayout

        init {
            serial = view.findViewById(R.id.serial)
            time = view.findViewById(R.id.time)
            village = view.findViewById(R.id.village)
            name = view.findViewById(R.id.name)
            planNum = view.findViewById(R.id.planNum)
            downloadNum = view.findViewById(R.id.downloadNum)
            item = view.findViewById(R.id.item)
            downloading = view.findViewById(R.id.downloading)
        }
    }

    /**
     * Both subscribers only reload; neither reads the event's payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(bus: MemberQueryBus) {
        getData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(bus: DownloadBus) {
        getData()
    }
}
