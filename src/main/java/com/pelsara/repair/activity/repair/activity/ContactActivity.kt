/*
 * Lists the contacts in the current repair user's department and lets a tap open the dialer with a
 * contact's number. onCreate wires the back button, then initView attaches a RepairContactAdapter
 * that starts from an empty list. getData then requests the contacts from RepairApi, doing the
 * network work on the io scheduler and delivering the result on the main thread. Both outcomes
 * dismiss the tip dialog; success hands the list to adapter.setList.
 */
package com.pelsara.repair.activity.repair.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.bean.BaseGsonObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.repair.adapter.RepairContactAdapter
import com.pelsara.repair.activity.repair.bean.ContactInfo
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.SystemConst

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ContactActivity : BaseActivity() {
    private var adapter: RepairContactAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }

        initView()
        // initView must run first, because the success callback dereferences adapter with !!.
        getData()
    }

    private fun initView() {
        adapter = RepairContactAdapter(this, arrayListOf(),object :RepairContactAdapter.OnItemClickListeren{
            override fun onCallPhone(phont: String) {
                // An empty number shows an info toast and returns without starting any activity.
                if(TextUtils.isEmpty(phont)){
                    ToastUtils.toastInfo("电话号码不存在")
                    return
                }
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                var intent = Intent(Intent.ACTION_DIAL);
               intent.data= Uri.parse("tel:"+phont)
                startActivity(intent)
            }

        })
        findViewById<RecyclerView>(R.id.rv_list).adapter=adapter
    }

    fun getData(){
        // repairUser must already be set in SystemConst; if it is null, the !! throws before any
        // request is made.
        RepairApi.getApiUrl().getUserInside(SystemConst.getInstance().repairUser!!.departID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<ContactInfo>>(){
                override fun onSuccess(result: ArrayList<ContactInfo>?) {
                    ToastUtils.dismissTipDialog()
                    // A null body leaves the adapter's current list as it was instead of clearing
                    // it.
                    if(result!=null){
                        adapter!!.setList(result)
                    }
                }

                // Failure dismisses the tip dialog just as success does, then shows errorMsg as a
                // failure toast.
                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()

                    ToastUtils.toastFail(errorMsg!!)
                }

            })
    }

}
