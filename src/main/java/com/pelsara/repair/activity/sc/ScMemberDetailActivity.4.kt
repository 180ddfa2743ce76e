package com.pelsara.repair.activity.sc

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.donkingliang.imageselector.utils.ImageSelector
import com.hitomi.tilibrary.style.index.NumberIndexIndicator
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator
import com.hitomi.tilibrary.transfer.TransferConfig
import com.hitomi.tilibrary.transfer.Transferee
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailDangerActivity
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.service.SecurityCheckService
import com.vansz.universalimageloader.UniversalImageLoader

/**
 * 安检任务-用户详情
 *
 */
class ScMemberDetailActivity : BasePrintActivity() {
    private var scPlanUserInfo: ScPlanUserInfo? = null;
    private var id: String = "";
    private var transferee: Transferee?=null
    private var statusArray = arrayListOf<String>("可用", "换表", "隐患", "未见表","到访不遇","停用", "闲置", "暂停用气")
    private var images1 :ArrayList<String> = arrayListOf<String>()
    private var images2 :ArrayList<String> = arrayListOf<String>()
    private var paramStatus = 0;//状态
    private var REQUEST2 = 0x2;
    private var REQUEST_DANGER = 0x3;
    //表箱位置
    private var editBiaoxiang :String = ""
    private var checkType :Int = -1

    /**
     * 选择状态
     */
    private fun showPopupWindowStatus() {
        var builder = AlertDialog.Builder(this);
        builder.setItems(statusArray.toTypedArray(),
            DialogInterface.OnClickListener { dialog, which ->
                findViewById<LinearLayout>(R.id_2.reexamination).visibility = View.GONE;
                findViewById<LinearLayout>(R.id_2.dangerVal).visibility = View.GONE;
                if(statusArray[which]=="隐患"){
                    if(!findViewById<CheckBox>(R.id_2.gasMeterSecurityCheckBox).isChecked){
                        val lastChargePointer_temp = findViewById<EditText>(R.id_2.lastChargePointer).text
                        if(lastChargePointer_temp.toString().trim().length<=0){
                            Toast.makeText(baseContext,"本次表数不允许为空",Toast.LENGTH_SHORT).show()
                            return@OnClickListener
                        }
                        val icAllowance_temp = findViewById<EditText>(R.id_2.icAllowance).text
                        if(icAllowance_temp.toString().trim().length<=0){
                            Toast.makeText(baseContext,"IC卡余量不允许为空",Toast.LENGTH_SHORT).show()
                            return@OnClickListener
                        }
                    }
                    val intent = Intent(this@ScMemberDetailActivity, ScCycleMemberDetailDangerActivity::class.java)
                    intent.putExtra("id", this.id)
                    startActivityForResult(intent, REQUEST_DANGER);
                    findViewById<LinearLayout>(R.id_2.reexamination).visibility = View.VISIBLE;
                    findViewById<LinearLayout>(R.id_2.dangerVal).visibility = View.VISIBLE;
                }
                if(statusArray[which]=="到访不遇"){
                    findViewById<LinearLayout>(R.id_2.reexamination).visibility = View.VISIBLE;
                }
                findViewById<Spinner>(R.id_2.status).setSelection(which)
                paramStatus = which;
            })
        builder.create().show();
    }

    /**
     * 获取图片样式1
     */
    private fun showPopupWindow1() {
        ImageSelector.builder()
            .onlyTakePhoto(true)
            .start(this, REQUEST2);
    }

    /**
     * 刷新图片 样式1
     */
    fun refImage1() {
        findViewById<LinearLayout>(R.id_2.imgs).removeAllViews()
        if(images1!=null && images1.size>0) {
            findViewById<LinearLayout>(R.id_2.camera).visibility = View.GONE
            images1.forEachIndexed() { index, it ->
                val view = LayoutInflater.from(this@ScMemberDetailActivity).inflate(R.layout.item_img, null)
                view.findViewById<ImageView>(R.id_2.img).setImageBitmap(BitmapFactory.decodeFile(it))
                view.findViewById<ImageView>(R.id_2.img).setOnClickListener { v: View? ->
                    val config: TransferConfig = TransferConfig.build().setNowThumbnailIndex(index)
                        .setSourceUrlList(images1.map { "file://$it" } )
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(UniversalImageLoader.with(applicationContext))
                        .create()
                    transferee!!.apply(config).show()
                }
                view.findViewById<LinearLayout>(R.id_2.remove).setOnClickListener { v: View? ->
                    images1.remove(it);
                    refImage1();
                }
                findViewById<LinearLayout>(R.id_2.imgs).addView(view)
            }
        }else{
            findViewById<LinearLayout>(R.id_2.camera).visibility = View.VISIBLE
        }
    }

