/*
 * Home screen for the signed-in repair user: it shows their name and department, the current
 * repair tasks and a count of orders waiting to be accepted, and links to the submit, orders,
 * history and contact screens. onResume reloads the task list through getData and the pending
 * count through getDJDCount, so returning from any child screen refreshes both. getData keeps the
 * last fetched tasks in data_list. getLocationData filters that list by repairMan on a background
 * thread without contacting the server. The type extra received at start goes into every request
 * and into the orders and history screens.
 */
package com.pelsara.repair.activity.repair.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.bean.BaseGsonObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.repair.adapter.RepairDataAdapter
import com.pelsara.repair.activity.repair.bean.RepairInfo
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_repair_main2.*

import java.io.Serializable

/*   维修主页
* */
class RepairMainActivity : BaseActivity() {

    private var adapter: RepairDataAdapter? = null
    /**
     * Read from the launching intent's "type" extra, defaulting to 0, and forwarded to both API
     * calls and to the orders and history screens.
     */
    private var type =0
    /**
     * Holds the last successful server result and is the only source that getLocationData
     * searches.
     */
    private var data_list = ArrayList<RepairInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_main2)
        type=intent.getIntExtra("type",0)
        tv_userName.text = SystemConst.getInstance().repairUser!!.userName
        tv_unit.text = SystemConst.getInstance().repairUser!!.departName
        toolbarBack.setOnClickListener { finish() }
        ll_refresh.setOnClickListener {
            getData()
        }

        tv_luru.setOnClickListener {
            val intent=Intent(this,RepairSubmitActivity::class.java)
            startActivity(intent)
        }
        ll_orders.setOnClickListener {
            val intent=Intent(this,RepairOrdersActivity::class.java)
            intent.putExtra("type",type)
            startActivity(intent)
        }
        tv_history.setOnClickListener {
            val intent=Intent(this, RepairHistoryActivity::class.java)
            intent.putExtra("type",type)
            startActivity(intent)
        }
        tv_contact.setOnClickListener {
            val intent=Intent(this, ContactActivity::class.java)
            startActivity(intent)
        }
        /*搜索列表*/
        img_serach.setOnClickListener {
            val key = et_name.text.toString().trim()
            // A blank or whitespace-only key reloads from the server instead of filtering, which
            // restores the full list.
            if (TextUtils.isEmpty(key)) getData() else getLocationData(key)
        }
        initView()
    }


    /*本地数据查询*/
    private fun getLocationData(name: String) {
        ToastUtils.toastLoading(this)
        val list_data = ArrayList<RepairInfo>()
        // The shown list is cleared first, so a search with no match leaves the list empty and
        // only the empty-state text needs toggling.
        adapter!!.setList(list_data)
        Thread {
            data_list.forEach {
                // Case-sensitive substring match on repairMan; each matching task is copied into
                // list_data in data_list order.
                if (it.repairMan.contains(name)) {
                    LogUtils.d(it.repairMan)
                    list_data.add(it)
                }
            }
            // Views may only be touched on the main thread, so the filtered result is handed back
            // through runOnUiThread.
            runOnUiThread {
                ToastUtils.dismissTipDialog()
                if (list_data.size == 0) {
                    tv_empty_data.visibility = View.VISIBLE
                } else {
                    tv_empty_data.visibility = View.GONE
                    adapter!!.setList(list_data)
                }
            }
        }.start()
    }

    /*重新加载数据 -待接单的的数据 数量*/
    override fun onResume() {
        super.onResume()
        // onResume follows onCreate, so initView has already created adapter before either
        // callback dereferences it.
        getDJDCount()
        getData()
    }


    /*请求当前的维修任务数据*/
    fun getData() {
        ToastUtils.toastLoading(this)
        RepairApi.getApiUrl().getCurrentTask(SystemConst.getInstance().repairUser!!.userID,type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<RepairInfo>>() {
                override fun onSuccess(result: ArrayList<RepairInfo>?) {
                    ToastUtils.dismissTipDialog()
                    // data_list is rebuilt from each result, so local search reflects only the
                    // latest fetch; a null or empty result leaves it empty and gives the adapter a
                    // new empty list.
                    data_list.clear()
                    if (result == null || result.size == 0) {
                        tv_empty_data.visibility = View.VISIBLE
                        adapter!!.setList(ArrayList<RepairInfo>())
                    } else {
                        tv_empty_data.visibility = View.GONE
                        data_list.addAll(result)
                        // The adapter receives result itself rather than data_list, though both
                        // hold the same tasks at this point.
                        adapter!!.setList(result)

                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }

    /*请求 待接单的数据  显示 未处理的条数信息*/
    fun getDJDCount() {
        RepairApi.getApiUrl().getRepairPendingList(SystemConst.getInstance().repairUser!!.userID, "",type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<RepairInfo>>() {
                override fun onSuccess(result: ArrayList<RepairInfo>?) {
                    if (result != null && result.size > 0) {
                        // Three pending orders show as "(3)"; a null or empty result blanks the
                        // text.
                        tv_orders_count.text ="(" + result.size + ")"
                    } else {
                        tv_orders_count.text = ""
                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }


    /*recycleview 显示数据*/
    fun initView() {
        adapter = RepairDataAdapter(this, data_list, object : RepairDataAdapter.OnItemClickListeren {
            override fun onCallPhone(phont: String) {
                if (TextUtils.isEmpty(phont)) {
                    ToastUtils.toastInfo("电话号码不存在")
                    return
                }
                val intent = Intent(Intent.ACTION_DIAL)
                val data = Uri.parse("tel:$phont")
                intent.data = data
                startActivity(intent)
            }

            override fun onRepairChange(repairInfo: RepairInfo) {
                var bundle = Intent(this@RepairMainActivity, RepairChangeActivity::class.java)
                // Casting selects the Serializable putExtra overload, so RepairInfo must implement
                // Serializable; the same holds for the finish screen below.
                bundle.putExtra("repair", repairInfo as Serializable)
                startActivity(bundle)
            }

            override fun onRepairFinish(repairInfo: RepairInfo) {
                var bundle = Intent(this@RepairMainActivity, RepairFinishActivity::class.java)
                bundle.putExtra("repair", repairInfo as Serializable)
                startActivity(bundle)
            }
        })
        rv_list.adapter = adapter

    }
}
