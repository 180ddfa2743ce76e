/*
 * Lists the recheck plans (check type 0) that the server reports as not yet downloaded, and lets
 * the user download one plan's household records. onCreateView builds the list and then calls
 * getData. getData fetches plans on a worker thread, then on the UI thread stores each plan with
 * IsDownload 0 through ScPlanDao, collects it into result and refreshes the adapter. A row's
 * download button asks for confirmation, then _downloadData stores the plan's users, calls
 * updatePlanState, posts a DownloadBus event and reloads the list through getData.
 */
package com.pelsara.repair.activity.sc.recheck.fragment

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
import com.pelsara.repair.activity.sc.recheck.ScRecheckTaskActivity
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
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * 未下载计划
 */
class RecheckNotDownloadFragment : BaseFragment() {
    /**
     * Backs the adapter, which reads it by position and size. getData replaces it with a new list
     * on the UI thread, so repeated loads never pile up old rows.
     */
    var result: ArrayList<ScPlan> = ArrayList()

    /**
     * Empty-state view: hidden at the start of every load and shown only when the load yields no
     * plan with IsDownload 0.
     */
    private lateinit var nullView: LinearLayout //没有数据
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>

    /**
     * The logged-in user, whose realname is sent to getPlan. The !! throws if no login record is
     * found.
     */
    private lateinit var scUser: ScUser

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_sc_cycle_not_download, container, false)

        recyclerView = rootView.findViewById(R.id.recyclerView)
        nullView = rootView.findViewById(R.id.nullView)

        // Must run before getData, because the load's UI callback calls
        // adapter.notifyDataSetChanged and the lateinit adapter must already be assigned by then.
        initRecyclerView()

        getData()
        return rootView
    }

    fun getData() {
        // The activity is captured here so the worker thread can pass it to the service calls.
        val that = requireActivity()
        scUser = ScUserDao.getInsterce(that).queryLoginOne()!!

        nullView.visibility = View.GONE

        // Hidden again in the UI callback below, after the response arrives.
        getDialog()?.showLoading()

        Thread(Runnable {
            // The blocking service call runs off the main thread. Its result is parsed as a JSON
            // array on the UI thread, so a body that is not an array throws JSONException there.
            var s = SecurityCheckService.getPlan(that, scUser.realname!!, 0, 0)

            // If the fragment has no activity by the time the response arrives, the whole UI
            // update, including hiding the loader, is skipped.
            activity?.runOnUiThread {
                getDialog()?.hideLoading()

                result = ArrayList()

                val json = JSONArray(s)

                // The local store is touched only when the response has at least one entry. An
                // empty array leaves stored plans as they are but still empties the list.
                if (json.length() > 0) {
                    ScPlanDao.getInsterce(requireActivity()).delNotDownload(0)

                    for (i in 0 until json.length()) {
                        val jo = json.get(i) as JSONObject

                        // Only entries with IsDownload 0 become rows. For example, entries with
                        // IsDownload 0, 1, 0 give two rows, numbered 1 and 2.
                        if (jo.getInt("IsDownload") == 0) {
                            var plan = ScPlan()

                            // Each load assigns a fresh local id, while planId keeps the server's
                            // PlanID, which the row click and the download use.
                            plan.id = StringUtil.uuid()
                            plan.checkType = 0
                            plan.planId = jo.getInt("PlanID")
                            plan.planName = jo.getString("PlanName")
                            plan.checkerName = jo.getString("CheckerName")
                            // VillageName and HuShu may be absent or null and are then left unset.
                            // Every other field read with getString or getInt throws JSONException
                            // if missing.
                            if (!jo.isNull("VillageName")) {
                                plan.villageName = jo.getString("VillageName")
                            }
                            plan.planDate = jo.getString("PlanDate")
                            plan.createDate = jo.getString("CreateDate")
                            plan.createMan = jo.getString("CreateMan")
                            plan.download = jo.getInt("IsDownload")
                            plan.corpId = jo.getInt("CorpID")
                            plan.temporaryPlan = jo.getInt("IsTemporaryPlan")
                            plan.yplanId = jo.getInt("YPlanID")
                            plan.cycleId = jo.getInt("CycleID")
                            if (!jo.isNull("HuShu")) {
                                plan.huShu = jo.getInt("HuShu")
                            }

                            ScPlanDao.getInsterce(requireActivity()).add(plan, 0)

                            result.add(plan)
                        } else if (jo.getInt("IsDownload") == 1) {
                            ScPlanUserInfoDao.getInsterce(requireContext()).queryChecked(jo.getInt("PlanID"), 0)

                            ScPlanUserInfoDao.getInsterce(requireContext()).queryNoChecked(jo.getInt("PlanID"), 0)

                            ScPlanUserInfoDao.getInsterce(requireContext()).queryEncounterNum(jo.getInt("PlanID"), 0)
                        }
                    }
                }

                // Both branches refresh the adapter so stale rows disappear. Only the empty case
                // also shows nullView.
                if (result != null && result!!.size > 0) {
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.notifyDataSetChanged()
                    nullView.visibility = View.VISIBLE
                }

            }

        }).start()
    }

    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.setLayoutManager(layoutManager)

        val recycledViewPool = recyclerView.recycledViewPool
        // View type 0 is the adapter's only type, since getItemViewType is not overridden, so no
        // scrapped row holders are kept for reuse.
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool)

        recyclerView.addItemDecoration(
            DividerItemDecoration(
                requireActivity(), DividerItemDecoration.VERTICAL
            )
        )

        val that = requireActivity()
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(that)
                    .inflate(R.layout.item_sc_temp_no, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                // Reads result at bind time, so binding always reflects the list assigned by the
                // latest load.
                val bean = result!!.get(position)

                // The serial is 1-based: position 0 shows "1".
                holder.serial.text = "${position + 1}"
                holder.time.text = "${bean.planDate}"
                holder.name.text = "${bean.planName}"

                holder.item.setOnClickListener {
                    val intent = Intent(that, ScRecheckTaskActivity::class.java)
                    // ScRecheckTaskActivity receives the server plan id under the key "id".
                    intent.putExtra("id", bean.planId)
                    startActivity(intent)
                }
                holder.downloading.setOnClickListener {
                    // The !! throws if the plan has no planId.
                    _download(bean.planId!!)
                }
            }

            override fun getItemCount(): Int {
                if (result == null) {
                    return 0
                }
                return result!!.size
            }
        }

        recyclerView.setAdapter(adapter)
    }

    /**
     * Shows a confirmation dialog. Only the positive button starts _downloadData; the neutral
     * cancel button just closes the dialog.
     */
    fun _download(planId: Int) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.login_dialog, null)
        val message = view.findViewById<TextView>(R.id.message)

        message.text = "确认下载此数据？"

        AlertDialog.Builder(context).apply {
            setView(view)
            setTitle("系统提示")
            setPositiveButton("确认") { dialogInterface, i ->
                _downloadData(planId)
            }
            setNeutralButton("取消", null)
            create()
            show()
        }
    }

    /**
     * 下载入户数据
     */
    fun _downloadData(
        planId: Int
    ) {
        getDialog()?.showLoading()

        val that = requireActivity()
        Thread(Runnable {

            LogUtils.v("......planId:${planId}")
            // Runs on the worker thread. The last argument 0 matches the check type used for the
            // plans and the stored users.
            val planUserInfo = SecurityCheckService.getPlanUser(
                that,
                planId, 0
            )

            // Called whether or not any users came back.
            SecurityCheckService.updatePlanState(that, planId, 0)

            // A null or empty user list stores nothing, but the loader is still hidden and the
            // list is still reloaded below.
            if (planUserInfo != null && planUserInfo.size > 0) {
                for (ee in planUserInfo!!) {
                    val planInfo = ScPlanUserInfo()
                    planInfo.id = StringUtil.uuid()
                    planInfo.checkType = 0
                    planInfo.userId = ee.userID
                    planInfo.userName = ee.userName
                    planInfo.address = ee.address
                    // ajaddress starts as a copy of the server address.
                    planInfo.ajaddress = ee.address
                    planInfo.accountBalance = ee.accountBalance
                    planInfo.mobilePhone = ee.mobilePhone
                    // totalBuyGas and lastChargePointer are stored as strings, and only when
                    // present. Otherwise they keep the entity's default.
                    if (ee.totalBuyGas != null) {
                        planInfo.totalBuyGas = "${ee.totalBuyGas}"
                    }
                    planInfo.lastChangeMeterDate = ee.lastChangeMeterDate
                    planInfo.meterNumber = ee.meterNumber
                    planInfo.meterType = ee.meterType
                    planInfo.songQiDate = ee.songQiDate
                    if (ee.lastChargePointer != null) {
                        planInfo.lastChargePointer = "${ee.lastChargePointer}"
                    }
                    planInfo.villageName = ee.villageName
                    planInfo.factoryName = ee.factoryName
                    planInfo.rownumber = ee.rownumber
                    planInfo.lastChargeDate = ee.lastChargeDate
                    planInfo.villageId = ee.villageID
                    planInfo.planId = ee.planID
                    planInfo.lastSafeDate = ee.lastSafeDate
                    planInfo.biaoxiang = ee.biaoxiang
                    planInfo.biaomodel = ee.biaomodel
                    planInfo.waterType = ee.waterType
                    planInfo.otherDanger = ee.otherDanger

                    // Every newly stored household starts with status 0 and dataUpdate 0.
                    planInfo.status = 0
                    planInfo.dataUpdate = 0

                    ScPlanUserInfoDao.getInsterce(that).add(planInfo, 0)
                }
            }

            // Back on the UI thread: hides the loader, posts DownloadBus for other subscribers,
            // then reloads the list from the server through getData.
            activity?.runOnUiThread {
                getDialog()?.hideLoading()

                EventBus.getDefault().post(DownloadBus())
                getData()
            }
        }).start()
    }

    /**
     * Holds the views of one item_sc_temp_no row. All lookups happen once, when the holder is
     * created.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView = view.findViewById(R.id.serial) //下标
        var time: TextView = view.findViewById(R.id.time) //时间
        var name: TextView = view.findViewById(R.id.name) //名称
        var item: LinearLayout = view.findViewById(R.id.item)
        var downloading: Button = view.findViewById(R.id.downloading) //下载
    }
}
