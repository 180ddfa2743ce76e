package com.pelsara.repair.activity.sc.temp

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.hitomi.tilibrary.style.index.NumberIndexIndicator
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator
import com.hitomi.tilibrary.transfer.TransferConfig
import com.hitomi.tilibrary.transfer.Transferee
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.ImageUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService
import com.vansz.universalimageloader.UniversalImageLoader

class ScTempMemberDetailActivity : BasePrintActivity() {

    private var id: String? = null
    private var paramStatus = 0
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var sortAdapter: ArrayAdapter<String>? = null

    private lateinit var scUser: ScUser

    private var transferee: Transferee? = null

    private var REQUEST1 = 1

    private var REQUEST2 = 2

    private var REQUEST_DANGER = 3

    private var images1 = ArrayList<String>()

    private var images2 = ArrayList<String>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 11) {
            jumpNext()
            return
        }

        if (requestCode == REQUEST1 && data != null) {
            val result = data.getStringArrayListExtra("select_result")

            for (s in result!!) {
                var adds = ArrayList<String>()
                adds.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                adds.add(DateUtil.getDateTime() + "  " + scUser.realname)
                val url = ImageUtils.convert(this, s, adds)
                if (!TextUtils.isEmpty(url)){
                    images1.add(url)
                    if (MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) {
                        FileUtils.deleteFile(s)
                    }
                }
            }

            refImage1()
        }

        if (requestCode == REQUEST2 && data != null) {
            val result = data.getStringArrayListExtra("select_result")

            for (s in result!!) {
                var adds = ArrayList<String>()
                adds.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                adds.add(DateUtil.getDateTime() + "  " + scUser.realname)

                val url = ImageUtils.convert(this, s, adds)
                if (!TextUtils.isEmpty(url)) {
                    images2.add(url)
                    if (MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) {
                        FileUtils.deleteFile(s)
                    }
                }
            }

            refImage2()
        }

        if (requestCode == REQUEST_DANGER && data != null) {
            val dangerContent = data.getStringExtra("danger_content")
            val dangerOther = data.getStringExtra("danger_other")
            val dangerImages1 = data.getStringArrayListExtra("danger_images1")

            // Each entry is "name|..."; only the part before "|" is shown
            var dangerDisplay = ""
            if (dangerContent != null && dangerContent.length > 0) {
                for (s in dangerContent.split(",")) {
                    if (dangerDisplay.length > 0) dangerDisplay += ","
                    dangerDisplay += s.split("|")[0]
                }
            }

            findViewById<TextView>(R.id.dangerText).setText(dangerDisplay + if (TextUtils.isEmpty(dangerDisplay)) "" else ";" + dangerOther)
            scPlanUserInfo!!.dangerContent = dangerContent
            scPlanUserInfo!!.dangerOther = dangerOther

            if (dangerImages1 != null && dangerImages1.size > 0) {
                var s = ""
                for (s1 in dangerImages1) {
                    if (s.length > 0) s += ","
                    s += s1
                }
                scPlanUserInfo!!.dangerImages1 = s
            }
        }

    }

    private fun getPlanState() {
        ToastUtils.toastLoading(this)
        var activity = this
        Thread {
            var result =
                SecurityCheckService.getPlanState(this, activity.scUser.corpId!!)
            var data: JsonArray? = null
            if (result != null && result.length > 0) {
                var gson = JsonParser()
                data = gson.parse(result).asJsonArray
            }
            var finalData = data
            activity.runOnUiThread {
                var data = ArrayList<String>()

                if (finalData != null && finalData.size() > 0) {
                    for (item in finalData) {
                        val itemobject = item.asJsonObject
                        data.add(itemobject.get("StateName").asString)
                    }
                }

                statusArray = (data)
                sortAdapter!!.notifyDataSetChanged()

                getData()

                if (scPlanUserInfo!!.status == 0) {
                    var tempUserInfo = SystemConst.getInstance().getTempUser(id)
                    if (tempUserInfo != null) {
                        initData(tempUserInfo)
                        //删除原始记录
                        SystemConst.getInstance().deleteTempData(id)
                    }
                }

                ToastUtils.dismissTipDialog()
            }
        }.start()
    }

    private fun showPopupWindowStatus() {
        AlertDialog.Builder(this).setItems(statusArray!!.toTypedArray(),
            object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
                    if (statusArray!!.get(p1) == "隐患") {
                        if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
                            if (findViewById<EditText>(R.id.lastChargePointer).text.trim().length <= 0) {
                                Toast.makeText(baseContext, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                                return
                            }
                            if (findViewById<EditText>(R.id.icAllowance).text.trim().length <= 0) {
                                Toast.makeText(baseContext, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                                return
                            }
                        }
                        var intent = Intent(
                            this@ScTempMemberDetailActivity,
                            ScTempMemberDetailDangerActivity::class.java
                        )
                        intent.putExtra("id", id)
                        startActivityForResult(intent, REQUEST_DANGER)
                        findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
                    }

                    if (statusArray!!.get(p1) == "到访不遇") {
                        findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
                    }

                    findViewById<Spinner>(R.id.status).setSelection(p1)
                    paramStatus = p1
                }
            }).create().show()
    }

    private fun showPopupWindow1() {
        ImageSelector.builder()
            .onlyTakePhoto(true)  // 仅仅显示拍照按钮
            .start(this, REQUEST2)
    }

    fun refImage1() {
        findViewById<LinearLayout>(R.id.imgs).removeAllViews()
        if (images1 == null || images1.size <= 0) {
            findViewById<LinearLayout>(R.id.camera).visibility = View.VISIBLE
            return
        }
        findViewById<LinearLayout>(R.id.camera).visibility = View.GONE

        var activity = this
        for ((index, img) in images1.withIndex()) {
            var view = LayoutInflater.from(this).inflate(R.layout.item_img, null)
            view.findViewById<ImageView>(R.id.img)
                .setImageBitmap(BitmapFactory.decodeFile(img))
            view.findViewById<ImageView>(R.id.img).setOnClickListener(object : View.OnClickListener {
                //创建外部onClick
                override fun onClick(view: View?) {

                    var builder = TransferConfig.build()
                        .setNowThumbnailIndex(index)

                    var list = ArrayList<String>()
                    for (s in activity.images1) {
                        list.add("file://${s}")
                    }

                    val config = builder.setSourceUrlList(list)
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(
                            UniversalImageLoader.with(
                                applicationContext
                            )
                        )
                        .create()

                    activity.transferee!!.apply(config).show()
                }
            })
            view.findViewById<LinearLayout>(R.id.remove).setOnClickListener(object : View.OnClickListener {
                //创建外部onClick
                override fun onClick(view: View?) {
                    images1.remove(img)
                    activity.refImage1()
                }
            })
            findViewById<LinearLayout>(R.id.imgs)!!.addView(view)
        }
    }

    fun refImage2() {
        findViewById<LinearLayout>(R.id.imgView).removeAllViews()
        if (images2 == null || images2.size <= 0) {
            return
        }

        var activity = this
        for ((index, img) in images2.withIndex()) {
            var view = LayoutInflater.from(this).inflate(R.layout.item_img, null)
            view.findViewById<ImageView>(R.id.img)
                .setImageBitmap(BitmapFactory.decodeFile(img))
            view.findViewById<ImageView>(R.id.img).setOnClickListener(object : View.OnClickListener {
                //创建外部onClick
                override fun onClick(view: View?) {

                    var builder = TransferConfig.build()
                        .setNowThumbnailIndex(index)

                    var list = ArrayList<String>()
                    for (s in activity.images2) {
                        list.add("file://${s}")
                    }

                    val config = builder.setSourceUrlList(list)
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(
                            UniversalImageLoader.with(
                                applicationContext
                            )
                        )
                        .create()

                    activity.transferee!!.apply(config).show()
                }
            })
            view.findViewById<LinearLayout>(R.id.remove).setOnClickListener(object : View.OnClickListener {
                //创建外部onClick
                override fun onClick(view: View?) {
                    images2.remove(img)
                    activity.refImage2()
                }
            })
            findViewById<LinearLayout>(R.id.imgView)!!.addView(view)
        }
    }

    fun updatePhone() {
        if (findViewById<EditText>(R.id.phone)!!.text.length <= 0) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }

        if (dialog != null) dialog!!.showLoading()
        var activity = this
        Thread {
            var telMsg = SecurityCheckService.updateUserPhone(
                this,
                scPlanUserInfo!!.userId!!,
                findViewById<EditText>(R.id.phone)!!.text.toString()
            )
            ScPlanUserInfoDao.getInsterce(this)
                .updatePhone(scPlanUserInfo!!.userId!!, findViewById<EditText>(R.id.phone)!!.text.toString(), 1)
            runOnUiThread {
                if (dialog != null) dialog!!.dismissLoading()
                if (TextUtils.isEmpty(telMsg)) {
                    Toast.makeText(this, "修改手机号失败", Toast.LENGTH_LONG).show()
                } else {
                    if (telMsg.indexOf("成功") > 0) {
                        var number = findViewById<EditText>(R.id.phone).text.toString()
                        findViewById<TextView>(R.id.phoneVal).text = number
                        scPlanUserInfo!!.tel = number
                        Toast.makeText(this, telMsg, Toast.LENGTH_LONG).show()
                        if (scPlanUserInfo!!.status == 1) {
                            updatePhoneCallback != null && updatePhoneCallback!!(this)
                        }
                    } else {
                        Toast.makeText(this, telMsg, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }.start()
    }

}
