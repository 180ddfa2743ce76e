/*
 * Lists the plans in one cycle that have not been downloaded yet, and lets the user download the
 * customer records of any one of them. getData fetches the plans for check type 2 from
 * SecurityCheckService on a worker thread. On the UI thread it replaces the stored not-downloaded
 * plans with the plans whose IsDownload is 0 and shows them through `result`, which the adapter
 * reads. A row's button asks for confirmation, then _downloadData stores the plan's users, posts
 * DownloadBus and calls getData again. onCreateView must build the adapter before getData runs,
 * because the getData callback notifies it.
 */
package com.pelsara.repair.activity.sc.cycle.fragment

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
import com.google.gson.JsonParser
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.cycle.ScCycleTaskActivity
import com.pelsara.repair.bus.DownloadBus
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

class CycleNotDownloadFragment():BaseFragment() {
    /**
     * The cycle id goes into the arguments Bundle because Android recreates fragments through the
     * no-argument constructor and only restores their arguments.
     */
    constructor(cycleId:Int):this(){
        arguments=Bundle().apply { putInt("cycleId",cycleId) }
    }

    /**
     * This is read on every access. requireArguments throws if no arguments were set, and getInt
     * returns 0 when the key is absent.
     */
    private val cycleId:Int get()=requireArguments().getInt("cycleId")
    private lateinit var scUser: ScUser
    private lateinit var recyclerView:RecyclerView
    private lateinit var adapter:RecyclerView.Adapter<ViewHolder>
    /**
     * The adapter reads this field on each call, so getData can assign a new list and then call
     * notifyDataSetChanged.
     */
    var result= arrayListOf<ScPlan>()
    private lateinit var nullView:LinearLayout

    /**
     * Views are found and the adapter is built before getData, because the getData callback uses
     * nullView and the adapter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view= inflater.inflate(R.layout.fragment_sc_cycle_not_download,container,false)
        recyclerView=view.findViewById(R.id.recyclerView)
        nullView=view.findViewById(R.id.nullView)
        initRecyclerView()
        getData()
        return view
    }

    fun getData(){
        // The !! throws if no logged-in user is stored.
        scUser= ScUserDao.getInsterce(requireActivity()).queryLoginOne()!!
        // The empty view is hidden first, so it only shows again if this load ends with no rows.
        nullView.visibility=View.GONE
        dialog?.showLoading()
        val ctx=requireActivity()
        // The request runs off the main thread. If the fragment has lost its activity when it
        // finishes, activity is null and the UI update is skipped.
        Thread{
            // The 2 here is the same check type written into every ScPlan and ScPlanUserInfo
            // record this fragment creates.
            val listArray=SecurityCheckService.getPlan(ctx,scUser.realname!!,cycleId,2)
            activity?.runOnUiThread {
                dialog?.hideLoading()
                // A new list is assigned before parsing, so a null or empty response leaves the
                // screen with no rows.
                result= arrayListOf()
                var array:JsonArray?=null
                // A null or empty string is never parsed. A body that is not a JSON array makes
                // asJsonArray throw.
                if (listArray!=null&&listArray.isNotEmpty()){
                    array= JsonParser().parse(listArray).asJsonArray
                }
                if (array!=null&&array.size()>0){
                    // Stored not-downloaded plans are deleted only when the server returned at
                    // least one plan. After an empty response the local table keeps its old rows,
                    // while the list shows nothing.
                    ScPlanDao.getInsterce(requireActivity()).delNotDownload(2)
                    for (it in array){
                        // Only plans with IsDownload 0 become rows. Each one gets a new uuid as
                        // its local id, while planId keeps the server's id.
                        if (it.asJsonObject["IsDownload"].asInt==0){
                            val temp=ScPlan()
                            temp.id= StringUtil.uuid()
                            temp.checkType=2
                            // A missing field makes the get return null and the call throw, and a
                            // JSON null makes asInt or asString throw. Either way the UI callback
                            // aborts.
                            temp.planId=it.asJsonObject["PlanID"].asInt
                            temp.planName=it.asJsonObject["PlanName"].asString
                            temp.checkerName=it.asJsonObject["CheckerName"].asString
                            temp.villageName=it.asJsonObject["VillageName"].asString
                            temp.planDate=it.asJsonObject["PlanDate"].asString
                            temp.createDate=it.asJsonObject["CreateDate"].asString
                            temp.createMan=it.asJsonObject["CreateMan"].asString
                            temp.download=it.asJsonObject["IsDownload"].asInt
                            temp.corpId=it.asJsonObject["CorpID"].asInt
                            temp.temporaryPlan=it.asJsonObject["IsTemporaryPlan"].asInt
                            temp.yplanId=it.asJsonObject["YPlanID"].asInt
                            temp.cycleId=it.asJsonObject["CycleID"].asInt
                            temp.huShu=it.asJsonObject["HuShu"].asInt
                            // The same object is saved and added to the list, so the stored rows
                            // and the displayed rows match.
                            ScPlanDao.getInsterce(requireActivity()).add(temp,2)
                            result.add(temp)
                        }else if (it.asJsonObject["IsDownload"].asInt==1){
                            it.asJsonObject["HuShu"].asInt
                            val planedNum=ScPlanUserInfoDao.getInsterce(requireContext()).queryChecked(it.asJsonObject["PlanID"].asInt,2)
                            val noPlanedNum=ScPlanUserInfoDao.getInsterce(requireContext()).queryNoChecked(it.asJsonObject["PlanID"].asInt,2)
                            val guzhang=ScPlanUserInfoDao.getInsterce(requireContext()).queryEncounterNum(it.asJsonObject["PlanID"].asInt,2)
                        }
                    }
                }
                // The list was replaced, so it is notified in both branches. The empty branch also
                // shows nullView.
                if (result!=null&&result.size>0){
                    adapter.notifyDataSetChanged()
                }else{
                    adapter.notifyDataSetChanged()
                    nullView.visibility=View.VISIBLE
                }
            }
        }.start()
    }

    fun initRecyclerView(){
        val linearLayoutManager= LinearLayoutManager(requireActivity())
        linearLayoutManager.orientation=LinearLayoutManager.VERTICAL
        recyclerView.layoutManager=linearLayoutManager
        // no recycled views are kept for view type 0
        val recyclerViewPool=recyclerView.recycledViewPool
        recyclerViewPool.setMaxRecycledViews(0,0)
        recyclerView?.setRecycledViewPool(recyclerViewPool)
        recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
        val activity=requireActivity()
        // The adapter always reads `result`, never a copy, so it sees whatever list getData last
        // assigned.
        adapter= object : RecyclerView.Adapter<ViewHolder>(){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_sc_cycle_no,parent,false))
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val temp=result.get(position)
                // The serial number is 1-based: position 0 shows "1".
                holder.serial.text = (position+1).toString()
                holder.time.text=temp.planDate.toString()
                holder.village.text=temp.villageName.toString()
                holder.name.text=temp.planName.toString()
                holder.planNum.text=temp.huShu.toString()
                // Listeners are set again on every bind, so each click uses the plan bound at that
                // moment.
                holder.item.setOnClickListener {
                    val intent=Intent(activity,ScCycleTaskActivity::class.java)
                    // ScCycleTaskActivity receives the server plan id under the extra "id".
                    intent.putExtra("id",temp.planId)
                    startActivity(intent)
                }
                holder.downloading.setOnClickListener {
                    // The !! throws if planId is null. getData always sets it from PlanID.
                    val id=temp.planId!!
                    _download(id)
                }
            }

            override fun getItemCount(): Int {
                return if (result==null) 0 else result.size
            }
        }
        recyclerView.adapter = adapter
    }

    class ViewHolder(it:View):RecyclerView.ViewHolder(it){
        var serial:TextView=it.findViewById(R.id.serial)
        var time:TextView=it.findViewById(R.id.time)
        var village:TextView=it.findViewById(R.id.village)
        var name:TextView=it.findViewById(R.id.name)
        var planNum:TextView=it.findViewById(R.id.planNum)
        var item:LinearLayout=it.findViewById(R.id.item)
        var downloading:Button=it.findViewById(R.id.downloading)
    }

    /**
     * The local `dialog` hides the fragment's loading `dialog` inside this method. Only the
     * positive button starts the download, and the neutral button with a null listener just closes
     * the dialog.
     */
    fun _download(planId:Int){
        val view= LayoutInflater.from(context).inflate(R.layout.login_dialog,null)
        view.findViewById<TextView>(R.id.message).text="确认下载此数据？"
        val builder:AlertDialog.Builder= AlertDialog.Builder(context)
        val dialog= builder.setView(view)
            .setTitle("系统提示")
            .setPositiveButton("确认"){ _,_->
                _downloadData(planId)
            }
            .setNeutralButton("取消", null)
            .create()
        dialog.show()
    }

