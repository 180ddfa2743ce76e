/*
 * Shows a paged list of the signed-in repair user's past repair records, filtered by a status
 * spinner and a single date. A filter change, pull-to-refresh or tap on ll_refresh resets page to
 * 1 and calls getData, while pulling up increments page and calls it again. getData sends page,
 * limit, state, dateStr, the user ID and type to RepairApi. On the main thread it then merges the
 * result into data_list, which both the adapter and the empty-state view reflect. page, state and
 * dateStr are read when the request is built, so they must be set before getData runs.
 */
package com.pelsara.repair.activity.repair.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.bean.BasePageObserver
import com.pelsara.repair.activity.network.bean.ResponModel
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.repair.adapter.RepairHistoryAdapter
import com.pelsara.repair.activity.repair.bean.RepairInfo
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_repair_history.*

import java.io.Serializable
import java.text.SimpleDateFormat

/* 维修历史记录
* */
class RepairHistoryActivity : BaseActivity() {
    private var adapter: RepairHistoryAdapter? = null
    /**
     * Read from the launching intent's "type" extra, defaulting to 0, and sent unchanged with
     * every history request.
     */
    private var type = 0
    /**
     * One-based page number of the next request; onSuccess treats 1 as a fresh load and anything
     * higher as an append.
     */
    var page = 1
    private var limit = 15
    /**
     * Status filter sent as a string; "-1" matches the spinner's first entry, because
     * onItemSelected stores position minus one.
     */
    private var state = "-1"
    /**
     * Date filter in yyyy-MM-dd form, the same pattern the picker writes back, and shown on
     * tv_date.
     */
    var dateStr = DateUtil.getDateTime("yyyy-MM-dd")
    var data_list = ArrayList<RepairInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_history)
        type=intent.getIntExtra("type",0)
        toolbarBack.setOnClickListener { finish() }
        ll_refresh.setOnClickListener {
            page = 1
            getData()
        }
        // initView runs before the spinner is wired, so adapter already exists when any getData
        // result arrives and dereferences it.
        initView()
        initSpinneUserType()
    }

    /*创建一个下拉列表 获取订单状态更新 列表*/
    fun initSpinneUserType() {
        val adapter = ArrayAdapter.createFromResource(this, R.array.userType, R.layout.list_item_string)
        userType.adapter = adapter
        userType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Position 0 gives "-1" and position 2 gives "1"; the list is cleared here so rows
                // from the old filter disappear at once.
                state = (pos - 1).toString()
                page = 1
                data_list.clear()
                getData()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        }
    }

    /*请求已完成的任务列表数据*/
    fun getData() {
        ToastUtils.toastLoading(this)
        RepairApi.getApiUrl().getRepairHistoryList(
            page,
            limit,
            state,
            dateStr,
            SystemConst.getInstance().repairUser!!.userID,
            type
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BasePageObserver<ArrayList<RepairInfo>>() {
                override fun onSuccess(result: ResponModel<ArrayList<RepairInfo>>) {
                    ToastUtils.dismissTipDialog()
                    refreshLayout.finishLoadMore()
                    refreshLayout.finishRefresh()
                    // Only the first page replaces the list; refresh paths that do not clear
                    // beforehand keep showing old rows until this point.
                    if (page == 1) data_list.clear()
                    // A null data field leaves the list unchanged rather than clearing it.
                    result.data?.let { data_list.addAll(it) }
                    adapter!!.setList(data_list)
                    if (data_list.size <=0) {
                        refreshLayout.visibility = View.GONE
                        tv_empty_data.visibility = View.VISIBLE
                    } else {
                        tv_empty_data.visibility = View.GONE
                        refreshLayout.visibility = View.VISIBLE
                        // Stops further load-more once page exceeds totalPage: with totalPage 3,
                        // loading page 4 sets the footer to no more data, while page 3 still
                        // allows one more pull.
                        if (page > result.totalPage!!.toInt()) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    refreshLayout.finishLoadMore()
                    refreshLayout.finishRefresh()
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }

    /*使用Recyclerview 绑定数据*/
    fun initView() {
        // 刷新
        refreshLayout.setRefreshHeader(ClassicsHeader(this))
        refreshLayout.setRefreshFooter(ClassicsFooter(this))
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        // 上拉加载
        refreshLayout.setOnLoadMoreListener {
            // Incremented before the request so getData asks for the next page, and onSuccess then
            // appends because page is no longer 1.
            page++
            getData()
        }

        adapter = RepairHistoryAdapter(this, data_list, object : RepairHistoryAdapter.OnItemClickListeren {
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

            override fun onReceiveDetails(repairInfo: RepairInfo) {
                val bundle = Intent(this@RepairHistoryActivity, RepairFinishActivity::class.java)
                // The cast selects the Serializable overload of putExtra, so RepairInfo must be
                // Serializable or this throws ClassCastException.
                bundle.putExtra("repair", repairInfo as Serializable)
                startActivity(bundle)
            }

        })
        rv_list.adapter = adapter
        tv_date.text = dateStr
        tv_date.setOnClickListener {
            // The chosen date is formatted back to yyyy-MM-dd, and loading restarts from page 1
            // with an emptied list for that date.
            val pvTime = TimePickerBuilder(this,OnTimeSelectListener { date, v ->
                val s = SimpleDateFormat("yyyy-MM-dd").format(date)
                dateStr = s
                tv_date.text = dateStr
                page = 1
                data_list.clear()
                getData()
            }).setType(
                booleanArrayOf(true, true, true, false, false, false)
            ).setItemVisibleCount(6).setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true).setDecorView(rl_main).build()
            pvTime.show()
        }

    }
}
