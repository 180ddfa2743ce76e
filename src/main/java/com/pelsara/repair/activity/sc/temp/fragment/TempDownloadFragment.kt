/*
 * Lists the inspection plans that SecurityCheckService.getPlan returns for check type 1, and lets
 * the user download each plan's users into the local database. getData does the request and the
 * local plan writes on a worker thread. On the UI thread it then adds up the per-plan figures from
 * ScPlanUserInfoDao, shows them in the summary views and refreshes the adapter. _download asks for
 * confirmation and hands off to _downloadData, which stores the plan's users and calls getData
 * again. The MemberQueryBus and DownloadBus events also call getData, so it can run several times
 * while the view exists.
 */
package com.pelsara.repair.activity.sc.temp.fragment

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

class TempDownloadFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    /**
     * Created in initRecyclerView, which onCreateView calls before getData, so it exists when the
     * UI callback calls notifyDataSetChanged.
     */
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    private lateinit var nullView: LinearLayout
    /**
     * Replaced as a whole on the UI thread, just before notifyDataSetChanged, with the plans built
     * in the latest getData run.
     */
    var result = ArrayList<ScPlan>()
    private lateinit var scUser: ScUser
    private lateinit var count: TextView
    private lateinit var checkedNum: TextView
    private lateinit var noCheckedNum: TextView
    private lateinit var notEncounteredNum: TextView
    private lateinit var ratio: TextView
    /**
     * Keyed by planId and filled in getData's UI callback with the value of queryDownload(planId,
     * 1). Each run overwrites the entries for the plans it lists.
     */
    var downloadNum: HashMap<Int, Int> = HashMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.fragment_sc_cycle_download, container, false)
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
        // The !! throws if queryLoginOne returns null. The user's realname is what the plan
        // request is made for.
        scUser = ScUserDao.getInsterce(requireActivity()).queryLoginOne()!!
        // Hidden while loading and shown again only when the refreshed list turns out empty.
        nullView.visibility = View.GONE
        getDialog()?.showLoading()
        // The activity is captured here, so the worker thread never calls requireActivity itself.
        val ctx = requireActivity()

        Thread(Runnable {
            var array: JsonArray? = null
            val json = SecurityCheckService.getPlan(ctx, scUser.realname!!, 0, 1)
            val list = ArrayList<ScPlan>()
            // A null or empty response leaves array null. Then nothing is deleted and the list
            // stays empty.
            if (json != null && json.isNotEmpty()) array = JsonParser().parse(json).asJsonArray
            if (array != null && array!!.size() > 0) {
                // Runs once, before any insert, and only when the server returned at least one
                // element. Each insert gets a fresh uuid, so ids differ between refreshes.
                ScPlanDao.getInsterce(ctx).delDownload(1)
                for (element in array!!) {
                    val jsonObject: com.google.gson.JsonObject = element.asJsonObject
                    // Only elements with IsDownload equal to 1 are stored. Every key read below
                    // must be present, because .asInt or .asString on a missing member throws on
                    // the worker thread.
                    if (jsonObject["IsDownload"].asInt == 1) {
                        val item = ScPlan()
                        item.id = StringUtil.uuid()
                        item.checkType = 1
                        item.planId = jsonObject["PlanID"].asInt
                        item.planName = jsonObject["PlanName"].asString
                        item.checkerName = jsonObject["CheckerName"].asString
                        item.planDate = jsonObject["PlanDate"].asString
                        item.createDate = jsonObject["CreateDate"].asString
                        item.createMan = jsonObject["CreateMan"].asString
                        item.download = jsonObject["IsDownload"].asInt
                        item.corpId = jsonObject["CorpID"].asInt
                        val temporaryPlan = jsonObject["IsTemporaryPlan"].asInt
                        item.temporaryPlan = temporaryPlan
                        item.yplanId = jsonObject["YPlanID"].asInt
                        item.cycleId = jsonObject["CycleID"].asInt
                        item.huShu = jsonObject["HuShu"].asInt
                        ScPlanDao.getInsterce(ctx).add(item, 1)
                        list.add(item)
                    }
                }
            }
            // If the fragment has no activity by now, the UI update is skipped and result keeps
            // its old contents.
            activity?.runOnUiThread {
                result = list
                getDialog()?.hideLoading()
                var count1 = 0
                var checkedNum1 = 0
                var noCheckedNum1 = 0
                var notEncounteredNum1 = 0
                val size1 = result.size
                // When the list is empty, the summary views keep whatever text they had before.
                if (size1 > 0) {
                    for (element in result) {
                        // Each plan costs four DAO queries here, all on the UI thread.
                        val num = ScPlanUserInfoDao.getInsterce(requireContext()).queryDownload(element.planId!!, 1)
                        downloadNum[element.planId!!] = num
                        // count sums the huShu of each plan, while the other three totals come
                        // from the local user rows.
                        count1 += element.huShu!!
                        checkedNum1 += ScPlanUserInfoDao.getInsterce(requireContext()).queryChecked(element.planId!!, 1)
                        noCheckedNum1 += ScPlanUserInfoDao.getInsterce(requireContext()).queryNoChecked(element.planId!!, 1)
                        notEncounteredNum1 += ScPlanUserInfoDao.getInsterce(requireContext()).queryEncounterNum(element.planId!!, 1)
                    }
                    this.count.text = count1.toString()
                    this.checkedNum.text = checkedNum1.toString()
                    this.noCheckedNum.text = noCheckedNum1.toString()
                    this.notEncounteredNum.text = notEncounteredNum1.toString()
                    // For example, 3 checked and 1 unchecked gives 3.0 / 4 * 100 = 75. If both are
                    // 0, 0.0 / 0 is NaN, which toInt turns into 0.
                    this.ratio.text = (checkedNum1.toDouble() / (noCheckedNum1 + checkedNum1) * 100).toInt().toString()
                }
                // The adapter is notified in both cases, so an emptied list also clears the rows
                // already shown.
                if (result.size > 0) {
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.notifyDataSetChanged()
                    nullView.visibility = View.VISIBLE
                }
            }
        }).start()
    }

    fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        val viewPool = recyclerView.recycledViewPool
        // Sets view type 0 to keep no recycled views, so row views of that type are not reused
        // from the pool.
        viewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(viewPool)
        recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))

        // The adapter is given this fragment along with the activity.
        adapter = TempDownloadFragmentInitRecyclerViewClosure(requireActivity(), this)
        recyclerView.adapter = adapter
    }

    /**
     * 执行下载计划
     */
    fun _download(planId: Int) {
        // Inflated with a null parent because the dialog supplies the container. Only the message
        // text is set here.
        val dialogView: View = LayoutInflater.from(context).inflate(R.layout.login_dialog, null)
        val message: TextView = dialogView.findViewById(R.id.message)
        message.text = "确认下载此数据？"
        // Only the confirm button starts the download. The cancel button has no listener and just
        // closes the dialog.
        val dialogBuilder = AlertDialog.Builder(context)
                .setView(dialogView)
                .setTitle("系统提示")
                .setPositiveButton("确认") { dialog, which ->
                    _downloadData(planId)
                }
                .setNeutralButton("取消", null)
        dialogBuilder.create().show()
    }

    /**
     * 下载安检数据
     */
    fun _downloadData(planId: Int) {
        // The loading indicator stays up until the worker thread finishes and getData shows its
        // own.
        getDialog()?.showLoading()
        val ctx = requireActivity()
        Thread(Runnable {
            // The three service calls run in this order before any local write, and
            // updatePlanState is called whatever getPlanUser returns.
            val users = SecurityCheckService.getPlanUser(ctx, planId, 1)
            SecurityCheckService.updatePlanState(ctx, planId, 1)
            val userIDs = SecurityCheckService.getFinishSafeCheck(ctx, planId, 1)
            if (users != null && users.isNotEmpty()) {
                for (item in users) {
                    val itemCount = ScPlanUserInfoDao.getInsterce(ctx).query(item.userID!!, 1, null)
                    // A user is inserted only when query finds no existing row for that userID, so
                    // repeated downloads don't duplicate users.
                    if (itemCount <= 0) {
                        // delByNoStatus runs just before the insert and only for users whose query
                        // count is 0 or less.
                        ScPlanUserInfoDao.getInsterce(ctx).delByNoStatus(item.userID!!, 1, null)
                        val newItem = ScPlanUserInfo()
                        newItem.id = StringUtil.uuid()
                        newItem.checkType = 1
                        newItem.userId = item.userID
                        newItem.userName = item.userName
                        newItem.address = item.address
                        // ajaddress starts as a copy of address.
                        newItem.ajaddress = item.address
                        newItem.accountBalance = item.accountBalance
                        newItem.mobilePhone = item.mobilePhone
                        // totalBuyGas and lastChargePointer are stored as strings, and are set
                        // only when the server value is non-null.
                        if (item.totalBuyGas != null) {
                            newItem.totalBuyGas = item.totalBuyGas.toString()
                        }
                        newItem.lastChangeMeterDate = item.lastChangeMeterDate
                        newItem.meterNumber = item.meterNumber
                        newItem.meterType = item.meterType
                        newItem.songQiDate = item.songQiDate
                        if (item.lastChargePointer != null) {
                            newItem.lastChargePointer = item.lastChargePointer.toString()
                        }
                        newItem.villageName = item.villageName
                        newItem.factoryName = item.factoryName
                        newItem.rownumber = item.rownumber
                        newItem.lastChargeDate = item.lastChargeDate
                        newItem.villageId = item.villageID

                        newItem.planId = item.planID
                        newItem.lastSafeDate = item.lastSafeDate
                        newItem.biaoxiang = item.biaoxiang
                        newItem.biaomodel = item.biaomodel
                        newItem.waterType = item.waterType
                        newItem.otherDanger = item.otherDanger
                        // New rows start with status 0 and dataUpdate 0.
                        newItem.status = 0
                        newItem.dataUpdate = 0
                        ScPlanUserInfoDao.getInsterce(ctx).add(newItem, 1)
                    }
                }
                // The users in userIDs get editState for this plan. This loop runs only when
                // getPlanUser returned a non-empty list.
                for (item in userIDs) {
                    ScPlanUserInfoDao.getInsterce(ctx).editState(item.gasUserID!!, planId, 1)
                }
            }
            // The refresh recomputes the totals and downloadNum from the rows just written.
            activity?.runOnUiThread {
                getDialog()?.hideLoading()
                getData()
            }
        }).start()
    }

    /**
     * Delivered on the main thread, so getData can touch the views and show the loading dialog
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberQueryBus(event: MemberQueryBus) {
        getData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadBus(event: DownloadBus) {
        getData()
    }

    /**
     * Looks up all seven row views once, when the holder is created, so the layout it is given
     * must contain every one of these ids.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var serial: TextView
        lateinit var time: TextView
        lateinit var name: TextView
        lateinit var planNum: TextView
        lateinit var downloadNum: TextView
        lateinit var item: LinearLayout
        lateinit var downloading: Button

        init {
            serial = view.findViewById(R.id.serial)
            time = view.findViewById(R.id.time)
            name = view.findViewById(R.id.name)
            planNum = view.findViewById(R.id.planNum)
            downloadNum = view.findViewById(R.id.downloadNum)
            item = view.findViewById(R.id.item)
            downloading = view.findViewById(R.id.downloading)
        }
    }
}
