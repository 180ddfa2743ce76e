/*
 * Shows the pending repair orders that RepairApi returns for the current repair user. The user can
 * filter them locally by repair man or phone, dial a number, and accept an order. On start getData
 * fills data_list, which the adapter shows. A search builds a separate filtered list from
 * data_list on a background thread, while an empty search reloads from the server. Accepting an
 * order may first ask for a date, then asks for confirmation, then calls onSubmit, whose success
 * calls getData again. initView must run before getData or getLocationData, because both use
 * adapter with !!.
 */
package com.pelsara.repair.activity.repair.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.bean.BaseGsonObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.repair.adapter.RepairOrdersAdapter
import com.pelsara.repair.activity.repair.bean.RepairInfo
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.dialog.DialogUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @ClassName:      RepairOrdersActivity
 * @Description:     维修工单
 */
class RepairOrdersActivity : BaseActivity() {

    /**
     * Read from the "type" intent extra, default 0, and passed unchanged to getRepairPendingList
     * to choose which list the server returns.
     */
    private var type = 0

    private var adapter: RepairOrdersAdapter? = null
    /**
     * Holds the last server result. getData clears and refills this same object, the one the
     * adapter was built with, and getLocationData filters from it.
     */
    private var data_list = ArrayList<RepairInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_orders)

        type = intent.getIntExtra("type", 0)

        this.findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { finish() }
        this.findViewById<LinearLayout>(R.id.ll_refresh).setOnClickListener { getData() }
        this.findViewById<ImageView>(R.id.img_serach).setOnClickListener {
            // Input that is blank after trim reloads the full list from the server instead of
            // filtering.
            var name = findViewById<EditText>(R.id.et_name).text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                getData()
            } else {
                getLocationData(name)
            }
        }

        initView()
        getData()
    }

    /**
     * Matches by case-sensitive substring, first on repairMan and then on repairPhone, so an order
     * matching both is added once. For example, name "138" keeps an order whose phone contains
     * 138.
     */
    private fun getLocationData(name: String) {
        ToastUtils.toastLoading(this)
        var list = ArrayList<RepairInfo>()
        // Shows an empty list while filtering runs; the same list object is handed back at the end
        // once it has been filled.
        adapter!!.setList(list)
        // The loop runs off the main thread, and views are touched only inside runOnUiThread.
        Thread {
            for (info in data_list) {
                if (info.repairMan.contains(name)) {
                    LogUtils.d(info.repairMan)
                    list.add(info)
                } else if (info.repairPhone.contains(name)) {
                    LogUtils.d(info.repairMan)
                    list.add(info)
                }
            }
            runOnUiThread {
                ToastUtils.dismissTipDialog()
                // With no match, the adapter keeps the empty list set above and only the
                // empty-data label changes.
                if (list.size == 0) {
                    findViewById<TextView>(R.id.tv_empty_data).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_empty_data).visibility = View.GONE
                    adapter!!.setList(list)
                }
            }
        }.start()
    }

    private fun initView() {
        adapter = RepairOrdersAdapter(this, data_list, object : RepairOrdersAdapter.OnItemClickListeren {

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

            override fun onReceiveOrder(repairInfo: RepairInfo) {
                // An order without appointmentDate needs a date picked first; otherwise an empty
                // date string is sent.
                if (TextUtils.isEmpty(repairInfo.appointmentDate)) {
                    DialogUtils.setReserveDataDialog(this@RepairOrdersActivity) { date: String ->
                        submitTs(repairInfo, date)
                    }
                } else {
                    submitTs(repairInfo, "")
                }
            }


        })
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
    }

    fun submitTs(repairInfo: RepairInfo, date: String) {
        // The prompt puts repairLimitTime in as the number of hours allowed to finish the order.
        // Only the positive button submits.
        AlertDialog.Builder(this).setTitle("接单后需要在" + repairInfo.repairLimitTime + "小时内完成，您是否确认接单?")
            .setPositiveButton("确认") { _, _ ->
                onSubmit(repairInfo.repairID, date)
            }.setNeutralButton("取消", null).create().show()
    }

    /**
     * 获取报修记录
     */
    fun getData() {
        // SystemConst must already hold repairUser when this runs. The empty string argument is
        // passed as it stands.
        RepairApi.getApiUrl().getRepairPendingList(SystemConst.getInstance().repairUser!!.userID, "", type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<RepairInfo>>() {

                override fun onSuccess(result: ArrayList<RepairInfo>?) {
                    ToastUtils.dismissTipDialog()
                    // Cleared even when result is null, so a null reply ends with an empty list
                    // and the empty-data label shown.
                    data_list.clear()
                    if (result != null) {
                        data_list.addAll(result)
                    }
                    adapter!!.setList(data_list)
                    if (data_list.size == 0) {
                        findViewById<TextView>(R.id.tv_empty_data).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_empty_data).visibility = View.GONE
                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }

    /**
     * 一键接单
     */
    fun onSubmit(repairId: String, date: String) {
        RepairApi.getApiUrl().saveRepair_JD(repairId, date)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<RepairInfo>>() {

                // The returned list is ignored. The pending list is reloaded so the accepted
                // order's new state comes from the server.
                override fun onSuccess(result: ArrayList<RepairInfo>?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastSuccess("接单成功")
                    getData()
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }
}
