package com.pelsara.repair.activity.sc

import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.Toast
import com.donkingliang.imageselector.utils.ImageSelector
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailHistoryActivity
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DimenUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScMemberDetailNewActivity : BasePrintActivity() {

    var scPlanUserInfo: ScPlanUserInfo? = null
    
    private lateinit var sortAdapter: ArrayAdapter<String>

    private var paramStatus: Int = 0
    private var editBiaoxiang = "左"


    fun initSpinnerRelation() {
        sortAdapter =
            ArrayAdapter(this, R.layout.list_item_string, arrayListOf("本人", "租赁", "亲属"))
        findViewById<Spinner>(R.id.relation).adapter = sortAdapter
        findViewById<Spinner>(R.id.relation).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, p2: Int, p3: Long) {
                LogUtils.v(".....onItemSelected")
            }
        }
    }

    fun initSpinnerSort(index: Int) {
        val adapter = ArrayAdapter(this, R.layout.list_item_string, statusArray)
        findViewById<Spinner>(R.id.status).adapter = adapter
        findViewById<Spinner>(R.id.status).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }

            override fun onItemSelected(parent: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                paramStatus = p2
            }


        }
        findViewById<Spinner>(R.id.status).setSelection(index)
        paramStatus = index
        initSpinnerView()
    }


    private fun initSpinnerView() {
        findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE

        if (statusArray[paramStatus] == "隐患") {
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
        } else if (statusArray[paramStatus] == "到访不遇"){
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
        }
    }


    fun showMore() {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.layout_popupwindow, null)
        val pop =
            PopupWindow(
                view,
                DimenUtils.dp2px(this, 160f).toInt(),
                DimenUtils.dp2px(this, 150f).toInt(),
                true
            )
        pop.isOutsideTouchable = true
        pop.contentView.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.history).setOnClickListener {
            pop.dismiss()
            val intent = Intent(this, ScCycleMemberDetailHistoryActivity::class.java)
            intent.putExtra("userId", this.scPlanUserInfo!!.userId)
            intent.putExtra("planid", this.scPlanUserInfo!!.planId)
            intent.putExtra("address", this.scPlanUserInfo!!.address)
            intent.putExtra("name", this.scPlanUserInfo!!.userName)
            startActivity(intent)
        }
        pop.contentView.findViewById<View>(R.id.edit).setOnClickListener {
            pop.dismiss()
            showEdit()
        }
        pop.contentView.findViewById<View>(R.id.editBiaohao).setOnClickListener {
            pop.dismiss()
            showEditBiao()
        }
        pop.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0)
    }

    fun showEditBiao() {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.layout_popupwindow_edit_biao, null)
        val pop = PopupWindow(view, -1, -1, true)
        pop.contentView.findViewById<View>(R.id.shuo).setOnClickListener { pop.dismiss() }
        pop.contentView.findViewById<View>(R.id.close).setOnClickListener { pop.dismiss() }
        pop.contentView.findViewById<View>(R.id.zuo).setOnClickListener { editBiaoxiang = "左" }
        pop.contentView.findViewById<View>(R.id.you).setOnClickListener { editBiaoxiang = "右" }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            val metterNum =
                pop.contentView.findViewById<android.widget.EditText>(R.id.meterNum).text.toString()
            updateBiaohao(metterNum, pop)
        }
        pop.showAtLocation(view, Gravity.TOP, 0, 0)
    }


    fun updateBiaohao(meterNum: String, pop: PopupWindow) {
        if (meterNum.length < 2) {
            Toast.makeText(this, "燃气表号错误", Toast.LENGTH_SHORT).show()
            return
        }
        ToastUtils.toastLoading(this)
        val params: MutableMap<String, String> = HashMap()
        params["meterNum"] = meterNum
        params["biaoXiang"] = editBiaoxiang
        params["userId"] = this.scPlanUserInfo!!.userId!!

        ScApi.getApiUrl().UpdateUserMeterInfo(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.dismissTipDialog()
                    if (result != "true") {
                        ToastUtils.toastFail("修改失败:$result")
                        return
                    }
                    updateBiaohaoLocation(meterNum)
                    pop.dismiss()
                    ToastUtils.toastSuccess("修改成功")
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
                    LogUtils.d("失败")
                    ToastUtils.dismissTipDialog()
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.toastFail(errorMsg)
                    }
                }
            })
    }

    fun updateBiaohaoLocation(meterNum: String) {
        ScPlanUserInfoDao.getInsterce(this).updateBiaoXiang(
            this@ScMemberDetailNewActivity.scPlanUserInfo!!.id!!,
            meterNum,
            editBiaoxiang
        )
        getData()
    }

    fun showEdit() {

        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.layout_popupwindow_edit_user, null)
        val pop = PopupWindow(view, -1, -1, true)
        pop.contentView.findViewById<View>(R.id.shuo).setOnClickListener { pop.dismiss() }
        pop.contentView.findViewById<View>(R.id.close).setOnClickListener { pop.dismiss() }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            val phone =
                pop.contentView.findViewById<android.widget.EditText>(R.id.mobilePhone).text.toString()
            val address =
                pop.contentView.findViewById<android.widget.EditText>(R.id.address).text.toString()

            // A non-empty address must consist of exactly four "-"-separated parts
            if (address.isNotEmpty()) {
                val arr = address.split("-")
                if(arr.size != 4){
                    Toast.makeText(this, "地址格式错误", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
            }
            updatePhoneAddress(phone, address, pop)

        }
        pop.contentView.findViewById<android.widget.EditText>(R.id.mobilePhone)
            .setText(this@ScMemberDetailNewActivity.scPlanUserInfo?.mobilePhone)
        pop.contentView.findViewById<android.widget.EditText>(R.id.address)
            .setText(this@ScMemberDetailNewActivity.scPlanUserInfo?.ajaddress)
        pop.showAtLocation(view, Gravity.TOP, 0, 0)
    }


    private fun showPopupWindow(maxNum : Int) {
        ImageSelector.builder().onlyTakePhoto(true)
            .start(this, maxNum);
    }



}