    /**
     * 刷新图片 样式2
     */
    fun refImage2() {
        findViewById<LinearLayout>(R.id_2.imgView).removeAllViews()
        if(images2!=null && images2.size>0) {
            images2.forEachIndexed() { index, it ->
                val view = LayoutInflater.from(this@ScMemberDetailActivity).inflate(R.layout.item_img, null)
                view.findViewById<ImageView>(R.id_2.img).setImageBitmap(BitmapFactory.decodeFile(it))
                view.findViewById<ImageView>(R.id_2.img).setOnClickListener { v: View? ->
                    val config: TransferConfig = TransferConfig.build().setNowThumbnailIndex(index)
                        .setSourceUrlList(images2.map { "file://$it" } )
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(UniversalImageLoader.with(applicationContext))
                        .create()
                    transferee!!.apply(config).show()
                }
                view.findViewById<LinearLayout>(R.id_2.remove).setOnClickListener { v: View? ->
                    images2.remove(it);
                    refImage2();
                }
                findViewById<LinearLayout>(R.id_2.imgView).addView(view)
            }
        }
    }

    /**
     * 修改手机号
     */
    fun updatePhone(){
        if(findViewById<EditText>(R.id_2.phone).text.length<=0){
            Toast.makeText(this,"手机号不允许为空",Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread{
            var result = SecurityCheckService.updateUserPhone(this@ScMemberDetailActivity,scPlanUserInfo!!.userId!!,findViewById<EditText>(R.id_2.phone).text.toString())
            ScPlanUserInfoDao.getInsterce(this@ScMemberDetailActivity).updatePhone(scPlanUserInfo!!.userId!!,findViewById<EditText>(R.id_2.phone).text.toString(),checkType)
            this.runOnUiThread( Runnable {
                dialog?.hideLoading()
                if(!result.equals("true")){
                    Toast.makeText(this@ScMemberDetailActivity,"修改失败",Toast.LENGTH_SHORT).show()
                }else{
                    scPlanUserInfo!!.mobilePhone = findViewById<EditText>(R.id_2.phone).text.toString()
                    Toast.makeText(this@ScMemberDetailActivity,"修改成功",Toast.LENGTH_SHORT).show()
                }
            })
        }.start()
    }

    /**
     * 修改表号
     */
    fun updateBiaohao(meterNum :String,pop:PopupWindow) {
        if (meterNum.length < 2) {
            Toast.makeText(this@ScMemberDetailActivity, "燃气表号错误", Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread {
            val result = SecurityCheckService.updateBiaoxiang(this@ScMemberDetailActivity,meterNum,editBiaoxiang,scPlanUserInfo!!.userId!!)
            this.runOnUiThread(Runnable {
                dialog?.hideLoading()
                if (result == "true") {
                    Toast.makeText(this@ScMemberDetailActivity, "修改成功", Toast.LENGTH_SHORT).show()
                    pop.dismiss()
                    updateBiaohaoLocation(meterNum)
                } else {
                    Toast.makeText(this@ScMemberDetailActivity, "修改失败:$result", Toast.LENGTH_SHORT).show()
                }
            })
        }.start()
    }

    /**
     * 更新本地表号和表箱位置
     */
    fun updateBiaohaoLocation(meterNum :String) {
        ScPlanUserInfoDao.getInsterce(this@ScMemberDetailActivity).updateBiaoXiang(scPlanUserInfo!!.id!!,meterNum,editBiaoxiang)
        getData()
    }

    /**
     * 修改手机号和地址
     */
    fun updatePhoneAddress(_phone :String,address :String,pop:PopupWindow){
        if(_phone.length<=0){
            Toast.makeText(this,"手机号不允许为空",Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread{
            var result = SecurityCheckService.updateUserInfo(this@ScMemberDetailActivity,scPlanUserInfo!!.userId!!,_phone,address)
            if(result=="true") {
                scPlanUserInfo!!.ajaddress=address
                scPlanUserInfo!!.address=address
                scPlanUserInfo!!.mobilePhone=_phone
                ScPlanUserInfoDao.getInsterce(this@ScMemberDetailActivity).updatePhone(scPlanUserInfo!!.userId!!,_phone,checkType)
                ScPlanUserInfoDao.getInsterce(this@ScMemberDetailActivity).updateAddress(scPlanUserInfo!!.userId!!,address,checkType)
            }
            this.runOnUiThread( Runnable {
                dialog?.hideLoading()
                if(result=="true") {
                    Toast.makeText(this@ScMemberDetailActivity, "修改成功", Toast.LENGTH_SHORT).show()
                    pop.dismiss()
                    findViewById<TextView>(R.id_2.phone).text=_phone
                    findViewById<TextView>(R.id_2.phone_b).text=_phone
                }else{
                    Toast.makeText(this@ScMemberDetailActivity,"修改失败:"+result,Toast.LENGTH_SHORT).show()
                }
            })
        }.start()
    }


}
