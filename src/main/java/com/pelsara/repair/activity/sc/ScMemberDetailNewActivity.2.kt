package com.pelsara.repair.activity.sc

import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.adapter.AudioRecorderListAdapter
import com.pelsara.repair.activity.sc.adapter.PhotoListAdapter
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo

class ScMemberDetailNewActivity : BasePrintActivity() {


    private var id: String? = null
    var scPlanUserInfo: ScPlanUserInfo? = null
    var checkType: Int = -1

    private val images1 = ArrayList<String>()

    private var ajPhotoAdapter: PhotoListAdapter? = null
    private val ajPhotos = ArrayList<String>()
    private var audioAdapter: AudioRecorderListAdapter? = null
    private val autoList = ArrayList<String>()


    fun getData() {
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!,checkType)
        //签名
        if(!TextUtils.isEmpty(scPlanUserInfo?.autograph)){
            Glide.with(this).load(scPlanUserInfo?.autograph).error(R.mipmap.icon_photo_error).into(findViewById<ImageView>(R.id.img_sign))
            findViewById<ImageView>(R.id.img_sign).visibility = View.VISIBLE
        }
        //异常图片
        ajPhotos.clear()
        if(!TextUtils.isEmpty(scPlanUserInfo?.imgs)){
            ajPhotos.addAll(scPlanUserInfo?.imgs?.split(",")!!)
            ajPhotos.add("")
            ajPhotoAdapter!!.setList(ajPhotos)
        }else{
            ajPhotos.add("")
            ajPhotoAdapter!!.setList(ajPhotos)
        }

        //燃气表图片
        images1.clear()
        if(!TextUtils.isEmpty(scPlanUserInfo?.meterPhoto)){
            images1.addAll(scPlanUserInfo?.meterPhoto?.split(",")!!)
            Glide.with(this).load(images1[0]).error(R.mipmap.icon_photo_error).into(findViewById<ImageView>(R.id.camera))
        }

        //语音备注
        autoList.clear()
        if(!TextUtils.isEmpty(scPlanUserInfo?.voicePath)){
            autoList.add(scPlanUserInfo?.voicePath!!)
            audioAdapter!!.setList(autoList)
        }

        //表属性
        if(scPlanUserInfo?.meterType == 1 ){
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
        }

        //村寨名字
        findViewById<TextView>(R.id.titleText).text = scPlanUserInfo?.villageName

        if(scPlanUserInfo?.xianGouType == 1){
            findViewById<CheckBox>(R.id.limit).isChecked = true
        }
        if(scPlanUserInfo?.gasMeterSecurity == 1 ){
            findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
        }

