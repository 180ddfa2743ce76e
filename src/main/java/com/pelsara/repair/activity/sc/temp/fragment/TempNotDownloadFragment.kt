/*
 * Lists the temporary security-check plans (check type 1) that the server reports as not yet
 * downloaded, and lets the user download one. getData fetches the plan list on a worker thread.
 * Back on the UI thread it rebuilds the result list, stores each undownloaded plan in the local
 * database and refreshes the adapter, which reads result directly. A row's download button opens a
 * confirmation dialog that leads to _downloadData. That method saves the plan's users locally,
 * marks the plan on the server, posts a DownloadBus event and calls getData again to reload the
 * list.
 */
package com.pelsara.repair.activity.sc.temp.fragment

import android.app.AlertDialog
import android.content.Intent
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

import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.temp.ScTempTaskActivity
import com.pelsara.repair.bus.DownloadBus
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

import java.util.ArrayList

import org.apache.commons.lang.StringUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * 安检 临时任务 未下载
 *
 */
class TempNotDownloadFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    private lateinit var nullView: LinearLayout

    /**
     * Backing list for the adapter. Each getData callback replaces it with a new list rather than
     * clearing it, and getItemCount treats null as an empty list.
     */
    var result: ArrayList<ScPlan>? = ArrayList()
    private lateinit var scUser: ScUser

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val mView = inflater.inflate(R.layout.fragment_sc_cycle_not_download, container, false)

        recyclerView = mView.findViewById(R.id.recyclerView)
        nullView = mView.findViewById(R.id.nullView)
        // Must run before getData, because the result callback calls adapter.notifyDataSetChanged
        // and adapter is lateinit.
        initRecyclerView()
        getData()

        return mView
    }

    fun getData() {
        // Throws NullPointerException when no logged-in user is found, before any loading is
        // shown.
        scUser = ScUserDao.getInsterce(requireActivity()).queryLoginOne()!!
        nullView.visibility = View.GONE
        dialog?.showLoading()
        val ctx = requireActivity()
        Thread {
            // The same check type is used for the server query, the local delete and every saved
            // plan.
            var checkType = 1
            val value =
                SecurityCheckService.getPlan(ctx, scUser.realname!!, 0, checkType)
            // If the fragment is detached, activity is null, so the loading indicator is never
            // hidden and the list is not updated.
            activity?.runOnUiThread {
                dialog?.hideLoading()
                // A fresh list is created first, so rows from the previous load disappear even
                // when this response is empty.
                result = ArrayList<ScPlan>()
                if (StringUtils.isEmpty(value)) {
                    nullView.visibility = View.VISIBLE
                    adapter.notifyDataSetChanged()
                    return@runOnUiThread
                }
                var o: Any
                var mJson: JSONObject
                var jsonArray = JSONArray(value)
                if (jsonArray!!.length() > 0) {
                    // Stored not-downloaded plans of this check type are deleted only when the
                    // server returned at least one entry. The loop below then re-adds them from
                    // the response.
                    ScPlanDao.getInsterce(requireActivity()).delNotDownload(checkType)
                    for (i in 0..jsonArray!!.length() - 1) {
                        o = jsonArray!!.get(i)
                        mJson = o as JSONObject
                        // Only entries with IsDownload 0 become rows. Entries with 1 take the
                        // branch below, and any other value is skipped.
                        if (mJson!!.getInt("IsDownload") == 0) {
                            val mapPlan = ScPlan()
                            // Each load generates a new local id, which is possible because the
                            // old rows were deleted above.
                            mapPlan.id = StringUtil.uuid()
                            mapPlan.checkType = checkType
                            mapPlan.planId = mJson.getInt("PlanID")
                            mapPlan.planName = mJson.getString("PlanName")
                            mapPlan.checkerName = mJson.getString("CheckerName")
                            // VillageName and HuShu are optional. The other keys are read with
                            // getString/getInt, which throw JSONException when a key is missing
                            // and abort this UI-thread callback.
                            if (!mJson.isNull("VillageName"))
                                mapPlan.villageName = mJson.getString("VillageName")

                            mapPlan.planDate = mJson.getString("PlanDate")
                            mapPlan.createDate = mJson.getString("CreateDate")
                            mapPlan.createMan = mJson.getString("CreateMan")
                            mapPlan.download = mJson.getInt("IsDownload")
                            mapPlan.corpId = mJson.getInt("CorpID")
                            mapPlan.temporaryPlan = mJson.getInt("IsTemporaryPlan")
                            mapPlan.yplanId = mJson.getInt("YPlanID")
                            mapPlan.cycleId = mJson.getInt("CycleID")
                            if (!mJson.isNull("HuShu"))
                                mapPlan.huShu = mJson.getInt("HuShu")
                            ScPlanDao.getInsterce(requireActivity()).add(mapPlan, checkType)
                            result!!.add(mapPlan)
                        } else if (mJson!!.getInt("IsDownload") == 1) {
                            ScPlanUserInfoDao.getInsterce(requireContext())
                                .queryChecked(mJson.getInt("PlanID"), checkType)
                            ScPlanUserInfoDao.getInsterce(requireContext())
                                .queryNoChecked(mJson.getInt("PlanID"), checkType)
                            ScPlanUserInfoDao.getInsterce(requireContext())
                                .queryEncounterNum(mJson.getInt("PlanID"), checkType)
                        }
                    }
                }
                // The empty view also shows when the array had entries but none had IsDownload 0.
                if (result == null || result!!.size <= 0) {
                    nullView.visibility = View.VISIBLE
                }
                adapter!!.notifyDataSetChanged()
            }
        }.start()
    }

    fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        val recycledViewPool = recyclerView.recycledViewPool
        // Capping the pool at zero for view type 0, the only type this adapter returns, drops
        // holders that leave the view cache instead of pooling them, so later rows are inflated
        // anew.
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool)
        recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))

        val activity = requireActivity()
        // The adapter reads the fragment's result field on every call. Assigning a new list and
        // calling notifyDataSetChanged is how fresh data reaches the list.
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun getItemCount(): Int {
                if (result == null)
                    return 0
                return result!!.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_sc_temp_no, parent, false))
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = result!!.get(position)
                // Shows a 1-based serial: position 0 displays "1".
                holder.serial.text = (position + 1).toString()
                // On a null value, Kotlin's toString returns the text "null" rather than throwing.
                holder.time.text = item.planDate.toString()
                holder.name.text = item.planName.toString()
                // Opens the task screen, passing the plan id under the "id" extra.
                holder.item.setOnClickListener { v ->
                    val intent = Intent(activity, ScTempTaskActivity::class.java)
                    intent.putExtra("id", item.planId)
                    startActivity(intent)
                }
                holder.downloading.setOnClickListener { v ->
                    _download(item.planId!!)
                }
            }
        }
        recyclerView!!.adapter = adapter
    }

    /**
     * Only the positive button starts the download. The neutral button has a null listener, so it
     * just dismisses the dialog.
     */
    fun _download(planId: Int) {
        val dialog = LayoutInflater.from(context).inflate(R.layout.login_dialog, null)
        val message = dialog.findViewById<TextView>(R.id.message)
        message.text = "确认下载此数据？"
        AlertDialog.Builder(context).setView(dialog).setTitle("系统提示")
            .setPositiveButton("确认") { dialog, which ->
                _downloadData(planId)
            }
            .setNeutralButton("取消", null).create().show()
    }

    /**
     * Runs both server calls and all database inserts on a worker thread, then reloads the list on
     * the UI thread.
     */
    fun _downloadData(planId: Int) {
        dialog?.showLoading()
        val ctx = requireActivity()
        Thread {
            LogUtils.v("......planId:" + planId)
            val lijuUsers = SecurityCheckService.getPlanUser(ctx, planId, 1)
            // The plan is marked on the server right after fetching its users, whether or not any
            // users came back.
            SecurityCheckService.updatePlanState(ctx, planId, 1)
            if (lijuUsers != null && lijuUsers.size > 0) {
                for (i in 0 until lijuUsers.size) {
                    val info = lijuUsers.get(i)

                    val mUser = ScPlanUserInfo()
                    mUser.id = StringUtil.uuid()
                    // Check type 1 matches the type getData uses, so these rows belong to the same
                    // task kind.
                    mUser.checkType = 1
                    mUser.userId = info.userID
                    mUser.userName = info.userName
                    mUser.address = info.address
                    // The check address starts as a copy of the account address.
                    mUser.ajaddress = info.address
                    mUser.accountBalance = info.accountBalance
                    mUser.mobilePhone = info.mobilePhone
                    // Numeric values are stored as strings and left unset when the server value is
                    // null.
                    if (info.totalBuyGas != null)
                        mUser.totalBuyGas = info.totalBuyGas.toString()
                    mUser.lastChangeMeterDate = info.lastChangeMeterDate
                    mUser.meterNumber = info.meterNumber
                    mUser.meterType = info.meterType
                    mUser.songQiDate = info.songQiDate
                    if (info.lastChargePointer != null)
                        mUser.lastChargePointer = info.lastChargePointer.toString()
                    mUser.villageName = info.villageName
                    mUser.factoryName = info.factoryName
                    mUser.rownumber = info.rownumber
                    mUser.lastChargeDate = info.lastChargeDate
                    mUser.villageId = info.villageID

                    mUser.planId = info.planID
                    mUser.lastSafeDate = info.lastSafeDate
                    mUser.biaoxiang = info.biaoxiang
                    mUser.biaomodel = info.biaomodel
                    mUser.waterType = info.waterType
                    mUser.otherDanger = info.otherDanger

                    // Each user starts with status 0 and dataUpdate 0.
                    mUser.status = 0
                    mUser.dataUpdate = 0
                    ScPlanUserInfoDao.getInsterce(ctx).add(mUser, 1)
                }
            }
            activity?.runOnUiThread {
                dialog?.hideLoading()
                // Posted after all inserts finish, so subscribers reading the database find the
                // new users.
                EventBus.getDefault().post(DownloadBus())
                // Reloads from the server so the list reflects the plan state after
                // updatePlanState.
                getData()
            }
        }.start()
    }

    /**
     * Looks up the five row views once per inflated row. They are then rebound in
     * onBindViewHolder.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView
        var time: TextView
        var name: TextView
        var item: LinearLayout
        var downloading: Button

        init {
            serial = view.findViewById(R.id.serial)
            time = view.findViewById(R.id.time)
            name = view.findViewById(R.id.name)
            item = view.findViewById(R.id.item)
            downloading = view.findViewById(R.id.downloading)
        }
    }

}
