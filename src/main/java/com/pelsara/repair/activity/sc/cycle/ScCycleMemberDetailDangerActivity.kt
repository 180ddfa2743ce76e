/*
 * Records hazards for one plan-user record: it loads the record and its plan, then fetches check
 * content on a worker thread and fills the hazard list from it. The user ticks hazards and can
 * take up to five photos. Each photo is stamped with the record's name and address, the time and
 * the logged-in user's real name. Submit joins the ticked items into one "key|value" string, adds
 * the free text and the photo paths, and returns all three to the caller with result code 1.
 * getData must set scPlanUserInfo before any photo result arrives, because the stamping reads it.
 */
package com.pelsara.repair.activity.sc.cycle

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.Toast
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
import com.pelsara.repair.core.util.SnackbarUtil
import com.pelsara.repair.db.dao.ScPlanDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScPlan
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService
import com.vansz.universalimageloader.UniversalImageLoader
import kotlinx.android.synthetic.main.activity_sc_member_detail_danger.*
import kotlinx.android.synthetic.main.item_img.view.*

class ScCycleMemberDetailDangerActivity : BaseActivity() {
    private var id: String? = null
    // Set from the logged-in user, so the screen needs one: the !! on queryLoginOne throws when
    // none exists.
    private lateinit var scUser: ScUser

    lateinit var scAdapter: ScCycleDangerAdapter
    private var scPlanUserInfo: ScPlanUserInfo? = null

    var transferee: Transferee? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail_danger)

        transferee = Transferee.getDefault(this)
        id = intent.getStringExtra("id")

        val user = ScUserDao.getInsterce(this).queryLoginOne()
        scUser = user!!

        toolbarBack.setOnClickListener {
            finish()
        }

        //返回
        bck.setOnClickListener {
            finish()
        }

        //维修
        repair.setOnClickListener {
            SnackbarUtil.showError(view, "暂未开通")
        }

        //关于
        about.setOnClickListener {
            startActivity(Intent(this, ScAboutActivity::class.java))
        }

        //图片添加
        addImg.setOnClickListener {
            // The limit is checked only before launching the camera, against the photos already
            // kept.
            if (images1.size >= 5) {
                Toast.makeText(this, "最多添加5张照片", Toast.LENGTH_SHORT).show()
            } else {
                showPopupWindow()
            }
        }

        //提交
        submit.setOnClickListener {
            submitData()
        }

        initRecyclerView()
        getData()
    }

    fun initRecyclerView() {
        scAdapter = ScCycleDangerAdapter(this)
        rv_danger.adapter = scAdapter
    }

    // Request code that links showPopupWindow to the check in onActivityResult.
    private var REQUEST1 = 1
    // Holds paths of the stamped copies, not the camera originals. The list is passed whole in the
    // result and rendered by refImage1.
    var images1 = ArrayList<String?>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST1 && resultCode == RESULT_OK && data != null) {
            // Get the result list of select image paths
            val pathList = data.getStringArrayListExtra(
                "select_result"
            )
            var path: String? = ""
            // Each returned photo gets two caption lines: name and address, then time and real
            // name. Only photos whose conversion gives a non-empty path are kept. The original is
            // deleted only when PHONE_TYPE equals PHONE_STATE_1.
            for (pathy in pathList!!) {
                val ps = java.util.ArrayList<String>()
                ps.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                ps.add(DateUtil.getDateTime() + "  " + scUser.realname)
                path = ImageUtils.convert(this, pathy, ps)
                if (!TextUtils.isEmpty(path)) {
                    images1.add(path)
                    if (MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) {
                        FileUtils.deleteFile(pathy)
                    }
                }
            }

            refImage1()
        }
    }

    private fun showPopupWindow() {
        ImageSelector.builder() // 设置是否使用拍照
            .onlyTakePhoto(true) // 只拍照
            .start(this, REQUEST1)
    }

    fun refImage1() {
        // The whole strip is rebuilt on every change, so each item's captured index i always
        // matches its position in images1.
        imgView.removeAllViews()
        if (images1.size > 0) {
            for ((i, path) in images1.withIndex()) {
                val view =
                    LayoutInflater.from(this).inflate(R.layout.item_img, null)
                view.img.setImageBitmap(BitmapFactory.decodeFile(path))
                view.img.setOnClickListener { view ->
                    val builder = TransferConfig.build()
                        .setNowThumbnailIndex(i)
                        .setSourceUrlList(images1.map { "file://${it}" })
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(UniversalImageLoader.with(applicationContext))
                    transferee!!.apply(builder.create())
                        .show()
                }
                view.remove.setOnClickListener {
                    // Removes by value, which drops the first equal path, then redraws the strip.
                    images1.remove(path)
                    refImage1()
                }
                imgView.addView(view)
            }
        }
    }

    fun getData() {
        // The record is loaded with type 2, and its planId then selects the plan. Both !! throw if
        // either lookup comes back empty.
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!, 2)
        var scPlan: ScPlan =
            ScPlanDao.getInsterce(this).queryByPlan(2, scPlanUserInfo!!.planId!!)

        dialog?.showLoading()
        // The service call runs off the UI thread. The loading dialog is hidden and the reply is
        // parsed as a JSON array back on the UI thread.
        Thread(Runnable {
            val str =
                SecurityCheckService.getSafeCheckContent(this, scPlan.corpId!!)
            runOnUiThread {
                dialog?.hideLoading()
                val ja = JsonParser().parse(str).asJsonArray
                scAdapter.setData(DataUtils.mInstance.initData(ja))
            }
        }).start()
    }

    private var selMap = HashMap<String, String>()

    /**
     * 提交
     */
    fun submitData() {
        val other = other.text

        // For a map {"a":"1","b":"2"} the loop builds "a|1,b|2", with commas only between entries.
        // The order follows HashMap iteration.
        selMap = scAdapter.getCheckedMap()
        var content = ""
        if (!selMap.isEmpty()) {
            for ((key, value) in selMap.entries) {
                if (content.length > 0) {
                    content += ","
                }
                content += key + "|" + value
            }
        }

        // Submit needs at least one ticked hazard or non-blank free text. Photos alone do not
        // count.
        if ((content.length <= 0)
            && (other.toString().trim().length <= 0)
        ) {
            Toast.makeText(this, "请选择隐患", Toast.LENGTH_LONG).show()
            return
        }

        val i = Intent()
        i.putExtra("danger_content", content)
        i.putExtra("danger_other", other.toString())
        i.putExtra("danger_images1", images1)

        // 设置结果，并进行传送
        setResult(1, i)
        finish()
    }


}
