package com.pelsara.repair.activity.sc

import android.Manifest
import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.adapter.AudioRecorderListAdapter
import com.pelsara.repair.activity.sc.adapter.PhotoListAdapter
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.AudioRecorder
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.permissionx.guolindev.PermissionX

@SuppressLint("SetTextI18n")
class ScMemberDetailNewActivity : BasePrintActivity() {
    private var REQUEST2 = 2
    private var ajPhotoAdapter: PhotoListAdapter? = null
    private val images1: ArrayList<String> = ArrayList()
    var scPlanUserInfo: ScPlanUserInfo? = null
    private val ajPhotos: ArrayList<String> = ArrayList()
    private var audioAdapter : AudioRecorderListAdapter? = null
    private val autoList: ArrayList<String> = ArrayList()
    private var audioCount = 1
    private var audioRecorder:AudioRecorder? = null
    private fun initData(tempUserInfo: TempUserInfo){
        if(tempUserInfo.autograph != null && tempUserInfo.autograph?.length!!>0){
            scPlanUserInfo!!.autograph = tempUserInfo.autograph
            Glide.with(this)
                .load(scPlanUserInfo?.autograph)
                .error(R.mipmap.icon_photo_error)
                .into(findViewById<ImageView>(R.id.img_sign))
            findViewById<ImageView>(R.id.img_sign).visibility = View.VISIBLE
        }
        ajPhotos.clear()
        if (!TextUtils.isEmpty(tempUserInfo.imgs)) {
            ajPhotos.addAll(tempUserInfo.imgs!!.split(","))
            ajPhotos.add("")
            ajPhotoAdapter!!.setList(ajPhotos)
        } else {
            ajPhotos.add("")
            ajPhotoAdapter!!.setList(ajPhotos)
        }
        images1.clear()
        if (!TextUtils.isEmpty(tempUserInfo.meterPhoto)) {
            images1.addAll(tempUserInfo.meterPhoto!!.split(","))
            Glide.with(this)
                .load(images1[0])
                .error(R.mipmap.icon_photo_error)
                .into(findViewById<ImageView>(R.id.camera))
        }
        autoList.clear()
        if(!TextUtils.isEmpty(tempUserInfo.voicePath)){
            autoList.add(tempUserInfo.voicePath!!)
            audioAdapter!!.setList(autoList)
        }

        //表类型
        if(tempUserInfo.meterType !=null && tempUserInfo.meterType==1){
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
        }

        if(tempUserInfo.xianGouType !=null && tempUserInfo.xianGouType==1){
            findViewById<CheckBox>(R.id.limit).isChecked = true
        }
        if(tempUserInfo.gasMeterSecurity != null && tempUserInfo.gasMeterSecurity==1){
            findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
        }
        if(tempUserInfo.checkEducationName != null &&tempUserInfo.checkEducationName.toString().isNotEmpty()){
            findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
        }

        //特定气具
        if(tempUserInfo.gasEquipRql !=null && tempUserInfo.gasEquipRql ==1){
            findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
        }
        if(tempUserInfo.gasEquipRqrsq !=null && tempUserInfo.gasEquipRqrsq ==1){
            findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
        }
        if(tempUserInfo.gasEquipRqbgl !=null && tempUserInfo.gasEquipRqbgl ==1){
            findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
        }
        if(tempUserInfo.gasEquipBwrg !=null && tempUserInfo.gasEquipBwrg ==1){
            findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
        }
        if(tempUserInfo.gasEquipOther !=null && tempUserInfo.gasEquipOther ==1){
            findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
        }
        if(tempUserInfo.gasEquipOtherValue !=null ){
            findViewById<EditText>(R.id.qtText).setText(tempUserInfo.gasEquipOtherValue)
        }

        findViewById<EditText>(R.id.icAllowance).setText((tempUserInfo.yl?:"").toString())
        findViewById<EditText>(R.id.bjyl).setText((tempUserInfo.meterBalance?:"").toString())
        findViewById<EditText>(R.id.lastChargePointer).text = Editable.Factory.getInstance().newEditable(tempUserInfo.lastChargePointer.toString())

        findViewById<EditText>(R.id.memo).setText((tempUserInfo.memo?:""))
        if(tempUserInfo.meterType!=null && tempUserInfo.meterType==0){
            findViewById<TextView>(R.id.meterType).text = "机表"
        }else if(tempUserInfo.meterType!=null && tempUserInfo.meterType==1){
            findViewById<TextView>(R.id.meterType).text = "卡表"
        }else if(tempUserInfo.meterType!=null && tempUserInfo.meterType==3){
            findViewById<TextView>(R.id.meterType).text = "物联网表"
        }


        if(tempUserInfo.planStatus != null && tempUserInfo.planStatus?.length!!>0){
            var isSelectPos = 0
            statusArray.forEachIndexed { index, s ->
                if(s == tempUserInfo.planStatus){
                    isSelectPos = index
                }
            }
            initSpinnerSort(isSelectPos)
        }else{
            initSpinnerSort(0)
        }

        scPlanUserInfo!!.dangerContent = tempUserInfo.dangerContent
        scPlanUserInfo!!.dangerOther = tempUserInfo.dangerOther
        scPlanUserInfo!!.dangerImages1 = tempUserInfo.dangerImages1

        var str:String ="";
        if(tempUserInfo.dangerContent!=null && tempUserInfo.dangerContent!!.length>0){
            tempUserInfo.dangerContent!!.split(",").forEach {
                if(str.length>0){
                    str+=","
                }
                str+=(it.split("|"))[0]
            }
        }
        findViewById<TextView>(R.id.dangerText).text = str + if(!TextUtils.isEmpty(str)) ";"+ scPlanUserInfo!!.dangerOther else ""
        findViewById<EditText>(R.id.receptionist).setText(tempUserInfo.receptionist)

        if(tempUserInfo.relationship !=null ){
            if(tempUserInfo.relationship == "本人" ){
                findViewById<Spinner>(R.id.relation).setSelection(0)
            }
            if(tempUserInfo.relationship == "租赁" ){
                findViewById<Spinner>(R.id.relation).setSelection(1)
            }
            if(tempUserInfo.relationship == "亲属" ){
                findViewById<Spinner>(R.id.relation).setSelection(2)
            }
        }
    }

