/*
 * Lets the logged-in user pick a plan type, a plan and a village from chained spinners, lists that
 * village's plan-user records, and exports a text summary of them to a file. Each choice is stored
 * in a field (sc_type, planId, villageName) that the next query reads. Choosing a type reloads the
 * plans, choosing a plan reloads the villages, and choosing a village reloads the list. Export
 * first asks for storage permission and a confirmation, then runs its queries on a background
 * thread and reports the result on the UI thread.
 */
package com.pelsara.repair.activity.sc

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.adapter.ScMemberDataAdapter
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScCycleDao
import com.pelsara.repair.db.dao.ScPlanDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScCycle
import com.pelsara.repair.db.entiey.ScPlan
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_sc_data_export.*
import kotlin.concurrent.thread

class ScDataExportActivity : BaseActivity() {
    /**
     * Loaded once in onCreate; spinner_zhouqi positions index straight into this list.
     */
    private var cyclelist = arrayListOf<ScCycle>()
    /**
     * Replaced on every getPlan call; spinner_plan positions index into it, so the list and that
     * spinner's adapter must be rebuilt together.
     */
    private var scPlanList = arrayListOf<ScPlan>()
    /**
     * -1 until a cycle is picked; reset to -1 whenever the type hides the cycle row.
     */
    private var cycleID = -1
    /**
     * -1 until a plan is picked in spinner_plan.
     */
    private var planId = -1
    /**
     * Spinner position from initJhType, 0 to 3, passed unchanged to the DAO queries as the plan
     * type.
     */
    private var sc_type = 0
    private lateinit var scUser: ScUser
    private var adapter: ScMemberDataAdapter? = null
    private var villageName:String?=null
    /**
     * The same list instance is handed to the adapter in initView; getData later swaps in a new
     * list and passes it to the adapter again.
     */
    private var result = arrayListOf<ScPlanUserInfo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_data_export)
        initView()
        // Throws if queryLoginOne finds no logged-in user row.
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!
        cyclelist = ScCycleDao.getInsterce(this).all
        // Installing the type spinner's listener starts the chain; its first selection callback
        // calls getPlan.
        initJhType()
        llBack.setOnClickListener { finish() }
        tv_export.setOnClickListener { setPermissionX() }
    }

    private fun initView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rv_data.layoutManager = manager
        val pool = rv_data.recycledViewPool
        // Keeps no recycled views for view type 0, so rows of that type are inflated fresh instead
        // of reused from the pool.
        pool.setMaxRecycledViews(0, 0)
        rv_data.setRecycledViewPool(pool)
        rv_data.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = ScMemberDataAdapter(this, result)
        rv_data.adapter = adapter;
    }

    private fun initJhType() {
        val list_jhtype = arrayListOf("复检计划", "临时计划", "周期计划", "集中计划")
        val adapter = ArrayAdapter<String>(this, R.layout.list_item_string, list_jhtype);
        spinner_type.adapter = adapter
        spinner_type.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                pos: Int,
                id: Long
            ) {
                LogUtils.v("....当前状态:$pos")
                // The position becomes the type code: picking the third entry sets sc_type to 2.
                sc_type = pos;
                getPlan()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        }
    }

    /**
     * Only types 2 and 3 show the cycle row and fill its spinner; for any other type the row is
     * hidden and cycleID goes back to -1.
     */
    fun initZhouQi() {
        if (sc_type == 2 || sc_type == 3) {
            ll_zhouqi.visibility = View.VISIBLE
        } else {
            ll_zhouqi.visibility = View.GONE
            cycleID = -1
        }
        if (sc_type == 2 || sc_type == 3) {
            val listName = arrayListOf<String>()
            for (cycle in cyclelist) {
                listName.add(cycle.cycleName!!)
            }
            val adapter = ArrayAdapter<String>(this, R.layout.list_item_string, listName);
            spinner_zhouqi.adapter = adapter
            spinner_zhouqi.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    pos: Int,
                    id: Long
                ) {
                    LogUtils.v("....当前状态:$pos")
                    // Throws if the chosen cycle has a null cycleId.
                    cycleID = cyclelist[pos].cycleId!!;
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    LogUtils.v(".....onNothingSelected")
                }
            }
        }
    }

    fun getPlan() {
        val listName = arrayListOf<String>()
        // A fresh adapter replaces the old one, so the plan selection starts over for the new
        // type.
        scPlanList = ScPlanDao.getInsterce(this).query(sc_type)
        for (plan in scPlanList) {
            listName.add(plan.planName!!)
        }
        val adapter = ArrayAdapter<String>(this, R.layout.list_item_string, listName);
        spinner_plan.adapter = adapter
        spinner_plan.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                pos: Int,
                id: Long
            ) {
                LogUtils.v("....当前状态:$pos")
                // The position maps to scPlanList at the same index, then the village spinner is
                // rebuilt for this plan.
                planId = scPlanList[pos].planId!!;
                getCommunity()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        }
    }

    fun getCommunity() {
        // Asks for the villages of the current plan and type.
        val queryVillage = ScPlanUserInfoDao.getInsterce(this).queryVillage(planId, sc_type)
        val communityList: ArrayList<String> = arrayListOf();
        if (queryVillage.size > 0) {
            for (village in queryVillage) {
                communityList.add(village.villageName!!)
            }
        } else {
            // With no villages the shown list is emptied; villageName keeps its earlier value.
            result.clear()
            adapter!!.setList(result)
        }
        // An empty communityList leaves the spinner with no items, so no selection callback fires
        // and getData does not run.
        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(this, R.layout.list_item_string,
            communityList)
        vName.adapter = adapter
        vName.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                villageName =communityList[position]
                getData()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }


    fun dataExport(){
        // Stops with a toast until a village has been picked.
        if (TextUtils.isEmpty(villageName)){
            ToastUtils.toastInfo("请选择小区")
            return;
        }
        ToastUtils.toastLoading(this)
        // Database and file work run off the main thread; the dialog is closed and the result
        // shown through runOnUiThread.
        thread(start = true) {
            val sb = StringBuffer();
            // The two numeric arguments select the group. Going by the header text, (0, -1) is not
            // yet inspected, (1, 0) is inspected but not uploaded, and (1, 1) is inspected and
            // uploaded.
            val userInfoListNoHandle =
                ScPlanUserInfoDao.getInsterce(this).queryVillageDataHandle(planId, villageName, 0, -1,sc_type)
            val userInfoListHandle =
                ScPlanUserInfoDao.getInsterce(this).queryVillageDataHandle(planId, villageName, 1, 0,sc_type)
            val userInfoListUpdate =
                ScPlanUserInfoDao.getInsterce(this).queryVillageDataHandle(planId, villageName, 1, 1,sc_type)
            // Header line with the three counts. Each group that is not empty then gets its own
            // heading and a comma-separated list of user IDs, so users 5 and 9 give "5,9".
            sb.append("$villageName   未安检${userInfoListNoHandle.size}条  已安检未上传${userInfoListHandle.size}条  已安检且上传${userInfoListUpdate.size}条\n")
            if (userInfoListNoHandle?.size!! > 0) {
                sb.append("未安检${userInfoListNoHandle.size}条 人员编号如下\n")
                userInfoListNoHandle?.forEachIndexed() { index, item ->
                    if (index == 0) {
                        sb.append(item.userId.toString())
                    } else {
                        sb.append(",${item.userId}")
                    }
                }
            }
            // Appended even for an empty group, so the next section always starts on a new line.
            sb.append("\n")
            if (userInfoListHandle?.size!! > 0) {
                sb.append("已安检未上传${userInfoListHandle.size}条 人员编号如下\n")
                userInfoListHandle?.forEachIndexed() { index, item ->
                    if (index == 0) {
                        sb.append(item.userId.toString())
                    } else {
                        sb.append(",${item.userId}")
                    }
                }
            }
            sb.append("\n")
            if (userInfoListUpdate?.size!! > 0) {
                sb.append("已安检且上传${userInfoListUpdate.size}条 人员编号如下\n")
                // Same join as the groups above, using a counter to leave the comma off the first
                // ID.
                var i = 0;
                    for (item in userInfoListUpdate){
                        if (i == 0) {
                            sb.append(item.userId.toString())
                        } else {
                            sb.append(",${item.userId}")
                        }
                        i++
                    }
            }
            val s = sb.toString();
           // An empty returned path is reported as failure and any other value as success.
           val resultPath= FileUtils.saveDataFile(s)
            runOnUiThread {
                ToastUtils.dismissTipDialog()
                if (TextUtils.isEmpty(resultPath)){
                    ToastUtils.toastFail("数据导出失败")
                }else{
                    ToastUtils.toastSuccess("数据导出成功")
                }
            }

        }
    }

    fun getData(){
        // Loads every record for the current plan, village and type, passing -1 for both group
        // flags. The result then replaces the field and is given to the adapter.
        result = ScPlanUserInfoDao.getInsterce(this)
            .queryVillageDataHandle(planId, villageName,-1, -1,
                sc_type)
        adapter!!.setList(result)
    }


    /**
     * Asks for read and write storage permission. Only if both are granted does it show the
     * confirmation dialog, whose confirm button calls dataExport. A denial does nothing.
     */
    fun setPermissionX() {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("是否要将本地数据导出?").setPositiveButton("确认") { dialog, which ->
                        dataExport()
                    }.setNeutralButton("取消", null)
                    builder.create().show()
                }
            }
    }


}
