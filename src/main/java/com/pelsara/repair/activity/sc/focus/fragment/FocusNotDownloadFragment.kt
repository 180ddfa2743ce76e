/*
 * Shows the plans of one check cycle that are not yet downloaded, caches them in the local
 * database, and lets the user download the user records of a chosen plan. onCreateView builds the
 * list and then calls getData, which fetches plans through SecurityCheckService on a worker thread
 * and handles the JSON on the UI thread. The shared result list is rebuilt there and read by the
 * adapter. A row's download button leads to a confirm dialog, then to _downloadData, which stores
 * the plan's users and calls getData again to refresh the list.
 */
package com.pelsara.repair.activity.sc.focus.fragment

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
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.focus.ScFocusTaskActivity
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.db.dao.ScPlanDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlan
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService

/**
 * The no-argument constructor lets Android recreate the fragment, and cycleId is then read back
 * from the arguments bundle.
 */
class FocusNotDownloadFragment() : BaseFragment() {

    /**
     * Read from arguments on each access: it is null only when no bundle is set, and getInt gives
     * 0 if the bundle lacks the key.
     */
    private val cycleId:Int? get()=arguments?.getInt("cycleId")
    private lateinit var recyclerView: RecyclerView
    /**
     * Rows shown by the adapter; getData swaps in a new list on the UI thread, and the adapter
     * reads this property on each call, so it sees the swap.
     */
    var result= ArrayList<ScPlan>()
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    private lateinit var nullView:LinearLayout
    private lateinit var scUser:ScUser

