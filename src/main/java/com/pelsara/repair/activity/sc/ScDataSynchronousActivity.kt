/*
 * Lets the user pick which security-check data to download: the plan-state list and four plan
 * check types. Each ticked category runs in a background task that writes its data into the local
 * DAOs. Before a task starts, an app-wide counter on MyApplication goes up by one. The task's
 * UI-thread callback, updateMainData, takes it down by one, and the last callback ends the sync.
 * setImgRefresh records each category's status (0 idle, 1 running, 2 success, 3 failure) in the
 * app-wide sync map and shows it as an icon. onCreate reads that map back, so a reopened screen
 * still shows the earlier progress. Plans are fetched per stored cycle, so cycles are loaded first
 * when the table is empty.
 */
package com.pelsara.repair.activity.sc

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.ImageView

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.pelsara.repair.R
import com.pelsara.repair.activity.MyApplication
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import com.pelsara.repair.core.util.SnackbarUtil
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.db.dao.ScCycleDao
import com.pelsara.repair.db.dao.ScPlanDao
import com.pelsara.repair.db.dao.ScPlanStateDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScCycle
import com.pelsara.repair.db.entiey.ScPlan
import com.pelsara.repair.db.entiey.ScPlanState
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_sc_data_synchronous.*

import org.apache.commons.lang.StringUtils

import unnamed.ThreadPoolManager