        if (scPlanUserInfo?.checkEducationName != null && scPlanUserInfo?.checkEducationName.toString().length > 0){
            findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
        }
        findViewById<TextView>(R.id.userId).text = scPlanUserInfo?.userId
        findViewById<TextView>(R.id.userName).text = scPlanUserInfo?.userName
        //地址
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.userName)
        findViewById<TextView>(R.id.address).text =  scPlanUserInfo?.ajaddress


        if(scPlanUserInfo?.gasEquipRql == 1 ){
            findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
        }
        if(scPlanUserInfo?.gasEquipRqrsq == 1 ){
            findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
        }
        if(scPlanUserInfo?.gasEquipRqbgl == 1 ){
            findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
        }
        if(scPlanUserInfo?.gasEquipBwrg == 1 ){
            findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
        }
        if(scPlanUserInfo?.gasEquipOther == 1 ){
            findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
        }
        if(scPlanUserInfo?.gasEquipOtherValue != null ){
            findViewById<EditText>(R.id.qtText).setText(scPlanUserInfo?.gasEquipOtherValue)
        }
        if(scPlanUserInfo?.planStatus != null ){
            if(scPlanUserInfo?.planStatus == "隐患"){
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }

        }
        if(scPlanUserInfo?.isrecheck != null ){
            findViewById<CheckBox>(R.id.isrecheck).isChecked = scPlanUserInfo?.isrecheck == 1
        }
        if(scPlanUserInfo?.isRepeat != null ){
            findViewById<CheckBox>(R.id.repeat).isChecked = scPlanUserInfo?.isRepeat == 1
        }



        findViewById<EditText>(R.id.phone).setText(Editable.Factory.getInstance().newEditable(scPlanUserInfo?.mobilePhone.toString()))

        findViewById<TextView>(R.id.lastChangeMeterDate).text = scPlanUserInfo?.lastChangeMeterDate

        findViewById<TextView>(R.id.lastChargeDate).text = scPlanUserInfo?.lastChargeDate

        findViewById<TextView>(R.id.meterNumber).text = scPlanUserInfo?.meterNumber

        findViewById<EditText>(R.id.icAllowance).setText(scPlanUserInfo?.yl?.toString() ?: "")

        //表具余量
        findViewById<EditText>(R.id.bjyl).setText(scPlanUserInfo?.meterBalance?.toString() ?: "")

        findViewById<TextView>(R.id.lastNum).text = scPlanUserInfo?.lastChargePointer  ?: ""

        if(scPlanUserInfo?.status == 1 ){
            findViewById<EditText>(R.id.lastChargePointer).setText(Editable.Factory.getInstance().newEditable(scPlanUserInfo?.lastChargePointer.toString()))
        }
        findViewById<EditText>(R.id.memo).setText(scPlanUserInfo?.memo ?: "")
        if(scPlanUserInfo?.meterType == 0 ){
            findViewById<TextView>(R.id.meterType).text="机表"
        }else if(scPlanUserInfo?.meterType == 1 ){
            findViewById<TextView>(R.id.meterType).text="卡表"
        }else if(scPlanUserInfo?.meterType == 3 ){
            findViewById<TextView>(R.id.meterType).text="物联网表"
        }
        findViewById<TextView>(R.id.biaomodel).text =  scPlanUserInfo?.biaomodel
        findViewById<TextView>(R.id.biaoxiang).text =  scPlanUserInfo?.biaoxiang
        findViewById<TextView>(R.id.factoryName).text =  scPlanUserInfo?.factoryName

        findViewById<TextView>(R.id.songQiDate).text =  scPlanUserInfo?.songQiDate
        findViewById<TextView>(R.id.lastSafeDate).text =  scPlanUserInfo?.lastSafeDate

        if(scPlanUserInfo?.meterType == 1 ){
            findViewById<TextView>(R.id.totalBuyGas).text =  scPlanUserInfo?.totalBuyGas
        }else if(scPlanUserInfo?.meterType == 0 || scPlanUserInfo?.meterType == 3){
            findViewById<TextView>(R.id.totalBuyGas).text =  scPlanUserInfo?.lastChargePointer
        }

        findViewById<TextView>(R.id.accountBalance).text =  scPlanUserInfo?.accountBalance.toString()
        if(scPlanUserInfo?.planStatus != null && scPlanUserInfo?.planStatus!!.length > 0){

            var index = 0
            statusArray.forEachIndexed { i, s ->
                if(s == scPlanUserInfo?.planStatus ){
                    index = i
                }
            }
            initSpinnerSort(index)
        }else{
            initSpinnerSort(0)
        }

        //隐患内容
        var danger = ""
        if(scPlanUserInfo!!.dangerContent != null && scPlanUserInfo!!.dangerContent!!.length > 0){
            val dangerArray = scPlanUserInfo!!.dangerContent!!.split(",")
            dangerArray.forEach {
                if(danger.length > 0) danger += ","
                danger += it.split("|")[0]
            }
        }
        danger += if(TextUtils.isEmpty(danger)) "" else ";" + scPlanUserInfo!!.dangerOther
        findViewById<TextView>(R.id.dangerText).text =  danger

        //经办人
        findViewById<EditText>(R.id.receptionist).setText(scPlanUserInfo?.receptionist)

        val relation = scPlanUserInfo?.relationship

        if(relation == "本人" ){
            findViewById<Spinner>(R.id.relation).setSelection(0)
        }
        if(relation == "租赁" ){
            findViewById<Spinner>(R.id.relation).setSelection(1)
        }
        if(relation == "亲属" ){
            findViewById<Spinner>(R.id.relation).setSelection(2)
        }


    }

}