    /**
     * Storing the id in arguments rather than a field keeps it across recreation through the
     * no-argument constructor.
     */
    constructor(cycleId:Int):this(){
        arguments=Bundle().apply { putInt("cycleId",cycleId) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view=inflater.inflate(com.pelsara.repair.R.layout.fragment_sc_cycle_not_download,container,false)
        recyclerView=view.findViewById(com.pelsara.repair.R.id.recyclerView)
        nullView=view.findViewById(com.pelsara.repair.R.id.nullView)

        // The adapter must exist before getData, because the UI-thread callback in getData calls
        // notifyDataSetChanged on it.
        initRecyclerView()
        getData()

        return view
    }

    public fun getData(){

        // The logged-in user's realname is passed to the plan query below.
        scUser=ScUserDao.getInsterce(requireActivity()).queryLoginOne()!!
        nullView.visibility=View.GONE
        getDialog()?.showLoading()
        // The activity is captured here on the UI thread, so the worker thread does not call
        // requireActivity itself.
        val ctx=requireActivity()

        // The service call runs off the main thread; all parsing, database writes and view updates
        // happen in the runOnUiThread block.
        Thread(Runnable {

            val plan=SecurityCheckService.getPlan(ctx,scUser.realname!!,cycleId!!,3)

            // If the fragment is no longer attached, activity is null and the whole result is
            // skipped.
            activity?.runOnUiThread {
                getDialog()?.hideLoading()

                // A fresh list each time, so a refresh replaces the rows instead of appending to
                // them.
                result=ArrayList<ScPlan>()
                var ja:JsonArray?=null
                // An empty response leaves ja null: no database change is made and the empty view
                // is shown.
                if (plan!!.length>0){
                    ja=JsonParser().parse(plan).asJsonArray
                }
                if (ja!=null&&ja.size()>0){

                    // Cached not-downloaded plans of type 3 are cleared only when the server sent
                    // at least one plan, so they are then rebuilt from this response.
                    ScPlanDao.getInsterce(requireActivity()).delNotDownload(3)

                    for (jsonElement: JsonElement in ja) {
                        // Only plans with IsDownload 0 become rows; each gets a new local uuid
                        // while planId keeps the server's id.
                        if (jsonElement.asJsonObject.get("IsDownload").asInt==0){
                            val scPlan=ScPlan()
                            scPlan.id= StringUtil.uuid()
                            scPlan.checkType= 3
                            scPlan.planId=jsonElement.asJsonObject.get("PlanID").asInt
                            scPlan.planName=jsonElement.asJsonObject.get("PlanName").asString
                            scPlan.checkerName=jsonElement.asJsonObject.get("CheckerName").asString
                            scPlan.villageName=jsonElement.asJsonObject.get("VillageName").asString
                            scPlan.planDate=jsonElement.asJsonObject.get("PlanDate").asString
                            scPlan.createDate=jsonElement.asJsonObject.get("CreateDate").asString
                            scPlan.createMan=jsonElement.asJsonObject.get("CreateMan").asString
                            scPlan.download=jsonElement.asJsonObject.get("IsDownload").asInt
                            scPlan.corpId=jsonElement.asJsonObject.get("CorpID").asInt
                            scPlan.temporaryPlan=jsonElement.asJsonObject.get("IsTemporaryPlan").asInt
                            scPlan.yplanId=jsonElement.asJsonObject.get("YPlanID").asInt
                            scPlan.cycleId=jsonElement.asJsonObject.get("CycleID").asInt
                            scPlan.huShu=jsonElement.asJsonObject.get("HuShu").asInt

                            // Saved and listed in the same step, so the rows keep the server's
                            // order.
                            ScPlanDao.getInsterce(requireActivity()).add(scPlan,3)
                            result.add(scPlan)
                        }else if (jsonElement.asJsonObject.get("IsDownload").asInt==1){
                            // Already downloaded plans are only queried here; their counts are not used
                            jsonElement.asJsonObject.get("HuShu").asInt
                            ScPlanUserInfoDao.getInsterce(requireContext()).queryChecked(jsonElement.asJsonObject.get("PlanID").asInt,3)
                            ScPlanUserInfoDao.getInsterce(requireContext()).queryNoChecked(jsonElement.asJsonObject.get("PlanID").asInt,3)
                            ScPlanUserInfoDao.getInsterce(requireContext()).queryEncounterNum(jsonElement.asJsonObject.get("PlanID").asInt,3)
                        }
                    }
                }
                // Example: 5 server plans with 2 at IsDownload 0 give 2 rows; with none at 0 the
                // list is cleared and nullView shows.
                if (result.size>0){
                    adapter.notifyDataSetChanged()
                }else{
                    adapter.notifyDataSetChanged()
                    nullView.visibility=View.VISIBLE
                }
            }
        }).start()
    }

    fun initRecyclerView() {


        var manager = LinearLayoutManager(requireActivity())
        manager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView.setLayoutManager(manager)
        var viewPool = recyclerView.getRecycledViewPool()
        // A pool size of 0 for view type 0 keeps no recycled rows, so scrolled-off rows are
        // dropped and new ones inflated.
        viewPool.setMaxRecycledViews(0,0)
        recyclerView.setRecycledViewPool(viewPool)
        recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))

