package com.pelsara.repair.activity.sc.focus

import android.content.Intent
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
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailHistoryActivity
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DimenUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.service.SecurityCheckService

// This file is an excerpt: part 3 of 9 of the class ScFocusMemberDetailActivity. It covers the
// spinner setup, the popup menus, and the meter-number and address edit flows.
// Members used here and declared in other parts:
//   private var statusArray: ArrayList<String>
//   fun getData()
//   fun updatePhoneAddress(_phone: String, address: String, pop: PopupWindow)
class ScFocusMemberDetailActivity : BasePrintActivity() {
    private var paramStatus: Int = 0
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var sortAdapter: ArrayAdapter<String>? = null
    private var REQUEST1 = 1

    private var editBiaoxiang = "左"


    fun initSpinnerRelation() {
        sortAdapter = ArrayAdapter(this, R.layout.list_item_string, arrayListOf("本人", "租赁", "亲属"))
        findViewById<Spinner>(R.id.relation).adapter = sortAdapter
        findViewById<Spinner>(R.id.relation).setOnItemSelectedListener(ScFocusMemberDetailActivityInitSpinnerRelationClosure())

    }

    fun initSpinnerSort(index: Int) {
        val adapter = ArrayAdapter(this, R.layout.list_item_string, statusArray)
        findViewById<Spinner>(R.id.status).adapter = adapter
        findViewById<Spinner>(R.id.status).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                paramStatus = i
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        })
        findViewById<Spinner>(R.id.status).setSelection(index)
        paramStatus = index
        initSpinnerView()
    }

    private fun initSpinnerView() {
        findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
        if (statusArray.get(paramStatus) == "隐患") {
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
        }else{
            if (statusArray.get(paramStatus) == "到访不遇") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
        }
    }

    fun showMore() {
        var view =
            LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null)
        var pop = PopupWindow(
            view,
            DimenUtils.dp2px(this, 160f).toInt(),
            DimenUtils.dp2px(this, 150f).toInt(),
            true
        );
        pop.isOutsideTouchable = true;
        pop.contentView.setOnFocusChangeListener { _, b->
            run {
                if (!b) {
                    pop.dismiss()
                }
            }
        }

        pop.contentView.findViewById<View>(R.id.history).setOnClickListener{
            pop.dismiss()
            var intent = Intent(this,ScCycleMemberDetailHistoryActivity::class.java);
            intent.putExtra("userId",scPlanUserInfo!!.userId)
            intent.putExtra("planid",scPlanUserInfo!!.planId)
            intent.putExtra("address",scPlanUserInfo!!.address)
            intent.putExtra("name",scPlanUserInfo!!.userName)
            startActivity(intent)
        }
        pop.contentView.findViewById<View>(R.id.edit).setOnClickListener{
            pop.dismiss()
            showEdit()
        }
        pop.contentView.findViewById<View>(R.id.editBiaohao).setOnClickListener{
            pop.dismiss()
            showEditBiao()
        }
        pop.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0);
    }

    fun showEditBiao() {
        var view =
            LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_biao, null)
        var pop = PopupWindow(
            view,
           -1,
            -1,
            true
        );
        pop.contentView.findViewById<View>(R.id.close).setOnClickListener{
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.cancel).setOnClickListener{
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.left).setOnClickListener{
            editBiaoxiang="左"
        }
        pop.contentView.findViewById<View>(R.id.right).setOnClickListener{
            editBiaoxiang="右"
        }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener{
            var meterNum = pop.contentView.findViewById<EditText>(R.id.meterNum).text.toString()
            updateBiaohao(meterNum,pop)
        }
        pop.showAtLocation(view, Gravity.TOP, 0, 0);
    }

    /**
     * 修改煤气表号和位置
     */
    fun updateBiaohao(meterNum:String,pop: PopupWindow) {
        if (meterNum.length<2){
            Toast.makeText(this, "燃气表号错误", Toast.LENGTH_SHORT).show()
            return
        }
        var dialog = getDialog()
        dialog?.showLoading()
        Thread {
            var  s= SecurityCheckService.updateBiaoxiang(this, meterNum,editBiaoxiang,scPlanUserInfo!!.userId!!)
            runOnUiThread {
                var dialog = getDialog()
                dialog?.hideLoading()
                if (s.equals("true")){
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                    pop.dismiss()
                    updateBiaohaoLocation(meterNum)

                }else{
                    Toast.makeText(this, "修改失败:$s", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()

    }

    /**
     * 更新离线数据的煤气表号
     */
    fun updateBiaohaoLocation(meterNum:String) {
        ScPlanUserInfoDao.getInsterce(this).updateBiaoXiang(scPlanUserInfo!!.id!!,meterNum,editBiaoxiang)
        getData()
    }


    fun showEdit() {
        var view =
            LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_user, null)
        var pop = PopupWindow(
            view,
            -1,
            -1,
            true
        );
        pop.contentView.findViewById<View>(R.id.close).setOnClickListener{
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.cancel).setOnClickListener{
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener{
            var phone = pop.contentView.findViewById<EditText>(R.id.phone).text.toString()
            var address = pop.contentView.findViewById<EditText>(R.id.address).text.toString()
            if (address.length>0) {
                var splits = address.split("-")
                if (splits.size!=4){
                    Toast.makeText(this, "地址格式错误", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
            }
            updatePhoneAddress(phone,address,pop)
        }
        pop.contentView.findViewById<EditText>(R.id.phone).setText(scPlanUserInfo?.mobilePhone?:null)
        pop.contentView.findViewById<EditText>(R.id.address).setText(scPlanUserInfo?.ajaddress?:null)
        pop.showAtLocation(view, Gravity.TOP, 0, 0);
    }

    private fun showPopupWindow() {
        ImageSelector.builder()
            .onlyTakePhoto(true)
            .start(this, REQUEST1)
    }

}