    /**
     * ctx is taken before the thread starts, because requireActivity must not be called from the
     * worker thread after the fragment may have detached.
     */
    fun _downloadData(planId:Int){
        dialog?.showLoading()
        val ctx=requireActivity()
        Thread{
            val array= SecurityCheckService.getPlanUser(ctx,planId,2)
            // updatePlanState runs before the user list is checked, so it runs even when
            // getPlanUser returned null or an empty list.
            SecurityCheckService.updatePlanState(ctx,planId,2)
            if (array!=null&&array.size>0){
                for (it in array){
                    // Each user becomes a new local record with its own uuid, check type 2, and
                    // status and dataUpdate both starting at 0.
                    val temp=ScPlanUserInfo()
                    temp.id= StringUtil.uuid()
                    temp.checkType=2
                    temp.userId=it.userID
                    temp.userName=it.userName
                    temp.address=it.address
                    // ajaddress starts as a copy of the customer's address.
                    temp.ajaddress=it.address
                    temp.accountBalance=it.accountBalance
                    temp.mobilePhone=it.mobilePhone
                    // Optional numeric fields are stored as strings only when present. Otherwise
                    // they keep the entity's default value.
                    if (it.totalBuyGas!=null){
                        temp.totalBuyGas=it.totalBuyGas.toString()
                    }
                    temp.lastChangeMeterDate=it.lastChangeMeterDate
                    temp.meterNumber=it.meterNumber
                    temp.meterType=it.meterType
                    temp.songQiDate=it.songQiDate
                    if (it.lastChargePointer!=null){
                        temp.lastChargePointer=it.lastChargePointer.toString()
                    }
                    temp.villageName=it.villageName
                    temp.factoryName=it.factoryName
                    temp.rownumber=it.rownumber
                    temp.lastChargeDate=it.lastChargeDate
                    temp.villageId=it.villageID
                    temp.planId=it.planID
                    temp.lastSafeDate=it.lastSafeDate
                    temp.biaoxiang=it.biaoxiang
                    temp.biaomodel=it.biaomodel
                    temp.waterType=it.waterType
                    temp.otherDanger=it.otherDanger
                    temp.status=0
                    temp.dataUpdate=0
                    // Every record is written on the worker thread, before the UI callback is
                    // posted.
                    ScPlanUserInfoDao.getInsterce(ctx).add(temp,2)
                }
            }
            activity?.runOnUiThread {
                dialog?.hideLoading()

                // DownloadBus is posted only after all records are stored, and then getData
                // reloads the plan list from the server.
                EventBus.getDefault().post(DownloadBus())
                getData()
            }
        }.start()
    }
}