class ScDataSynchronousActivity : BaseActivity() {
    /**
     * The logged-in user; its corpId and realname are sent with the service calls.
     */
    private lateinit var scUser: ScUser
    private var operatingAnim: Animation? = null
    /**
     * Filled on a worker thread by dataStateRefresh and only read inside that same task.
     */
    private lateinit var statusArray: JsonArray
    private var sum = 0
    private var selectNum = 0
    private val synMap = HashMap<Int, Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_data_synchronous)
        // The !! throws here if no logged-in user is stored, so the screen cannot open without
        // one.
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rote_animation)
        val lin = LinearInterpolator()
        // The linear interpolator turns the icon at a constant speed for as long as the animation
        // runs.
        operatingAnim!!.interpolator = lin
        tv_synchronous.setOnClickListener {
            // allSelect stays hidden until updateMainData sees the outstanding-task counter reach
            // zero.
            allSelect.visibility = View.GONE
            dataRefresh()
        }

        llBack.setOnClickListener { finish() }
        val cycles = ScCycleDao.getInsterce(this).all
        // dataSynRefresh loops over the stored cycles, so plans can only be downloaded once cycles
        // exist locally.
        if (cycles.size <= 0) {
            getCycle()
        }

        // The map lives on the application, so it outlasts this activity. It restores the ticks
        // and icons from a sync started by an earlier instance.
        if (MyApplication.getInstance().getSynMap().size > 0) {
            val iterator = MyApplication.getInstance().getSynMap().keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val view: CheckBox = when (key) {
                    MeterReaderUtils.PLAN_AJSTATE -> cb_state
                    MeterReaderUtils.PLAN_RECHECK -> cb_recheck
                    MeterReaderUtils.PLAN_TEMP -> cb_temp
                    MeterReaderUtils.PLAN_SC -> cb_sc
                    MeterReaderUtils.PLAN_FOCUS -> cb_focus
                    else -> cb_recheck
                }
                view.isChecked = true
                setImgRefresh(MyApplication.getInstance().getSynMap()[key]!!, key)
                // Finished entries (2 success, 3 failure) are shown once and then dropped. Running
                // entries (1) stay so a later reopen still shows them.
                if (MyApplication.getInstance().getSynMap()[key] == 2 || MyApplication.getInstance().getSynMap()[key] == 3) {
                    iterator.remove()
                }

            }
        }

    }

    /**
     * The counter goes up before each task starts. Task callbacks are posted to the UI thread,
     * which is busy running this method, so none can run until it returns. With three boxes ticked
     * the counter reaches 3, and it falls to 0 only after all three callbacks.
     */
    fun dataRefresh() {

        if (cb_state.isChecked) {
            MyApplication.getInstance().setSynNum(MyApplication.getInstance().getSynNum() + 1)
            dataStateRefresh()
        }
        if (cb_sc.isChecked) {
            MyApplication.getInstance().setSynNum(MyApplication.getInstance().getSynNum() + 1)
            dataScRefresh(MeterReaderUtils.PLAN_SC)
        }
        if (cb_temp.isChecked) {
            MyApplication.getInstance().setSynNum(MyApplication.getInstance().getSynNum() + 1)
            dataScRefresh(MeterReaderUtils.PLAN_TEMP)
        }
        if (cb_recheck.isChecked) {
            MyApplication.getInstance().setSynNum(MyApplication.getInstance().getSynNum() + 1)
            dataScRefresh(MeterReaderUtils.PLAN_RECHECK)
        }
        if (cb_focus.isChecked) {
            MyApplication.getInstance().setSynNum(MyApplication.getInstance().getSynNum() + 1)
            dataScRefresh(MeterReaderUtils.PLAN_FOCUS)
        }
    }

    /**
     * Replaces the local plan-state table with the server list for the user's corp and reports 2
     * or 3 to the state icon.
     */
    fun dataStateRefresh() {
        setImgRefresh(1, MeterReaderUtils.PLAN_AJSTATE)
        val runnable = Runnable {
            // Starts as failure. It becomes success only when a non-empty array was parsed and
            // stored, so a null or empty reply shows the failure icon.
            var index = 3
            val result = SecurityCheckService.getPlanState(this@ScDataSynchronousActivity, scUser.corpId!!)
            try {
                if (result != null && result.length > 0) {
                    statusArray = JsonParser().parse(result).asJsonArray
                    if (statusArray.size() > 0) {
                        // The old states are deleted only once a non-empty reply arrives. An
                        // exception after this point leaves the table partly filled and the status
                        // at 3.
                        ScPlanStateDao.getInsterce(this@ScDataSynchronousActivity).delAll()
                        for (i in statusArray) {
                            val scPlanState = ScPlanState()
                            scPlanState.id = i.asJsonObject.get("ID").asInt
                            scPlanState.stateName = i.asJsonObject.get("StateName").asString
                            ScPlanStateDao.getInsterce(this@ScDataSynchronousActivity).add(scPlanState)
                        }
                        index = 2
                    }
                }
            } catch (e: Exception) {
                index = 3
                e.printStackTrace()
            }
            // The icon and the counter are updated on the UI thread because both touch views.
            runOnUiThread {
                setImgRefresh(index, MeterReaderUtils.PLAN_AJSTATE)
                updateMainData()
            }
        }
        ThreadPoolManager.getInstance().addTask("TAG", runnable)
    }

    /**
     * The same flow for any plan check type. The download work happens in dataSynRefresh on a
     * worker, and its 2 or 3 result drives the icon.
     */
    fun dataScRefresh(checkType: Int) {
        setImgRefresh(1, checkType)
        val runnable = Runnable {
            val index = dataSynRefresh(checkType)
            runOnUiThread {
                setImgRefresh(index, checkType)
                updateMainData()
            }
        }
        ThreadPoolManager.getInstance().addTask("TAG", runnable)
    }

    /**
     * The counter is shared across every category's task. Each call removes one finished task, and
     * only the call that brings it to zero shows the finish toast and brings back the selection
     * area.
     */
    @Synchronized
    fun updateMainData() {
        MyApplication.getInstance().setSynNum(MyApplication.getInstance().getSynNum() - 1)
        Logger.d("ceshi----sun=$sum")
        if (MyApplication.getInstance().getSynNum() == 0) {
            Logger.d("ThreadPoolManager结束 -----end-----")
            ToastUtils.dismissTipDialog()
            ToastUtils.toastSuccess("同步结束")
            allSelect.visibility = View.VISIBLE
        }
    }

    /**
     * Runs on a worker thread, called from dataSynRefresh. An empty reply returns without touching
     * the table. Parse errors and missing fields throw to the caller, which reports failure.
     */
    fun getPlanData(checkType: Int, cycleId: Int) {

        val result = SecurityCheckService.getPlan(this@ScDataSynchronousActivity, scUser.realname!!, cycleId, checkType)
        if (StringUtils.isEmpty(result)) return

        val array = JsonParser().parse(result).asJsonArray
        if (array != null && array.size() > 0) {
            // Old downloaded plans of this type are cleared only when the reply holds at least one
            // entry. Only entries with IsDownload equal to 1 are stored again.
            ScPlanDao.getInsterce(this@ScDataSynchronousActivity).delDownload(checkType)
            for (i in array) {
                if (i.asJsonObject.get("IsDownload").asInt == 1) {
                    val plan = ScPlan()
                    // The local row key is a fresh uuid. The server's plan id is kept separately
                    // in planId.
                    plan.id = StringUtil.uuid()
                    plan.checkType = checkType
                    plan.planId = i.asJsonObject.get("PlanID").asInt
                    plan.planName = i.asJsonObject.get("PlanName").asString
                    plan.checkerName = i.asJsonObject.get("CheckerName").asString
                    plan.villageName = i.asJsonObject.get("VillageName").asString
                    plan.planDate = i.asJsonObject.get("PlanDate").asString
                    plan.createDate = i.asJsonObject.get("CreateDate").asString
                    plan.createMan = i.asJsonObject.get("CreateMan").asString
                    plan.download = i.asJsonObject.get("IsDownload").asInt
                    plan.corpId = i.asJsonObject.get("CorpID").asInt
                    plan.temporaryPlan = i.asJsonObject.get("IsTemporaryPlan").asInt
                    plan.yplanId = i.asJsonObject.get("YPlanID").asInt
                    plan.cycleId = i.asJsonObject.get("CycleID").asInt
                    plan.huShu = i.asJsonObject.get("HuShu").asInt
                    ScPlanDao.getInsterce(this@ScDataSynchronousActivity).add(plan, checkType)

                }
            }
        }
    }


    /**
     * Returns 2 if every step succeeds, or 3 if any exception is thrown. An exception stops the
     * remaining plans, and rows written before it stay in the database.
     */
    fun dataSynRefresh(checkType: Int): Int {
        var index = 2
        try {
            val cycles = ScCycleDao.getInsterce(this).all
            for (cycle in cycles) {
                getPlanData(checkType, cycle.cycleId as Int)
            }

            // Reads back every local plan of this type, including those just stored from all
            // cycles.
            val plans = ScPlanDao.getInsterce(this).query(checkType)
            for (plan in plans) {
                val planUserArray = SecurityCheckService.getPlanUser(this@ScDataSynchronousActivity, plan.planId as Int, checkType)

                //更新是否下载计划状态
                SecurityCheckService.updatePlanState(this@ScDataSynchronousActivity, plan.planId as Int, checkType)

                //完成安检信息
                val planUserFinishArray = SecurityCheckService.getFinishSafeCheck(this@ScDataSynchronousActivity, plan.planId as Int, checkType)
                // The finished-check loop below sits inside this check, so a plan with no users
                // never has statuses updated.
                if (planUserArray != null && planUserArray.size > 0) {
                    for (i in planUserArray) {
                        // Keeps a user only if the plan's village text contains the user's
                        // village. For example, plan village "East,West" keeps a user from "West".
                        // A null user village throws, which ends in failure.
                        if (plan.villageName.toString().indexOf(i.villageName!!) >= 0) {
                            //根据用户id查询是否存在
                            val id = ScPlanUserInfoDao.getInsterce(this@ScDataSynchronousActivity).query(i.userID!!, checkType, i.villageName)
                            // A user already stored for this type and village is left alone, so
                            // repeated syncs do not add duplicates.
                            if (id <= 0) {
                                //删除无状态的用户
                                ScPlanUserInfoDao.getInsterce(this@ScDataSynchronousActivity).delByNoStatus(i.userID!!, checkType, i.villageName)
                                val info = ScPlanUserInfo()
                                info.id = StringUtil.uuid()
                                info.checkType = checkType
                                info.userId = i.userID
                                info.userName = i.userName
                                info.address = i.address
                                // The inspection address starts as a copy of the account address.
                                info.ajaddress = i.address
                                info.accountBalance = i.accountBalance
                                info.mobilePhone = i.mobilePhone
                                // Numbers are stored as text, and only when present. Otherwise the
                                // field keeps its default.
                                if (i.totalBuyGas != null) {
                                    info.totalBuyGas = i.totalBuyGas.toString()
                                }

                                info.lastChangeMeterDate = i.lastChangeMeterDate
                                info.meterNumber = i.meterNumber
                                info.meterType = i.meterType
                                info.songQiDate = i.songQiDate
                                if (i.lastChargePointer != null) {
                                    info.lastChargePointer = i.lastChargePointer.toString()
                                }

                                info.villageName = i.villageName
                                info.factoryName = i.factoryName
                                info.rownumber = i.rownumber
                                info.lastChargeDate = i.lastChargeDate
                                info.villageId = i.villageID
                                info.planId = i.planID
                                info.lastSafeDate = i.lastSafeDate

                                info.biaoxiang = i.biaoxiang
                                info.biaomodel = i.biaomodel
                                info.waterType = i.waterType
                                info.otherDanger = i.otherDanger
                                // New users start with status 0 and dataUpdate 0. The
                                // finished-check loop below sets both to 1.
                                info.status = 0
                                info.dataUpdate = 0
                                LogUtils.v("......" + info.toString())
                                ScPlanUserInfoDao.getInsterce(this@ScDataSynchronousActivity).add(info, checkType)

                            }
                        }
                    }
                    // This timestamp and the one after the loop mark how long the status updates
                    // take.
                    Logger.i(DateUtil.getDateTime())
                    for (j in planUserFinishArray) {
                        //修改状态
                        val planUser = ScPlanUserInfoDao.getInsterce(this@ScDataSynchronousActivity).queryScUser(j.gasUserID!!, plan.planId!!, checkType)
                        if (planUser != null) {
                            planUser.status = 1
                            planUser.dataUpdate = 1
                            ScPlanUserInfoDao.getInsterce(this@ScDataSynchronousActivity).edit(planUser, checkType)
                        }
                    }
                    Logger.i(DateUtil.getDateTime())

                }
            }

        } catch (e: Exception) {
            index = 3
            e.printStackTrace()
        }
        return index
    }


    /**
     * Loads the cycle list for the user's corp on a separate plain thread, with the loading
     * indicator shown meanwhile.
     */
    private fun getCycle() {
        getDialog()?.showLoading()
        Thread(Runnable {
            val result = SecurityCheckService.getCycleData(this@ScDataSynchronousActivity, scUser.corpId!!)
            // Computed before parsing. The "no data" message shows only for an empty reply, not
            // when parsing fails.
            val empty = StringUtils.isEmpty(result)
            if (!empty) {
                try {
                    val array = JsonParser().parse(result).asJsonArray
                    if (array != null && array.size() > 0) {
                        // Existing cycles are replaced only by a non-empty array. Any exception is
                        // only printed, so the cycle table can stay empty and later plan syncs
                        // then fetch nothing.
                        ScCycleDao.getInsterce(this@ScDataSynchronousActivity).delAll()
                        for (i in array) {
                            val cycle = ScCycle()
                            cycle.id = StringUtil.uuid()
                            cycle.cycleId = i.asJsonObject.get("CycleID").asInt
                            cycle.cycleName = i.asJsonObject.get("CycleName").asString
                            cycle.cycleStartDate = i.asJsonObject.get("CycleStartDate").asString
                            cycle.cycleEndDate = i.asJsonObject.get("CycleEndDate").asString
                            cycle.corpId = i.asJsonObject.get("CorpID").asInt
                            cycle.createDate = i.asJsonObject.get("CreateDate").asString
                            cycle.optId = i.asJsonObject.get("OptID").asInt
                            // Each cycle is tagged with the logged-in user's name.
                            cycle.username = scUser.username
                            ScCycleDao.getInsterce(this@ScDataSynchronousActivity).add(cycle)

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            runOnUiThread {
                getDialog()?.hideLoading()
                if (empty) {
                    // cycle here is the layout view of that id, because the loop variable is out
                    // of scope in this lambda.
                    SnackbarUtil.showError(cycle, "无数据")
                }
            }
        }).start()
    }

    /**
     * Touches views, so it must be called on the UI thread. Unknown types update the state icon
     * but are still stored under their own key.
     */
    fun setImgRefresh(index: Int, checkType: Int) {
        val view: ImageView = when (checkType) {
            MeterReaderUtils.PLAN_AJSTATE -> img_result
            MeterReaderUtils.PLAN_RECHECK -> img_recheck
            MeterReaderUtils.PLAN_TEMP -> img_temp
            MeterReaderUtils.PLAN_SC -> img_sc
            MeterReaderUtils.PLAN_FOCUS -> img_focus
            else -> img_result
        }

        // The status goes into the app-wide map before the icon changes, which lets onCreate
        // restore it later.
        MyApplication.getInstance().setSynMap(checkType, index)

        //不同的状态设置对应的图片
        if (index == 0) {
            view.setImageResource(R.mipmap.icon_refresh)
        }

        if (index == 1) {
            view.setImageResource(R.mipmap.icon_refresh)
            view.startAnimation(operatingAnim)
        }
        if (index == 2) {
            view.clearAnimation()
            view.setImageResource(R.mipmap.icon_success)
            // Success removes the entry, so a finished category is not restored when the screen is
            // reopened.
            MyApplication.getInstance().getSynMap().remove(checkType)
        }
        // A failure stays in the map with 3 until onCreate shows it once and removes it.
        if (index == 3) {
            view.clearAnimation()
            view.setImageResource(R.mipmap.icon_fail)
        }

    }
}
