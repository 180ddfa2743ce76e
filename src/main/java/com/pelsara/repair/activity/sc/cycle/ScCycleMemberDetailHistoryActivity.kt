/*
 * Lists one user's past check records under a safety plan. onCreate reads the user id, name,
 * address and "planid" from the intent and shows the name and address. Only when both ids are
 * usable does it build the list and call getData. getData queries the server through ScApi on an
 * IO thread and handles the reply on the main thread. The reply either replaces the adapter's list
 * or reveals the empty-data view. The loading dialog opened at the start of getData is dismissed
 * on both success and failure.
 */
package com.pelsara.repair.activity.sc.cycle

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.ScUserHistoryBean
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseListObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.ScAboutActivity
import com.pelsara.repair.activity.sc.adapter.ScMemberHistoryAdapter
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.GsonUtil
import com.pelsara.repair.core.util.LogUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

class ScCycleMemberDetailHistoryActivity : BaseActivity() {
    // 当前用户的userid
    private var userId:String?=null
    private var address:String?=null
    private var name:String?=null
    private var adapter:ScMemberHistoryAdapter?=null
    // 当前用户的历史记录
    private var data_list = ArrayList<ScUserHistoryBean>()
    // 当前用户的安检计划id
    private var planId:Int?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail_history)
        userId = intent.getStringExtra("userId")
        address = intent.getStringExtra("address")
        name = intent.getStringExtra("name")
        // getIntExtra returns a plain Int with 0 as its default, so planId is never null here and
        // a missing extra reads as 0.
        planId = intent.getIntExtra("planid",0)
        findViewById<TextView>(R.id.tv_name).text = name
        findViewById<TextView>(R.id.tv_address).text = address

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { view -> finish()}
        findViewById<LinearLayout>(R.id.about).setOnClickListener { view ->
            var intent=Intent(this, ScAboutActivity::class.java)
            startActivity(intent)
        }
        // Since planId is never null, this passes only when userId is non-empty and planId is
        // nonzero. For example, userId "U1" with no "planid" extra gives 0, so the failure toast
        // appears and no request is sent.
        if(!TextUtils.isEmpty(userId) && (planId == null || planId != 0)){
            findViewById<RecyclerView>(R.id.rv_history).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
            // The adapter is built around the initial, still empty data_list.
            adapter = ScMemberHistoryAdapter(this,data_list)
            findViewById<RecyclerView>(R.id.rv_history).adapter = adapter
            getData()
        }else{
            ToastUtils.toastFail("检查用户是否存在")
        }
    }
    fun getData(){
        ToastUtils.toastLoading(this)
        val map = HashMap<String, Any>()
        // Both !! assertions hold, because onCreate calls getData only after its check has passed.
        map["userID"] = userId!!
        map["safePlanID"] = planId!!
        ScApi.getApiUrl().GetOneCheckInfo(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseListObserver<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.dismissTipDialog()
                    // The reply is a JSON string parsed into an array of records. A null result or
                    // an empty array shows the empty-data view instead.
                    var resultDTO = GsonUtil.deser(result, Array<ScUserHistoryBean>::class.java)
                    if(resultDTO!=null && resultDTO.size>0){
                        val list = resultDTO.toList()
                        // The adapter still holds the list it was built with, so it only sees the
                        // new records through setList.
                        data_list = ArrayList(list)
                        adapter!!.setList(data_list)
                    }else{
                        findViewById<TextView>(R.id.tv_empty_data).visibility = View.VISIBLE
                    }
                }
                override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                    LogUtils.d("失败")
                    ToastUtils.dismissTipDialog()
                    // If the error message is empty, the dialog closes without any toast.
                    if(!TextUtils.isEmpty(errorMsg))ToastUtils.toastFail(errorMsg)
                }
            })
    }
}
