/*
 * Lets the user record hazards for one plan member. It loads the member's record using the
 * intent's id and checkType, fetches a hazard checklist for the plan's corp on a worker thread,
 * and shows it through ScCycleDangerAdapter. Photos taken with ImageSelector are stamped with
 * member and inspector details and kept in images1. They are drawn as removable thumbnails that
 * open a full-screen viewer. Submit returns the checked items, free text and image paths to the
 * caller and finishes. onActivityResult reads scPlanUserInfo, which getData fills.
 */
package com.pelsara.repair.activity.sc.focus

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
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import com.pelsara.repair.core.util.SnackbarUtil
import com.pelsara.repair.db.dao.ScPlanDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService
import com.vansz.universalimageloader.UniversalImageLoader

class ScFocusMemberDetailDangerActivity : BaseActivity() {


    lateinit var scAdapter: ScCycleDangerAdapter


    var transferee: Transferee? = null


    /**
     * Request code that onActivityResult matches against the image selector's result.
     */
    private var REQUEST1 = 1

    /**
     * Paths of the stamped photo copies. List order is both the display order and the viewer's
     * start index.
     */
    var images1 = ArrayList<String>()
    private var id: String? = null
    /**
     * The -1 is replaced in onCreate by the extra, which defaults to 3 when it is missing.
     */
    private var checkType = -1
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private lateinit var scUser: ScUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail_danger)
        LogUtils.v("ScFocusMemberDetailDangerActivity")
        transferee = Transferee.getDefault(this)
        id = intent.getStringExtra("id")
        checkType = intent.getIntExtra("checkType", 3)

        // A logged-in user must exist, or this !! throws. Its realname is stamped on each photo.
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.bck).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.repair).setOnClickListener {
            SnackbarUtil.showError(findViewById<LinearLayout>(R.id.view), "暂未开通")
        }
        findViewById<LinearLayout>(R.id.about).setOnClickListener {
            startActivity(Intent(this, ScAboutActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.addImg).setOnClickListener {
            // The five-photo limit is checked only here, before the selector opens.
            if (images1.size >= 5) {
                Toast.makeText(this, "最多添加5张照片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showPopupWindow()

        }
        findViewById<LinearLayout>(R.id.submit).setOnClickListener {
            submitData()
        }
        initRecyclerView()
        getData()

    }

    fun initRecyclerView() {
        scAdapter = ScCycleDangerAdapter(this)
        findViewById<RecyclerView>(R.id.rv_danger).adapter = scAdapter

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each returned path is converted into a stamped copy, and a blank result from convert
        // skips that photo. The strip is redrawn once, after all photos are handled.
        if (requestCode == REQUEST1 && resultCode == RESULT_OK && data != null) {
            val selectedPhotos = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
            for (path in selectedPhotos!!) {

                val addContent = ArrayList<String>()
                // The first stamp line is the member's name and address, two spaces apart. The
                // second is the current date-time and the inspector's real name.
                addContent.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                addContent.add(DateUtil.getDateTime() + "  " + scUser.realname)
                val filePath = ImageUtils.convert(this, path, addContent)
                if (!TextUtils.isEmpty(filePath)) {
                    images1.add(filePath)

                    // The original capture is deleted only when a stamped copy was made, and only
                    // on PHONE_STATE_1 phones.
                    if(MeterReaderUtils.PHONE_TYPE==MeterReaderUtils.PHONE_STATE_1){
                        FileUtils.deleteFile(path)
                    }
                }
            }
            refImage1()

        }
    }

    private fun showPopupWindow() {
        ImageSelector.builder()
            .onlyTakePhoto(true)
            .start(this, REQUEST1)
    }

    fun refImage1() {
        findViewById<LinearLayout>(R.id.imgView).removeAllViews()

        if (images1.size > 0) {
            for ((i, path) in images1.withIndex()) {
                val view = LayoutInflater.from(this).inflate(R.layout.item_img, null)
                view.findViewById<ImageView>(R.id.img).setImageBitmap(BitmapFactory.decodeFile(path))
                view.findViewById<ImageView>(R.id.img).setOnClickListener {
                    val config = TransferConfig.build()
                        .setNowThumbnailIndex(i)
                        .setSourceUrlList(images1.map { "file://$it" })
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(UniversalImageLoader.with(applicationContext))
                        .create()
                    transferee!!.apply(config).show()
                }
                view.findViewById<LinearLayout>(R.id.remove).setOnClickListener {
                    // Removes the first path equal to this one, then redraws, so the indexes
                    // captured for the viewer stay in line with the list.
                    images1.remove(path)
                    refImage1()

                }
                findViewById<LinearLayout>(R.id.imgView).addView(view)
            }
        }
    }


    /**
     * Loads the member and plan on the UI thread, then calls SecurityCheckService on a worker
     * thread. The response must parse as a JSON array, or asJsonArray throws on the UI thread.
     */
    fun getData() {
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!, checkType)
        val scPlan =
            ScPlanDao.getInsterce(this).queryByPlan(checkType, scPlanUserInfo!!.planId!!)

        var dialog = getDialog()
        dialog?.showLoading()
        Thread {
            val content = SecurityCheckService.getSafeCheckContent(this, scPlan.corpId!!)
            runOnUiThread({
                getDialog()?.hideLoading()
                val jsonArray = JsonParser().parse(content).asJsonArray
                scAdapter.setData(DataUtils.mInstance.initData(jsonArray))
            })

        }.start()
    }


    private var selMap = HashMap<String, String>()
    /**
     * Joins the checked entries as key|value pairs separated by commas. For example, entries a→x
     * and b→y give "a|x,b|y", though HashMap order is not fixed. Submission is refused only when
     * there are no entries and the free text is blank.
     */
    fun submitData() {
        val other = findViewById<EditText>(R.id.other).text
        selMap = scAdapter.getCheckedMap()
        var s=""
        if(!selMap.isEmpty()){

            val iterator: Iterator<Map.Entry<String, String>> = selMap.entries.iterator()
            while (iterator.hasNext()) {
                if (s.length > 0) {
                    s += ","
                }
                val next = iterator.next()
                s += next.key + "|" + next.value
            }

        }

        if (s.length <= 0 && other.toString().trim().length <= 0) {
            Toast.makeText(this, "请选择隐患", Toast.LENGTH_LONG).show()
            return
        }


        // The caller gets result code 1 rather than RESULT_OK, plus the untrimmed free text and
        // the images1 list as extras.
        val intent = Intent()
        intent.putExtra("danger_content", s )
        intent.putExtra("danger_other", other.toString())
        intent.putExtra("danger_images1", images1)
        setResult(1, intent)
        finish()

    }

}
