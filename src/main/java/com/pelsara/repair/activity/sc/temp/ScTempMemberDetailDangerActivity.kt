/*
 * Shows a hazard checklist for one plan member, lets the user attach camera photos, and returns
 * the choices to the caller. onCreate wires the buttons and the adapter, then getData loads the
 * member and the plan. It fetches the checklist content on a background thread and gives the
 * parsed JSON to the adapter on the UI thread. Photos return through onActivityResult, are
 * watermarked by ImageUtils.convert, kept in images1 and redrawn by refImage1. submitData packs
 * the checked items, free text and photo paths into the result intent.
 */
package com.pelsara.repair.activity.sc.temp

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.gson.JsonParser
import com.hitomi.tilibrary.style.index.NumberIndexIndicator
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator
import com.hitomi.tilibrary.transfer.TransferConfig
import com.hitomi.tilibrary.transfer.Transferee
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.ScAboutActivity
import com.pelsara.repair.activity.sc.cycle.adapter.ScCycleDangerAdapter
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.DataUtils
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.ImageUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import com.pelsara.repair.db.dao.ScPlanDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService
import com.vansz.universalimageloader.UniversalImageLoader
import java.io.Serializable

class ScTempMemberDetailDangerActivity : BaseActivity() {
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private var id: String? = null
    /**
     * Request code shared by showPopupWindow and onActivityResult to recognise the camera result.
     */
    private var REQUEST1 = 1
    /**
     * Holds the file paths of the converted, watermarked photos, in the order they were added. It
     * is also the list sent back on submit.
     */
    var images1 = ArrayList<String>()
    private var selMap: HashMap<String,String> = HashMap()
    lateinit var scAdapter: ScCycleDangerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sc_member_detail_danger)
        // refImage1's preview click uses this viewer, so it must be set before any image is drawn.
        transferee = Transferee.getDefault(this)

        id = intent.getStringExtra("id")
        // The !! makes a missing logged-in user throw here. The watermark text reads realname from
        // this user.
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.bck).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.repair).setOnClickListener {
            val intent = Intent(this, ScTempMemberDetailDangerRepairActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.about).setOnClickListener { startActivity(Intent(this, ScAboutActivity::class.java)) }
        findViewById<LinearLayout>(R.id.addImg).setOnClickListener {
            // The five-photo cap is checked only here, before the camera opens. onActivityResult
            // appends whatever comes back without counting again.
            if (images1.size >= 5) {
                Toast.makeText(this, "最多添加5张照片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showPopupWindow()
        }
        findViewById<LinearLayout>(R.id.submit).setOnClickListener { submitData() }

        initRecyclerView()
        getData()
    }

    private lateinit var scUser: ScUser

    fun initRecyclerView() {
        scAdapter = ScCycleDangerAdapter(this)
        findViewById<RecyclerView>(R.id.rv_danger).adapter = scAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST1 && resultCode == Activity.RESULT_OK && data != null) {
            // The !! assumes the selector always puts the select_result list in its result.
            val Paths: ArrayList<String> = data.getStringArrayListExtra("select_result")!!
            for (s in Paths) {
                val list = ArrayList<String>();
                // The watermark has two lines: "userName  address" and "date-time  realname".
                // scPlanUserInfo must already be loaded, which getData does in onCreate.
                list.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address);
                list.add(DateUtil.getDateTime()+"  " + scUser.realname);
                val cropImagePath = ImageUtils.convert(this, s, list)
                // When the conversion returns an empty path, that photo is skipped and its
                // original file is kept.
                if (!TextUtils.isEmpty(cropImagePath)) {
                    images1.add(cropImagePath)
                    // The original capture is deleted only when PHONE_TYPE equals PHONE_STATE_1.
                    // Otherwise both the original and the converted file stay on disk.
                    if (MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) {
                        FileUtils.deleteFile(s);
                    }
                }
            }
            //更新预览图片信息
            refImage1()
        }
    }

    private fun showPopupWindow() {
        ImageSelector.builder()
                .onlyTakePhoto(true)
                .start(this, REQUEST1); // 仅拍照
    }

    fun refImage1() {
        // The preview row is rebuilt from scratch on every call. Each child captures its own index
        // and path at build time.
        findViewById<LinearLayout>(R.id.imgView).removeAllViews()
        if (images1.size > 0) {
            for ((index, it_img) in images1.withIndex()) {
                val childView = LayoutInflater.from(this).inflate(R.layout.item_img, null)
                childView.findViewById<ImageView>(R.id.img).setImageBitmap(BitmapFactory.decodeFile(it_img))
                childView.findViewById<ImageView>(R.id.img).setOnClickListener {
                    val config = TransferConfig.build()
                        .setNowThumbnailIndex(index)
                        .setSourceUrlList(images1.map { "file://${it}" })
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(UniversalImageLoader.with(applicationContext))
                        .create()
                    transferee!!.apply(config).show()
                }
                childView.findViewById<LinearLayout>(R.id.remove).setOnClickListener { view ->
                    images1.remove(it_img)
                    refImage1()
                }
                findViewById<LinearLayout>(R.id.imgView).addView(childView)
            }
        }
    }
    var transferee: Transferee? = null
    fun getData() {
        // A missing "id" extra or an unknown record throws here. The plan lookup below needs
        // planId from this record.
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!, 1);
        val scPlan = ScPlanDao.getInsterce(this).queryByPlan(1, scPlanUserInfo!!.planId!!)
        getDialog()?.showLoading()
        // The content fetch runs off the main thread. Only the dialog and adapter updates are
        // posted back with runOnUiThread.
        Thread(Runnable {
            val contents = SecurityCheckService.getSafeCheckContent(this@ScTempMemberDetailDangerActivity, scPlan.corpId!!)
            runOnUiThread {
                getDialog()?.hideLoading()
                // The contents must parse as a JSON array. Any other result throws here, on the UI
                // thread.
                val asJsonArray = JsonParser().parse(contents).asJsonArray
                scAdapter.setData(DataUtils.mInstance.initData(asJsonArray))
            }
        }).start()
    }

    fun submitData() {
        val other = findViewById<EditText>(R.id.other).text
        selMap = scAdapter.getCheckedMap()
        var str = ""
        if(!selMap.isEmpty()){
            for((key, value) in selMap){
                if(str.length > 0){
                    str += ","
                }
                // Each entry becomes key|value, with entries joined by commas. For example, {a→x,
                // b→y} gives "a|x,b|y". The order follows HashMap iteration, not the order in
                // which items were checked.
                str += key + "|" + value
            }
        }
        // Submission is refused only when no item is checked and the other field is blank. Either
        // one is enough to continue.
        if (str.length <= 0 && other.toString().trim().length <= 0) {
            Toast.makeText(this, "请选择隐患", Toast.LENGTH_LONG).show()
            return
        }
        val intent= Intent()
        intent.putExtra("danger_content", str)
        intent.putExtra("danger_other", other.toString())
        intent.putExtra("danger_images1", images1 as Serializable)
        // The result code is 1, not RESULT_OK, so the caller must test for 1 to read these extras.
        setResult(1, intent)

        finish()
    }
}
