package com.pelsara.repair.activity.sc

import android.app.ActionBar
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
import android.widget.TextView
import android.widget.Toast
import com.donkingliang.imageselector.utils.ImageSelector
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailHistoryActivity
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.DimenUtils
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.ImageUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser

/**
 * Member detail screen: spinners, popup menus and dialogs, and the handling
 * of picked images and danger records.
 */
class ScMemberDetailActivity : BasePrintActivity() {

    private var scPlanUserInfo: ScPlanUserInfo? = null

    private lateinit var statusArray:ArrayList<String>
    private var sortAdapter: ArrayAdapter<String>? = null
    private lateinit var scUser: ScUser
    private var REQUEST1: Int = 1
    private var REQUEST2: Int = 2
    private var REQUEST_DANGER: Int = 3
    private var images1 = ArrayList<String>()
    private var images2 = ArrayList<String>()
    private var paramStatus:Int = 0
    private var editBiaoxiang:String?=null

    fun initSpinneRmeterType(){
        val sortAdapter = ArrayAdapter.createFromResource(this, R.array.meterType, R.layout.list_item_string)
        findViewById<Spinner>(R.id.meterType).adapter = sortAdapter
        findViewById<Spinner>(R.id.meterType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, id: Long) {
                val parms = (parent as Spinner).getItemAtPosition(pos).toString()
                when (parms) {
                    "机表" -> scPlanUserInfo?.meterType = 0
                    "卡表" -> scPlanUserInfo?.meterType = 1
                    "物联网表" -> scPlanUserInfo?.meterType = 3
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                ScMemberDetailActivity@ LogUtils.v(".....onNothingSelected")
            }
        }
    }

