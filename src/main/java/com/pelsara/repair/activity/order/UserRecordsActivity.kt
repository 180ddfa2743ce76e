/*
 * Shows one of two record lists for a user, chosen by the integer "type" extra: 0 loads payment
 * records, and 1 loads HcDataBean records and retitles the screen. onCreate reads the "areaCode"
 * and "gasUserId" extras and calls getPayData or getHcData. Each of these shows a loading dialog,
 * fetches its list on the IO scheduler and handles the reply on the main thread. A non-empty
 * result hides the empty-data label and passes the list to initPayView or initHcView, which bind a
 * new adapter to the single rv_list; a null or empty result shows the label instead.
 */
package com.pelsara.repair.activity.order

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.HcDataBean
import com.pelsara.repair.activity.bean.InstructData
import com.pelsara.repair.activity.bean.PayRecordBean
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.bean.BaseGsonObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.repair.adapter.RepairHistoryAdapter
import com.pelsara.repair.activity.repair.bean.RepairInfo
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.DateUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 用户充值 回传 历史
 */
class UserRecordsActivity : BaseActivity() {


    private  var adapter: RepairHistoryAdapter?=null
    private var  type =0
    private var page = 1
    private var limit = 15
    private var state = "-1"

    private var dateStr = DateUtil.getDateTime("yyyy-MM-dd")

    // 定义维修列表
    private val data_list = ArrayList<RepairInfo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_recodes)


        // Both extras are forced non-null when passed on, so a caller using type 0 or 1 must
        // supply them.
        var virtualAccount = intent.getStringExtra("areaCode")
        var accountCount = intent.getStringExtra("gasUserId")

        // Any value other than 0 or 1 runs neither request, so the screen keeps its default title
        // and an unfilled list.
        type=intent.getIntExtra("type",0) //0表示 收费记录，1表示回传记录


        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }

        if (type==0){
            getPayData(virtualAccount!!, accountCount!!)
        }

        if (type==1){
            findViewById<TextView>(R.id.tv_title).text="回传记录"
            getHcData(virtualAccount!!, accountCount!!)
        }




    }





    // 获取收费记录
    fun getPayData(areaCode: String, gasUserId: String) {
        ToastUtils.toastLoading(this)
        // subscribeOn moves the request onto the IO pool, and observeOn delivers onSuccess and
        // onFailure on the main thread, where the view and toast updates inside them must run.
        RepairApi.getApiUrl().getPayData(areaCode, gasUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<PayRecordBean>>() {
                override fun onSuccess(result: ArrayList<PayRecordBean>?) {
                    ToastUtils.dismissTipDialog()
                    // Null and an empty list are handled alike: the empty label and a toast are
                    // shown, and rv_list keeps whatever adapter it already had.
                    if (result!=null && result.size>0){
                        findViewById<TextView>(R.id.tv_empty_data).visibility=View.GONE
                        this@UserRecordsActivity.initPayView(result)
                    }else{
                        findViewById<TextView>(R.id.tv_empty_data).visibility=View.VISIBLE
                        ToastUtils.toastInfo("暂无数据"  )
                    }
                }


                // The loading dialog is dismissed on both the success and failure paths, so it
                // does not stay up after a reply; the empty label is left unchanged here.
                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastInfo(errorMsg!!)
                }
            })
    }

    // 获取回传记录
    fun getHcData(areaCode: String, gasUserId: String) {
        ToastUtils.toastLoading(this)
        // Follows getPayData step for step; only the endpoint, the element type and the view
        // method called on success differ.
        RepairApi.getApiUrl().getHcData(areaCode, gasUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<HcDataBean>>() {
                override fun onSuccess(result: ArrayList<HcDataBean>?) {
                    ToastUtils.dismissTipDialog()
                    if (result!=null && result.size>0){
                        findViewById<TextView>(R.id.tv_empty_data).visibility=View.GONE
                        this@UserRecordsActivity.initHcView(result)
                    }else{
                        findViewById<TextView>(R.id.tv_empty_data).visibility=View.VISIBLE
                        ToastUtils.toastInfo("暂无数据"  )
                    }
                }


                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastInfo(errorMsg!!)
                }
            })
    }

    fun initPayView(data_list: ArrayList<PayRecordBean>) {
        // Each call builds a fresh adapter around the given list and replaces any adapter already
        // set on rv_list.
        var payAdapter = UserPayAdapter(this,data_list, object : UserPayAdapter.OnItemClickListeren {

            override fun updateInstruct(type: Int, data: InstructData) {

            }
        })

        findViewById<RecyclerView>(R.id.rv_list).setAdapter(payAdapter)

    }
    fun initHcView(data_list: ArrayList<HcDataBean>) {

        // Uses the same rv_list as initPayView, so whichever init method runs last decides what
        // the list shows.
        var hcAdapter = UserHcDataAdapter(this,data_list, object : UserHcDataAdapter.OnItemClickListeren {

            override fun updateInstruct(type: Int, data: InstructData) {

            }
        })

        findViewById<RecyclerView>(R.id.rv_list).setAdapter(hcAdapter)

    }
}