        // The activity is captured once for inflating rows and for the click intents.
        val that = requireActivity()
        adapter=object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(that).inflate(R.layout.item_sc_cycle_no,parent,false)
                return ViewHolder(view)
            }


            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val scPlan=result.get(position)
                // The serial number is 1-based: position 0 shows "1".
                holder.serial.text=(position+1).toString()
                holder.time.text=scPlan.planDate.toString()
                holder.village.text=scPlan.villageName.toString()
                holder.name.text=scPlan.planName.toString()
                holder.planNum.text=scPlan.huShu.toString()
                // Tapping a row opens ScFocusTaskActivity with the plan's server id under the "id"
                // extra.
                holder.item.setOnClickListener(View.OnClickListener {
                    var intent= Intent(that, ScFocusTaskActivity::class.java)
                    intent.putExtra("id",scPlan.planId)
                    startActivity(intent)
                })

                // The download button first asks for confirmation; it does not download straight
                // away.
                holder.downloading.setOnClickListener(View.OnClickListener {
                    _download(scPlan.planId!!)
                })

            }

            override fun getItemCount(): Int {
                if(result==null)
                    return 0
                return result.size
            }

        }
        recyclerView.adapter=adapter

    }

    /**
     * Caches the views of one item_sc_cycle_no row so binding does not look them up again.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        var serial: TextView =view.findViewById(R.id.serial)
        var time: TextView =view.findViewById(R.id.time)
        var village: TextView =view.findViewById(R.id.village)
        var name: TextView =view.findViewById(R.id.name)
        var planNum: TextView=view.findViewById(R.id.planNum)
        var item:LinearLayout=view.findViewById(R.id.item)
        var downloading:Button=view.findViewById(R.id.downloading)
    }



    /**
     * Only the positive button starts the download; the neutral button just closes the dialog.
     */
    fun _download(planId:Int){
        var loginDialog = LayoutInflater.from(context).inflate(R.layout.login_dialog, null)
        val message = loginDialog.findViewById<TextView>(R.id.message)
        message!!.text = "确认下载此数据？"

        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            .setView(loginDialog)
            .setTitle("系统提示")
            .setPositiveButton("确认") { dialog, which ->
                _downloadData(planId)

            }
            .setNeutralButton("取消", null)
        builder.create().show()
    }

    /**
     * Fetches the plan's users and updates the plan state on the server, saves each user locally,
     * then refreshes through getData.
     */
    fun _downloadData(planId: Int){
        getDialog()?.showLoading()
        val ctx=requireActivity()
        Thread {
            val plan_user= SecurityCheckService.getPlanUser(ctx,planId,3)
            // The state update runs even when the user list comes back null or empty.
            SecurityCheckService.updatePlanState(ctx,planId,3)
            if (plan_user!=null&&plan_user.size>0){
                for (vo in plan_user) {
                    // Each user row gets a new uuid and check type 3.
                    val scPlanUserInfo: ScPlanUserInfo = ScPlanUserInfo()
                    scPlanUserInfo.id= StringUtil.uuid()
                    scPlanUserInfo.checkType= 3
                    scPlanUserInfo.userId=vo.userID
                    scPlanUserInfo.userName=vo.userName
                    scPlanUserInfo.address=vo.address
                    // ajaddress starts as a copy of the server address.
                    scPlanUserInfo.ajaddress=vo.address
                    scPlanUserInfo.accountBalance=vo.accountBalance
                    scPlanUserInfo.mobilePhone=vo.mobilePhone
                    // totalBuyGas and lastChargePointer are stored as strings only when present,
                    // otherwise the entity's default stays.
                    if (vo.totalBuyGas!=null){
                        scPlanUserInfo.totalBuyGas=vo.totalBuyGas.toString()
                    }
                    scPlanUserInfo.lastChangeMeterDate=vo.lastChangeMeterDate
                    scPlanUserInfo.meterNumber=vo.meterNumber
                    scPlanUserInfo.meterType=vo.meterType
                    scPlanUserInfo.songQiDate=vo.songQiDate
                    if (vo.lastChargePointer!=null){
                        scPlanUserInfo.lastChargePointer=vo.lastChargePointer.toString()
                    }
                    scPlanUserInfo.villageName=vo.villageName
                    scPlanUserInfo.factoryName=vo.factoryName
                    scPlanUserInfo.rownumber=vo.rownumber
                    scPlanUserInfo.lastChargeDate=vo.lastChargeDate
                    scPlanUserInfo.villageId=vo.villageID
                    scPlanUserInfo.planId=vo.planID
                    scPlanUserInfo.lastSafeDate=vo.lastSafeDate
                    scPlanUserInfo.biaoxiang=vo.biaoxiang
                    scPlanUserInfo.biaomodel=vo.biaomodel
                    scPlanUserInfo.waterType=vo.waterType
                    scPlanUserInfo.otherDanger=vo.otherDanger
                    // New rows start with status 0 and dataUpdate 0.
                    scPlanUserInfo.status= 0
                    scPlanUserInfo.dataUpdate= 0

                    ScPlanUserInfoDao.getInsterce(ctx).add(scPlanUserInfo,3)
                }
            }
            // getData runs again on the UI thread, so the list is reloaded from the server after
            // the download.
            activity?.runOnUiThread{
                getDialog()?.hideLoading()
                getData()
            }
        }.start()
    }

}