    fun initSpinnerRelation(){
        sortAdapter = ArrayAdapter(this, R.layout.list_item_string, arrayListOf("本人","租赁","亲属"))
        findViewById<Spinner>(R.id.relation).adapter = this.sortAdapter
        findViewById<Spinner>(R.id.relation).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LogUtils.v("....relation:$pos")
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        }
    }


    fun initSpinnerSort(index:Int){
        val sortAdapter = ArrayAdapter(this, R.layout.list_item_string, statusArray)
        findViewById<Spinner>(R.id.status).adapter = sortAdapter
        findViewById<Spinner>(R.id.status).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LogUtils.v("....当前状态:$pos")
                paramStatus = pos
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                ScMemberDetailActivity@ LogUtils.v(".....onNothingSelected")
            }
        }
        findViewById<Spinner>(R.id.status).setSelection(index)
        paramStatus = index
        initSpinnerView()
    }

    private fun initSpinnerView(){
        findViewById<LinearLayout>(R.id.reexamination).visibility =  View.GONE
        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
        if(statusArray[paramStatus] == "隐患"){
            findViewById<LinearLayout>(R.id.reexamination).visibility =  View.VISIBLE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
        }else if(statusArray[paramStatus] == "到访不遇"){
            findViewById<LinearLayout>(R.id.reexamination).visibility =  View.VISIBLE
        }
    }


    fun showMore(){
        val contentView: View = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_detail, null)
        val popupWindow = PopupWindow(contentView, DimenUtils.dp2px(this, 160f).toInt(), DimenUtils.dp2px(this, 150f).toInt(), true)
        popupWindow.isOutsideTouchable = true
        popupWindow.contentView.setOnFocusChangeListener { _, hasFocus ->
            if (false == hasFocus) {
                popupWindow.dismiss()
            }
        }
        popupWindow.contentView.findViewById<View>(R.id.history).setOnClickListener {
            popupWindow.dismiss()
            val intent = Intent(this, ScCycleMemberDetailHistoryActivity::class.java)
            intent.putExtra("userId",scPlanUserInfo!!.userId)
            intent.putExtra("planid",scPlanUserInfo!!.planId)
            intent.putExtra("address",scPlanUserInfo!!.address)
            intent.putExtra("name",scPlanUserInfo!!.userName)
            startActivity(intent)
        }
        popupWindow.contentView.findViewById<View>(R.id.edit).setOnClickListener {
            popupWindow.dismiss()
            showEdit()
        }
        popupWindow.contentView.findViewById<View>(R.id.editBiaohao).setOnClickListener {
            popupWindow.dismiss()
            showEditBiao()
        }
        popupWindow.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0)
    }

    fun showEdit(){
        val contentView: View = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_user, null)
        val popupWindow = PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,true)
        popupWindow.contentView.findViewById<View>(R.id.title_back_id).setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.contentView.findViewById<View>(R.id.cancel).setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            val s = popupWindow.contentView.findViewById<EditText>(R.id.phone).text.toString()
            val s1 = popupWindow.contentView.findViewById<EditText>(R.id.address).text.toString()
            // a non-empty address must consist of four parts separated by '-'
            if(s1.length >0 && s1.split("-").size != 4){
                Toast.makeText(this,"地址格式错误", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            updatePhoneAddress(s,s1,popupWindow)
        }
        val mc_phone = popupWindow.contentView.findViewById<EditText>(R.id.phone)
        mc_phone.setText(scPlanUserInfo?.mobilePhone)

        val mc_address = popupWindow.contentView.findViewById<EditText>(R.id.address)
        mc_address.setText(scPlanUserInfo?.ajaddress)
        popupWindow.showAtLocation(contentView, Gravity.TOP, 0, 0)
    }

    fun showEditBiao(){
        val contentView: View = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_edit_biao, null)
        val popupWindow = PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,true)
        popupWindow.contentView.findViewById<View>(R.id.title_back_id).setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.contentView.findViewById<View>(R.id.cancel).setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.contentView.findViewById<View>(R.id.checkbox1).setOnClickListener {
            editBiaoxiang = "左"
        }
        popupWindow.contentView.findViewById<View>(R.id.checkbox2).setOnClickListener {
            editBiaoxiang = "右"
        }
        popupWindow.contentView.findViewById<View>(R.id.ok).setOnClickListener {
            val s = popupWindow.contentView.findViewById<EditText>(R.id.meterNum).text.toString()
            updateBiaohao( s ,popupWindow)
        }
        popupWindow.showAtLocation(contentView, Gravity.TOP, 0, 0)
    }

    private fun showPopupWindow() {
        ImageSelector.builder().onlyTakePhoto(true).start(this, REQUEST1)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST1 && data != null) {

            val paths = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)!!
            for (path in paths) {

                LogUtils.v("......path:" + path)
                val lists = ArrayList<String>()
                lists.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                lists.add(DateUtil.getDateTime()+  "  " + scUser.realname)
                var mPath = ImageUtils.convert(this@ScMemberDetailActivity,path,lists)
                if(!TextUtils.isEmpty(mPath)){
                    images1.add(mPath)
                    if(MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1){
                        FileUtils.deleteFile(path)
                    }
                }
            }

            refImage1()
        }
        if (requestCode == REQUEST2 && data != null) {

            val paths = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)!!
            for (path in paths) {

                val lists = ArrayList<String>()
                lists.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                lists.add(DateUtil.getDateTime()+  "  " + scUser.realname)
                var mPath = ImageUtils.convert(this@ScMemberDetailActivity,path,lists)
                if(!TextUtils.isEmpty(mPath)) {
                    images2.add(mPath)

                    if(MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1){
                        FileUtils.deleteFile(path)
                    }
                }
            }

            refImage2()
        }
        if (requestCode == REQUEST_DANGER && data != null) {
            var dangerContent = data.getStringExtra("danger_content")
            var dangerOther = data.getStringExtra("danger_other")
            var images1 = data.getStringArrayListExtra("danger_images1")

            // keep the part before '|' of each comma-separated entry
            var dangerText = ""
            if(dangerContent != null && dangerContent.length > 0){
                for (content in dangerContent.split(",")){
                    if(dangerText.length > 0){
                        dangerText += ","
                    }
                    dangerText += content.split("|")[0]
                }
            }
            scPlanUserInfo!!.dangerContent = dangerContent
            scPlanUserInfo!!.dangerOther = dangerOther
            findViewById<TextView>(R.id.dangerText).text = "" + dangerText + (if(TextUtils.isEmpty(dangerText))"" else ";"+scPlanUserInfo!!.dangerOther) + "}"
            if(images1 != null && images1!!.size > 0){
                var images = ""
                for (url in images1){
                    if(images.length > 0){
                        images += ","
                    }
                    images += url
                }
                scPlanUserInfo!!.dangerImages1 = images
            }

        }

    }



}
