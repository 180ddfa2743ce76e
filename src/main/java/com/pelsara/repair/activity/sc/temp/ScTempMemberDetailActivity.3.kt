package com.pelsara.repair.activity.sc.temp

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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

class ScTempMemberDetailActivity : BasePrintActivity() {
    private var paramStatus = 0
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var REQUEST1:Int = 1
    private var editBiaoxiang = "左"

    /**
     * 初始化状态选择
     */
    fun initSpinnerSort(index: Int) {
        val statusAdapter = ArrayAdapter(this, R.layout.list_item_string,statusArray)
        findViewById<Spinner>(R.id.status).adapter = statusAdapter
        findViewById<Spinner>(R.id.status).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                //这种是选中某项项后的监听
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    paramStatus = pos
                }

                //这种是当没有选择会调用的方法
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    LogUtils.v(".....onNothingSelected")
                }
            }
        findViewById<Spinner>(R.id.status).setSelection(index)
        paramStatus = index
        initSpinnerView()
    }

    private fun initSpinnerView() {
        findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
        if (statusArray[paramStatus] =="隐患"){
            //显示隐患
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
        }else if (statusArray[paramStatus] =="到访不遇"){
            //显示复查
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
        }
    }

    fun showMore(){
        val view = View.inflate(this, R.layout.layout_popupwindow, null)
        //创建PopupWindow对象，指定宽度和高度
        val pop = PopupWindow(view,
            DimenUtils.dp2px(this, 160f).toInt(),
            DimenUtils.dp2px(this, 150f).toInt(),true)
        //设置可以触摸弹出框以外的区域
        pop.isOutsideTouchable = true
        //监听popupwindow焦点改变的事件
        pop!!.contentView.setOnFocusChangeListener { v, hasFocus  ->
            if (!hasFocus){
                pop.dismiss()
            }
        }
        pop.contentView.findViewById<View>(R.id.history).setOnClickListener {
            pop.dismiss()

            val intent = Intent(this, ScCycleMemberDetailHistoryActivity::class.java)
            intent.putExtra("userId", scPlanUserInfo!!.userId)
            intent.putExtra("planid", scPlanUserInfo!!.planId)
            intent.putExtra("address", scPlanUserInfo!!.address)
            intent.putExtra("name", scPlanUserInfo!!.userName)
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
        pop.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0);
    }

    fun showEditBiao(){
        val view = View.inflate(this, R.layout.layout_popupwindow_edit_biao, null)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true)
        pop.contentView.findViewById<View>(R.id.back).setOnClickListener {
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.cancel).setOnClickListener {
            pop.dismiss()

        }
        pop.contentView.findViewById<View>(R.id.left).setOnClickListener {
            editBiaoxiang = "左"
        }
        pop.contentView.findViewById<View>(R.id.right).setOnClickListener {
            editBiaoxiang = "右"
        }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            updateBiaohao(pop.contentView.findViewById<EditText>(R.id.meterNum).text.toString(),pop)
        }
        pop.showAtLocation(view, Gravity.TOP, 0, 0)
    }

    fun updateBiaohao(meterNum:String,pop: PopupWindow){
        if (meterNum.length <2){
            Toast.makeText(this,"燃气表号错误",Toast.LENGTH_SHORT).show()
            return
        }
        getDialog()?.showLoading()
        Thread(Runnable {
            val s = SecurityCheckService.updateBiaoxiang(this,meterNum,editBiaoxiang,scPlanUserInfo!!.userId!!)
            runOnUiThread(java.lang.Runnable {
                getDialog()?.hideLoading()
                if (s.equals("true")){
                    Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show()
                    pop.dismiss()
                    updateBiaohaoLocation(meterNum)
                }else{
                    Toast.makeText(this,"修改失败:"+s,Toast.LENGTH_SHORT).show()
                }
            })
        }).start()
    }
    fun updateBiaohaoLocation(meterNum:String){
        ScPlanUserInfoDao.getInsterce(this).updateBiaoXiang(scPlanUserInfo!!.id!!,meterNum,editBiaoxiang)
        getData()
    }
    fun showEdit(){
        val view = View.inflate(this, R.layout.layout_popupwindow_edit_user, null)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true)
        pop.contentView.findViewById<View>(R.id.back).setOnClickListener {
            pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.cancel).setOnClickListener {
            pop.dismiss()

        }
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            val phone = pop.contentView.findViewById<EditText>(R.id.mobilePhone).text.toString()
            val address = pop.contentView.findViewById<EditText>(R.id.address).text.toString()
            if (address.length >0) {
                if (address.split("-").size != 4) {
                    Toast.makeText(this,"地址格式错误",Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
            }
            updatePhoneAddress(phone,address,pop)
        }

        pop.contentView.findViewById<EditText>(R.id.mobilePhone).setText(scPlanUserInfo?.mobilePhone)
        pop.contentView.findViewById<EditText>(R.id.address).setText(scPlanUserInfo?.ajaddress)

        pop.showAtLocation(view, Gravity.TOP, 0, 0)
    }

    private fun showPopupWindow() {
        ImageSelector.builder()
            .onlyTakePhoto(true)
            .start(this, REQUEST1); // 拍照
    }
}
