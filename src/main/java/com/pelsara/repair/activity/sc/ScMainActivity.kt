/*
 * Runs the safety-check home screen. On creation it reads the logged-in ScUser and fetches cycle
 * plans for that user's corpId on a worker thread. It keeps the parsed JSON array in cycleList and
 * replaces the ScCycleDao cache with it. The cycle and focus buttons read cycleList: while it is
 * still null they only show a toast, and otherwise they open a full-window dialog listing its
 * entries. Picking a row starts ScCycleActivity or ScFocusActivity with that entry's CycleID as
 * the int extra "cycleId". Other buttons open the center, temp and recheck screens directly, and a
 * SwitchChaoBiaoBus event closes the activity.
 */
package com.pelsara.repair.activity.sc

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.cycle.ScCycleActivity
import com.pelsara.repair.activity.sc.focus.ScFocusActivity
import com.pelsara.repair.activity.sc.recheck.ScRecheckActivity
import com.pelsara.repair.activity.sc.temp.ScTempActivity
import com.pelsara.repair.bus.SwitchChaoBiaoBus
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.SnackbarUtil
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.db.dao.ScCycleDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScCycle
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService

import kotlinx.android.synthetic.main.activity_main_sc.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScMainActivity : BaseActivity() {

    /**
     * Set in onCreate before getCycle runs, because the worker thread reads scUser.corpId and the
     * cache loop reads scUser.username.
     */
    private lateinit var scUser: ScUser
    /**
     * Stays null until the fetch delivers a non-empty string, so the buttons toast instead of
     * opening a list while the request is pending or after an empty reply. Once parsed it may be
     * an empty array, which opens a dialog with zero rows.
     */
    private var cycleList: JsonArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_sc)
        settingTopBarHeighe(view)
        EventBus.getDefault().register(this)
        // Needs a logged-in user row to exist: if queryLoginOne returns null, the !! throws and
        // the screen cannot start.
        scUser = ScUserDao.getInsterce(this@ScMainActivity).queryLoginOne()!!
        // Starts the fetch without waiting for it, so the click listeners below are live before
        // cycleList is filled.
        this.getCycle() //设置周期计划
        this.toolbarBack.setOnClickListener { finish() }
        this.more.setOnClickListener { this.startActivity(Intent(this, ScCenterActivity::class.java)) }
        // The check reads cycleList at click time, so a tap made before the worker's result is
        // posted sees null and toasts.
        this.cycle.setOnClickListener {
            if (cycleList != null) {
                openCycleList()
            } else {
                ToastUtils.toastInfo("没有周期计划")
            }
        }
        this.temp.setOnClickListener { this.startActivity(Intent(this, ScTempActivity::class.java)) }
        this.recheck.setOnClickListener { this.startActivity(Intent(this, ScRecheckActivity::class.java)) }
        // Uses the same cycleList as the cycle button, so both dialogs list the same entries and
        // differ only in the activity that a row opens.
        this.focus.setOnClickListener {
            if (cycleList != null) {
                openFocusList()
            } else {
                ToastUtils.toastInfo("没有集中计划")
            }
        }
    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchChaoBiaoBus(event: SwitchChaoBiaoBus) {
        this.finish()
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate, so EventBus stops delivering SwitchChaoBiaoBus
        // to a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 获取周期计划的数据
     */
    private fun getCycle() {
        // The indicator stays up until the worker posts back to the UI thread and hideLoading runs
        // there.
        dialog?.showLoading()
        Thread(Runnable {
            // Runs on the worker thread because it is a blocking service call, and scUser.corpId
            // must be non-null or the !! throws inside the thread.
            val result: String = SecurityCheckService.getCycleData(this@ScMainActivity, scUser.corpId!!)
            // The parsing, the field write, the cache update and the snackbar all run on the UI
            // thread, so cycleList is only written there.
            runOnUiThread {
                dialog?.hideLoading()
                // Only an empty string counts as no data. Any other text must be a JSON array, or
                // Gson's asJsonArray throws.
                if (result!!.length > 0) {
                    val parser = JsonParser()
                    cycleList = parser.parse(result).asJsonArray
                    // With a reply of "[]" the cache is not cleared and keeps earlier rows, but
                    // cycleList still becomes an empty array.
                    if (cycleList!!.size() > 0) {
                        // The cache is replaced, not merged: with 3 entries the old rows are
                        // deleted and exactly 3 new rows are added.
                        ScCycleDao.getInsterce(this@ScMainActivity).delAll() //缓存周期计划
                        for (jsonElement in cycleList!!) {
                            val scCycle = ScCycle()
                            // Each cached row gets a fresh uuid as its own id, separate from the
                            // server's CycleID, so every refetch produces new ids for the same
                            // cycles.
                            scCycle.id = StringUtil.uuid()
                            // Each named field must be present and convertible, or Gson throws
                            // partway through the loop, leaving only some rows cached.
                            scCycle.cycleId = jsonElement.asJsonObject.get("CycleID").asInt
                            scCycle.cycleName = jsonElement.asJsonObject.get("CycleName").asString
                            scCycle.cycleStartDate = jsonElement.asJsonObject.get("CycleStartDate").asString
                            scCycle.cycleEndDate = jsonElement.asJsonObject.get("CycleEndDate").asString
                            scCycle.corpId = jsonElement.asJsonObject.get("CorpID").asInt
                            scCycle.createDate = jsonElement.asJsonObject.get("CreateDate").asString
                            scCycle.optId = jsonElement.asJsonObject.get("OptID").asInt
                            // Tags each cached row with the logged-in user's name, which comes
                            // from the local ScUser and not from the response.
                            scCycle.username = scUser.username
                            ScCycleDao.getInsterce(this@ScMainActivity).add(scCycle)
                        }
                    }
                } else {
                    // Anchored on the cycle button view so the snackbar has a view to attach to.
                    SnackbarUtil.showError(cycle, "无数据")
                }
            }
        }).start()
    }

    /**
     * 打开周期计划
     */
    private fun openCycle() {
        dialog?.showLoading()
        Thread(Runnable {
            val result: String = SecurityCheckService.getCycleData(this@ScMainActivity, scUser.corpId!!)
            runOnUiThread {
                dialog?.hideLoading()
                if (result!!.length > 0) {
                    val parser = JsonParser()
                    cycleList = parser.parse(result).asJsonArray
                    if (cycleList!!.size() > 0) {
                        ScCycleDao.getInsterce(this@ScMainActivity).delAll() //缓存周期计划
                        for (jsonElement in cycleList!!) {
                            val scCycle = ScCycle()
                            scCycle.id = StringUtil.uuid()
                            scCycle.cycleId = jsonElement.asJsonObject.get("CycleID").asInt
                            scCycle.cycleName = jsonElement.asJsonObject.get("CycleName").asString
                            scCycle.cycleStartDate = jsonElement.asJsonObject.get("CycleStartDate").asString
                            scCycle.cycleEndDate = jsonElement.asJsonObject.get("CycleEndDate").asString
                            scCycle.corpId = jsonElement.asJsonObject.get("CorpID").asInt
                            scCycle.createDate = jsonElement.asJsonObject.get("CreateDate").asString
                            scCycle.optId = jsonElement.asJsonObject.get("OptID").asInt
                            scCycle.username = scUser.username
                            ScCycleDao.getInsterce(this@ScMainActivity).add(scCycle)
                        }
                    }
                    openCycleList()
                } else {
                    SnackbarUtil.showError(cycle, "无数据")
                }
            }
        }).start()
    }

    /**
     * Builds a new dialog and adapter on every call, reading cycleList when rows bind, so the list
     * shows whatever the field holds at that moment.
     */
    private fun openCycleList() {
        val view = LayoutInflater.from(this@ScMainActivity).inflate(R.layout.dialog_sc, null)
        val fg = view.findViewById<LinearLayout>(R.id.fg)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

        // Refers to the inherited activity dialog, because the local dialog declared below shadows
        // that name only from its own declaration onward.
        if (dialog!!.isShowing)
            dialog!!.dismiss()

        val dialog = Dialog(this@ScMainActivity)
        dialog.setContentView(view)

        val window = dialog.window
        // Zero decor padding, MATCH_PARENT width and height and a transparent background let the
        // inflated dialog_sc layout fill the window with its own look.
        window!!.setGravity(Gravity.CENTER)
        window.decorView.setPadding(0, 0, 0, 0)
        window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))  //设置window背景透明

        // The dialog can be closed by an outside touch, by back, by a tap on fg or by picking a
        // row.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()

        fg.setOnClickListener { dialog.dismiss() }

        var linearLayoutManager = LinearLayoutManager(this@ScMainActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        val recycledViewPool = recyclerView.getRecycledViewPool()
        // View type 0 is the only type this adapter produces, so a pool limit of 0 means scrapped
        // rows are not kept in the pool and new rows are inflated instead.
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool) //不回收类型0的条目视图
        recyclerView.addItemDecoration(DividerItemDecoration(this@ScMainActivity, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(this@ScMainActivity).inflate(R.layout.item_sc_main_cycle, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val serial = holder.serial
                // Serial numbers are 1-based: the row at position 0 shows "1" and position 4 shows
                // "5".
                serial.text = (position + 1).toString()
                val name = holder.name
                name.text = cycleList!![position].asJsonObject.get("CycleName").asString
                val startTime = holder.startTime
                startTime.text = cycleList!![position].asJsonObject.get("CycleStartDate").asString
                val endTime = holder.endTime
                endTime.text = cycleList!![position].asJsonObject.get("CycleEndDate").asString
                val item = holder.item
                // Closes the list before starting ScCycleActivity, so going back returns to this
                // screen without the dialog.
                item.setOnClickListener {
                    dialog.dismiss()
                    val intent = Intent(this@ScMainActivity, ScCycleActivity::class.java)
                    intent.putExtra("cycleId", cycleList!![position].asJsonObject.get("CycleID").asInt)
                    this@ScMainActivity.startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                // Counted from the field at call time; cycleList is non-null here because the
                // buttons check it before this dialog opens.
                return cycleList!!.size()
            }
        }
    }

    /**
     * 打开集中计划
     */
    private fun openFocus() {
        dialog?.showLoading()
        Thread(Runnable {
            val result: String = SecurityCheckService.getCycleData(this@ScMainActivity, scUser.corpId!!)
            runOnUiThread {
                dialog?.hideLoading()
                if (result!!.length > 0) {
                    val parser = JsonParser()
                    cycleList = parser.parse(result).asJsonArray
                    if (cycleList!!.size() > 0) {
                        ScCycleDao.getInsterce(this@ScMainActivity).delAll() //缓存周期计划
                        for (jsonElement in cycleList!!) {
                            val scCycle = ScCycle()
                            scCycle.id = StringUtil.uuid()
                            scCycle.cycleId = jsonElement.asJsonObject.get("CycleID").asInt
                            scCycle.cycleName = jsonElement.asJsonObject.get("CycleName").asString
                            scCycle.cycleStartDate = jsonElement.asJsonObject.get("CycleStartDate").asString
                            scCycle.cycleEndDate = jsonElement.asJsonObject.get("CycleEndDate").asString
                            scCycle.corpId = jsonElement.asJsonObject.get("CorpID").asInt
                            scCycle.createDate = jsonElement.asJsonObject.get("CreateDate").asString
                            scCycle.optId = jsonElement.asJsonObject.get("OptID").asInt
                            scCycle.username = scUser.username
                            ScCycleDao.getInsterce(this@ScMainActivity).add(scCycle)
                        }
                    }
                    openFocusList()
                } else {
                    SnackbarUtil.showError(cycle, "无数据")
                }
            }
        }).start()
    }

    /**
     * Builds the same kind of full-window list as openCycleList over cycleList, but it does not
     * dismiss the inherited dialog first, and a row opens ScFocusActivity.
     */
    private fun openFocusList() {
        val view = LayoutInflater.from(this@ScMainActivity).inflate(R.layout.dialog_sc, null)
        val fg = view.findViewById<LinearLayout>(R.id.fg)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val dialog = Dialog(this@ScMainActivity)
        dialog.setContentView(view)

        val window = dialog.window
        window!!.setGravity(Gravity.CENTER)
        window.decorView.setPadding(0, 0, 0, 0)
        window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))  //设置window背景透明

        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()

        fg.setOnClickListener { dialog.dismiss() }

        var linearLayoutManager = LinearLayoutManager(this@ScMainActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        val recycledViewPool = recyclerView.getRecycledViewPool()
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool) //不回收类型0的条目视图
        recyclerView.addItemDecoration(DividerItemDecoration(this@ScMainActivity, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(this@ScMainActivity).inflate(R.layout.item_sc_main_cycle, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val serial = holder.serial
                // The same 1-based numbering as the cycle list: position 2 shows "3".
                serial.text = (position + 1).toString()
                val name = holder.name
                name.text = cycleList!![position].asJsonObject.get("CycleName").asString
                val startTime = holder.startTime
                startTime.text = cycleList!![position].asJsonObject.get("CycleStartDate").asString
                val endTime = holder.endTime
                endTime.text = cycleList!![position].asJsonObject.get("CycleEndDate").asString
                val item = holder.item
                // The click handler captures this row's position, so a tap always sends the
                // CycleID of the entry that was bound here.
                item.setOnClickListener {
                    dialog.dismiss()
                    val intent = Intent(this@ScMainActivity, ScFocusActivity::class.java)
                    intent.putExtra("cycleId", cycleList!![position].asJsonObject.get("CycleID").asInt)
                    this@ScMainActivity.startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                return cycleList!!.size()
            }
        }
    }

    /**
     * Looks up the five row views once when an item_sc_main_cycle row is inflated, so binding only
     * sets their text and the click listener on item.
     */
    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView = view.findViewById(R.id.serial)
        var name: TextView = view.findViewById(R.id.name)
        var startTime: TextView = view.findViewById(R.id.startTime)
        var endTime: TextView = view.findViewById(R.id.endTime)
        var item: LinearLayout = view.findViewById(R.id.item)
    }

}
