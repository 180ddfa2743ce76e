package com.pelsara.repair.activity.sc.focus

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
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService
import com.vansz.universalimageloader.UniversalImageLoader

class ScFocusMemberDetailActivity : BasePrintActivity() {
    private var id: String? = null
    private var paramStatus = 0
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private lateinit var scUser: ScUser
    private var sortAdapter: ArrayAdapter<String>? = null
    private var transferee: Transferee? = null
    private var REQUEST1 = 1
    private var REQUEST2 = 2
    private var REQUEST_DANGER = 3
    private var images1 = ArrayList<String>()
    private var images2 = ArrayList<String>()


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        //添加现场照片(第一个时)
        if (requestCode == REQUEST1) {
            if (data != null) {
                for (path in data.getStringArrayListExtra("select_result")!!) {
                    LogUtils.v("......path:$path")
                    val info: MutableList<String?> = ArrayList()
                    info.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                    info.add(DateUtil.getDateTime() + "  " + scUser.realname)
                    val realpath = ImageUtils.convert(this, path, info)
                    if (!TextUtils.isEmpty(realpath)) {
                        images1.add(realpath)
                        if (MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) {
                            FileUtils.deleteFile(path)
                        }
                    }
                }
                refImage1()
            }
        }
        //添加现场照片
        if (requestCode == REQUEST2) {
            if (data != null) {
                for (path in data.getStringArrayListExtra("select_result")!!) {
                    val info: MutableList<String?> = ArrayList()
                    info.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                    info.add(DateUtil.getDateTime() + "  " + scUser.realname)
                    val realpath = ImageUtils.convert(this, path, info)
                    if (!TextUtils.isEmpty(realpath)) {
                        images2.add(realpath)
                        if (MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) {
                            FileUtils.deleteFile(path)
                        }
                    }
                }
                refImage2()
            }
        }
        if (requestCode == REQUEST_DANGER) {
            if (data != null) {
                //danger_content,danger_other,danger_images1
                val danger_content = data.getStringExtra("danger_content")
                val danger_other = data.getStringExtra("danger_other")
                val danger_images1 = data.getStringArrayListExtra("danger_images1")
                var danger_text = ""
                var danger_images1s: String? = ""
                if (danger_content != null && danger_content.length > 0) {
                    for (xh in danger_content.split(",").toTypedArray()) {
                        if (danger_text.length > 0) {
                            danger_text += ","
                        }
                        danger_text += xh.split("|").toTypedArray()[0]
                    }
                }
                scPlanUserInfo!!.dangerContent = danger_content
                scPlanUserInfo!!.dangerOther = danger_other
                val dangerText = findViewById<TextView>(R.id.dangerText)
                dangerText.setText(danger_text + if (TextUtils.isEmpty(danger_text)) "" else ";" + scPlanUserInfo!!.dangerOther)

                if (danger_images1 != null && danger_images1.size > 0) {
                    for (img in danger_images1) {
                        if (danger_images1s!!.length > 0) {
                            danger_images1s += ","
                        }
                        danger_images1s += img
                    }
                    scPlanUserInfo!!.dangerImages1 = danger_images1s
                }
            }
        }
    }

    //获取状态
    private fun getPlanState() {
        ToastUtils.toastLoading(this)
        Thread {
            val result: String? =
                SecurityCheckService.getPlanState(this@ScFocusMemberDetailActivity, scUser.corpId!!)
            var obj: JsonArray? = null
            if (result != null && result.length > 0) {
                obj = JsonParser().parse(result).asJsonArray
            }
            val objs = obj
            runOnUiThread {
                statusArray = ArrayList()
                if (objs != null && objs.size() > 0) {
                    for (p in objs) {
                        statusArray!!.add(p.getAsJsonObject().get("StateName").getAsString())
                    }
                }
                sortAdapter!!.notifyDataSetChanged()

                getData()


                if (scPlanUserInfo!!.status == 0) {
                    val tempuser = SystemConst.getInstance().getTempUser(id)
                    if (tempuser != null) {
                        initData(tempuser)
                        SystemConst.getInstance().deleteTempData(id)
                    }
                }

                ToastUtils.dismissTipDialog()
            }
        }.start()
    }

    private fun showPopupWindowStatus() {
        val builder = AlertDialog.Builder(this)
        builder.setItems(statusArray!!.toTypedArray(), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, i: Int) {
                findViewById<View>(R.id.reexamination).visibility = View.GONE
                findViewById<View>(R.id.dangerVal).visibility = View.GONE
                if (statusArray!![i] == "隐患") {
                    if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
                        //总读数
                        val lastPointer = findViewById<EditText>(R.id.lastChargePointer)
                        if (lastPointer.text.trim().length <= 0) {
                            Toast.makeText(baseContext, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                            return
                        }
                        //IC卡余量
                        val lastAllowance2 = findViewById<EditText>(R.id.icAllowance)
                        if (lastAllowance2.text.trim().length <= 0) {
                            Toast.makeText(baseContext, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }


                    //隐患选择弹窗
                    val dangerIntent =
                        Intent(this@ScFocusMemberDetailActivity, ScFocusMemberDetailDangerActivity::class.java)
                    dangerIntent.putExtra("id", id)
                    startActivityForResult(dangerIntent, REQUEST_DANGER)

                    findViewById<View>(R.id.reexamination).visibility = View.VISIBLE
                    findViewById<View>(R.id.dangerVal).visibility = View.VISIBLE
                }
                if (statusArray!![i] == "到访不遇") {
                    findViewById<View>(R.id.reexamination).visibility = View.VISIBLE
                }

                findViewById<Spinner>(R.id.status).setSelection(i)
                paramStatus = i
            }
        })
        builder.create().show()
    }

    /**
     * 选择图片
     */
    private fun showPopupWindow1() {

        ImageSelector.builder()
            .onlyTakePhoto(true)   // 仅拍照，不打开相册
            .start(this, REQUEST2);
    }

    fun refImage1() {
        findViewById<LinearLayout>(R.id.imgs).removeAllViews()
        if (images1!!.size > 0) {
            findViewById<LinearLayout>(R.id.camera).visibility = View.GONE
            var i = 0
            for (path in images1!!) {
                val tempPath = path
                val tempIndex = i
                val imgView = LayoutInflater.from(this)
                .inflate(
                        R.layout.item_img,
                        null
                    )
                val imgViewImg = imgView.findViewById<ImageView>(R.id.img)
                imgViewImg.setImageBitmap(BitmapFactory.decodeFile(path))
                imgViewImg.setOnClickListener(View.OnClickListener {
                    val config: TransferConfig = TransferConfig.build()
                        .setNowThumbnailIndex(tempIndex)
                        .setSourceUrlList(
                            images1!!.map<String, String> { url: String -> "file://" + url }.toMutableList()
                        )
                        .setProgressIndicator(ProgressPieIndicator()) // 设置自定义进度指示器
                        .setIndexIndicator(NumberIndexIndicator()) // 设置自定义页码指示器
                        .setImageLoader(UniversalImageLoader.with(applicationContext)) // 设置自定义图片加载器
                        .create()
                    transferee!!.apply(config).show()
                })
                imgView.findViewById<LinearLayout>(R.id.remove).setOnClickListener(View.OnClickListener {
                    images1!!.remove(tempPath)
                    refImage1()
                })
                findViewById<LinearLayout>(R.id.imgs).addView(imgView)
                i++
            }
        } else {
            findViewById<LinearLayout>(R.id.camera).visibility = View.VISIBLE
        }
    }

    fun refImage2() {
        findViewById<LinearLayout>(R.id.imgView).removeAllViews()
        if (images2.size > 0) {
            var i = 0
            for (path in images2) {
                val tempPath = path
                val tempIndex = i
                val imgView = LayoutInflater.from(this)
                    .inflate(
                        R.layout.item_img,
                        null
                    )
                val imgViewImg = imgView.findViewById<ImageView>(R.id.img)
                imgViewImg.setImageBitmap(BitmapFactory.decodeFile(path))
                imgViewImg.setOnClickListener(View.OnClickListener {
                    val config: TransferConfig = TransferConfig.build()
                        .setNowThumbnailIndex(tempIndex)
                        .setSourceUrlList(
                            images2.map { url: String -> "file://" + url }.toMutableList()
                        )
                        .setProgressIndicator(ProgressPieIndicator()) // 设置自定义进度指示器
                        .setIndexIndicator(NumberIndexIndicator()) // 设置自定义页码指示器
                        .setImageLoader(UniversalImageLoader.with(applicationContext)) // 设置自定义图片加载器
                        .create()
                    transferee!!.apply(config).show()
                })
                imgView.findViewById<LinearLayout>(R.id.remove).setOnClickListener(View.OnClickListener {
                    images2.remove(tempPath)
                    refImage2()
                })
                findViewById<LinearLayout>(R.id.imgView).addView(imgView)
                i++
            }
        }
    }

    /** 修改用户电话
     */
    fun updatePhone() {
        if (findViewById<EditText>(R.id.phone).text.length <= 0) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }

        val dialog = dialog
        dialog?.showLoading()

        Thread {
            try {
                val result = SecurityCheckService.updatePhone(
                    "phone=" + scPlanUserInfo!!.phone + "&value=" + findViewById<EditText>(R.id.phone).text + "&code=" + scPlanUserInfo!!.residentCode + "&appName=" + SystemConst.NET_TYPE
                )
                if (!TextUtils.isEmpty(result)) {
                    if (result == "ok") {
                        runOnUiThread(Runnable {
                            dialog?.dialogDismiss()
                            Toast.makeText(this@ScFocusMemberDetailActivity, "修改成功", Toast.LENGTH_SHORT).show()
                        })
                    } else {
                        runOnUiThread(Runnable { dialog?.dialogDismissError(result) })
                    }
                } else {
                    runOnUiThread(Runnable { dialog?.dialogDismissError("信息格式错误") })
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread(Runnable { dialog?.dialogDismissError("修改失败，请重试") })
            }
        }.start()
    }

}
