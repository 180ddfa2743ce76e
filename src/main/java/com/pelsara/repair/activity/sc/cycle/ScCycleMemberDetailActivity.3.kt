package com.pelsara.repair.activity.sc.cycle

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.DimenUtils
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.ImageUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService

//普通户详情
class ScCycleMemberDetailActivity:BasePrintActivity(){

    private var sortAdapter: ArrayAdapter<String>? = null
    private var REQUEST1 = 1
    private var REQUEST2 = 2
    private var REQUEST_DANGER = 3
    private var images1 = arrayListOf<String>()
    private var images2 = arrayListOf<String>()
    private var editBiaoxiang = "左"
    private var paramStatus = 0
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private lateinit var scUser: ScUser

    fun initSpinnerRelation() {
        sortAdapter = ArrayAdapter(this, R.layout.list_item_string, arrayListOf("本人","租赁","亲属"))
        findViewById<Spinner>(R.id.relation).adapter = sortAdapter
        findViewById<Spinner>(R.id.relation).onItemSelectedListener = ScCycleMemberDetailActivityInitSpinnerRelationClosure()
    }


    fun initSpinnerSort(index:Int) {
        val adapter = ArrayAdapter<String>(this, R.layout.list_item_string, statusArray)
        findViewById<Spinner>(R.id.status).adapter = adapter
        findViewById<Spinner>(R.id.status).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LogUtils.v("....当前状态:"+pos)
                paramStatus = pos
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        }
        findViewById<Spinner>(R.id.status).setSelection(index)
        paramStatus = index
        initSpinnerView()
    }

    private fun initSpinnerView(){
        //默认隐藏复检项
        findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
        if (statusArray[paramStatus] == "隐患") {
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
        } else if (statusArray[paramStatus] == "到访不遇") {
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
        }
    }

    fun showMore(){
        val pop: PopupWindow
        val view = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_detail, null)
        pop = PopupWindow(view, DimenUtils.dp2px(this, 160f).toInt(), DimenUtils.dp2px(this, 150f).toInt(), true)
        pop.isOutsideTouchable = true
        pop.contentView.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) pop.dismiss() }
        pop.contentView.findViewById<View>(R.id.history).setOnClickListener { v ->
            pop.dismiss()
            val intent = Intent(this, ScCycleMemberDetailHistoryActivity::class.java)
            intent.putExtra("userId", scPlanUserInfo!!.userId)
            intent.putExtra("planid",scPlanUserInfo!!.planId)
            intent.putExtra("address",scPlanUserInfo!!.address)
            intent.putExtra("name",scPlanUserInfo!!.userName)
            startActivity(intent)
        }
        pop.contentView.findViewById<View>(R.id.edit).setOnClickListener { v->
            pop.dismiss()
            showEdit()
        }
        pop.contentView.findViewById<View>(R.id.editBiaohao).setOnClickListener { v->
            pop.dismiss()
            showEditBiao()
        }
        pop.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0)
    }

    fun showEdit(){
        val view= LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_user, null)
        val window = PopupWindow(view , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true)
        window.contentView.findViewById<View>(R.id.cancel).setOnClickListener{window.dismiss()}
        window.contentView.findViewById<View>(R.id.clear).setOnClickListener{window.dismiss()}
        window.contentView.findViewById<View>(R.id.ok).setOnClickListener{
            val phone = window.contentView.findViewById<EditText>(R.id.mobilePhone).text.toString()
            val address = window.contentView.findViewById<EditText>(R.id.ajaddress).text.toString()
            if(address.length>0 && address.split("-").size!=4){
                Toast.makeText(this,"地址格式错误",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            updatePhoneAddress(phone,address,window)
        }
        window.contentView.findViewById<EditText>(R.id.mobilePhone).setText(scPlanUserInfo?.mobilePhone)
        window.contentView.findViewById<EditText>(R.id.ajaddress).setText(scPlanUserInfo?.ajaddress)
        window.showAtLocation(view, Gravity.TOP, 0, 0)
    }

    fun showEditBiao(){
        val view= LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_biao, null)
        val pop = PopupWindow(view , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true)
        pop.contentView.findViewById<View>(R.id.cancel).setOnClickListener{pop.dismiss()}
        pop.contentView.findViewById<View>(R.id.clear).setOnClickListener{pop.dismiss()}
        pop.contentView.findViewById<View>(R.id.zuo).setOnClickListener{editBiaoxiang = "左"}
        pop.contentView.findViewById<View>(R.id.you).setOnClickListener{editBiaoxiang = "右"}
        pop.contentView.findViewById<View>(R.id.ok).setOnClickListener{
            val meterNum = pop.contentView.findViewById<EditText>(R.id.meterNum).text.toString()
            updateBiaohao(meterNum,pop)
        }
        pop.showAtLocation(view, Gravity.TOP, 0, 0)
    }

    private fun showPopupWindow() {
        ImageSelector.builder()
            .onlyTakePhoto(true)//仅仅拍照，不打开相册
            .start(this as Activity, REQUEST1)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==REQUEST1 && data!=null){
            val mSelectPath = data.getStringArrayListExtra("select_result")!!
            for (path in mSelectPath) {
                LogUtils.v("......path:" + path)
                val wmf = arrayListOf<String>()
                wmf.add(this.scPlanUserInfo!!.userName+"  "+ this.scPlanUserInfo!!.address)
                wmf.add(DateUtil.getDateTime()+"  "+this.scUser.realname)
                val targetPath = ImageUtils.convert(this, path,wmf)
                if (!TextUtils.isEmpty(targetPath)) {
                    images1.add(targetPath)
                    if(MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) FileUtils.deleteFile(path)
                }
            }
            refImage1()
        }
        if(requestCode==REQUEST2 && data!=null){
            val mSelectPath = data.getStringArrayListExtra("select_result")!!
            for (path in mSelectPath) {
                val wmf = arrayListOf<String>()
                wmf.add(this.scPlanUserInfo!!.userName+"  "+ this.scPlanUserInfo!!.address)
                wmf.add(DateUtil.getDateTime()+"  "+this.scUser.realname)
                val targetPath = ImageUtils.convert(this, path,wmf)
                if (!TextUtils.isEmpty(targetPath)) {
                    images2.add(targetPath)
                    if(MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) FileUtils.deleteFile(path)
                }
            }
            refImage2()
        }
        if(requestCode==REQUEST_DANGER && data!=null){
            val danger_content = data!!.getStringExtra("danger_content")
            val danger_other =  data!!.getStringExtra("danger_other")
            val danger_images =  data!!.getStringArrayListExtra("danger_images1")
            var contentVal = ""
            if(danger_content!=null && danger_content.length>0){
                val arr = danger_content.split(",")
                for(item in arr){
                    if(contentVal.length>0) contentVal+=","
                    contentVal +=item.split("|")[0]
                }
            }
            scPlanUserInfo!!.dangerContent = danger_content
            scPlanUserInfo!!.dangerOther = danger_other
            findViewById<TextView>(R.id.dangerText).text = contentVal+(if(TextUtils.isEmpty(contentVal))"" else ";"+scPlanUserInfo!!.dangerOther)+"}"
            if(danger_images!=null && danger_images.size>0){
                var image1 = ""
                for(item in danger_images){
                    if(image1.length>0) image1+=","
                    image1 +=item
                }
                scPlanUserInfo!!.dangerImages1 = image1
            }
        }
    }

    private fun getPlanState(){
        ToastUtils.toastLoading(this)
        val activity = this
        Thread {
            val result = SecurityCheckService.getPlanState(activity,activity.scUser.corpId!!)
            var _statusValue : JsonArray? = null
            if(result!=null&&result.length>0){
                _statusValue = JsonParser().parse(result).asJsonArray
            }
            runOnUiThread{
                // 用服务端返回的状态填充状态下拉框
                _statusValue?.forEach { statusArray.add(it.asString) }
                initSpinnerSort(paramStatus)
            }
        }.start()
    }
}