    fun initPhoto() {
        val linearLayoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        linearLayoutManager.stackFromEnd = true
        findViewById<RecyclerView>(R.id.rv_photo_aj).layoutManager = linearLayoutManager
        ajPhotoAdapter = PhotoListAdapter(this,5,ajPhotos,object : PhotoListAdapter.OnItemClickListeren{
            override fun onItemClick(filePath: String, position: Int) {
                if(position==ajPhotos.size-1){
                    showPopupWindow(REQUEST2)
                }else{
                    showImageList(ajPhotos,position)
                }
            }

            override fun onLongItemClick(filePath: String, position: Int) {
                if(position==ajPhotos.size-1){
                    showPopupWindow(REQUEST2)
                }else{
                    deletePhotoFile(filePath,position)
                }
            }

        })
        findViewById<RecyclerView>(R.id.rv_photo_aj).adapter = ajPhotoAdapter
    }
    fun initRbView() {
        findViewById<LinearLayout>(R.id.ll_aj).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_qb).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_sb).visibility = View.GONE
        findViewById<RadioGroup>(R.id.rg_main).setOnCheckedChangeListener { radioGroup, i ->
            findViewById<LinearLayout>(R.id.ll_aj).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_qb).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_sb).visibility = View.GONE
            if(i== R.id.rb_aj){
                findViewById<LinearLayout>(R.id.ll_aj).visibility = View.VISIBLE
            }
            if(i== R.id.rb_qb){
                findViewById<LinearLayout>(R.id.ll_qb).visibility = View.VISIBLE
            }
            if(i== R.id.rb_sb){
                findViewById<LinearLayout>(R.id.ll_sb).visibility = View.VISIBLE
            }

        }
    }


    /**
     * 权限问题
     */
    fun setAutoPermissionX() {
        val permissionList = mutableListOf<String>()
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionList.add(Manifest.permission.RECORD_AUDIO)
        PermissionX.init(this)
            .permissions(permissionList)
            .request{allGranted, grantedList, deniedList ->
                if (allGranted) {
                    audioRecorder()
                }
            }
    }
    fun audioRecorder(){
        if(audioRecorder!!.isRecording){
            stopAudioRecorder()
        }else{
            if(autoList.size<audioCount){
                audioRecorder!!.startRecord()
                if (audioRecorder!!.isRecording) {
                    findViewById<TextView>(R.id.tv_audio).text = "停止录音"
                }
            }else{
                ToastUtils.toastInfo("最多只能录制${audioCount}条")
            }
        }
    }
}
