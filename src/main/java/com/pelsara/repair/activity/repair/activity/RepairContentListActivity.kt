/*
 * Lists the repair content items for one project type and returns the user's selection to the
 * calling activity. onCreate builds the adapter over dataList, then reads the "xmtype" extra and,
 * if it is present, fetches the items for the current user's department. Fetched items replace the
 * contents of dataList and are passed to the adapter. The submit button reads the adapter's
 * selectMap and returns it under "data" with result code 1.
 */
package com.pelsara.repair.activity.repair.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.BxContentBean
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.bean.BaseGsonObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.repair.adapter.RepairContentAdapter
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.SystemConst

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class RepairContentListActivity : BaseActivity() {

    /**
     * Created in initView before the request starts, so onSuccess can rely on it being non-null.
     */
    private var adapter: RepairContentAdapter? = null
    /**
     * Shared with the adapter when the adapter is built, and refilled in place on each successful
     * fetch.
     */
    private var dataList = ArrayList<BxContentBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_content_list)
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        initView()

        // When the extra is null or empty, no fetch is made and a toast is shown, so the list
        // stays empty.
        val xmType = intent.getStringExtra("xmtype")

        if (!TextUtils.isEmpty(xmType)) {
            getRepairItem(xmType!!)
        } else {
            ToastUtils.toastInfo("获取项目类型失败")
        }

    }

    fun initView() {
        adapter = RepairContentAdapter(this@RepairContentListActivity, dataList)
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

        findViewById<LinearLayout>(R.id.ll_submit).setOnClickListener {
            val selectMap = adapter!!.selectMap
            // An empty selection keeps the screen open; otherwise the map is returned and the
            // activity finishes.
            if (selectMap.size == 0) {
                ToastUtils.toastInfo("请选择报修内容")
            } else {
                val intent = Intent()
                intent.putExtra("data", selectMap)
                // Callers must check for result code 1, not RESULT_OK (-1), to receive the
                // selection.
                setResult(1, intent)
                finish()
            }
        }
    }

    /**
     * @param xmtype 报修项目类型
     */
    fun getRepairItem(xmtype: String) {
        // The department ID comes from the logged-in user in SystemConst, which must be set or the
        // !! throws.
        RepairApi.getApiUrl()
            .getRepairItem(SystemConst.getInstance().repairUser!!.departID, xmtype)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<BxContentBean>>() {
                override fun onSuccess(result: ArrayList<BxContentBean>?) {
                    ToastUtils.dismissTipDialog()
                    // A null or empty response leaves the current list as it is instead of
                    // clearing it.
                    if (result != null && result.size != 0) {
                        dataList.clear()
                        dataList.addAll(result)
                        adapter!!.setList(dataList)
                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }
}
