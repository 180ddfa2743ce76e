/*
 * Records the hazards found while rechecking one planned user, identified by the "id" intent
 * extra. onCreate loads the logged-in user and wires the buttons. getData then loads the plan user
 * and plan, fetches the company's check content on a worker thread and fills ScCycleDangerAdapter
 * back on the UI thread. Camera photos are captioned by ImageUtils.convert and kept in images1, up
 * to five, which refImage1 redraws. submitData returns the checked items, free text and photo
 * paths to the caller and closes the screen.
 */
package com.pelsara.repair.activity.sc.recheck

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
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

class ScRecheckMemberDetailDangerActivity : BaseActivity() {

    /**
     * Must be created in initRecyclerView before the getData callback and submitData use it.
     */
    lateinit var scAdapter: ScCycleDangerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail_danger)

        // Shared full-screen viewer, opened when a thumbnail is tapped.
        transferee = Transferee.getDefault(this)

        id = intent.getStringExtra("id")

        // A stored logged-in user is required here, since its realname goes into every photo
        // caption.
        scUser = ScUserDao.getInsterce(this).queryLoginOne()!!

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener(View.OnClickListener {
            finish()
        })

        findViewById<LinearLayout>(R.id.bck).setOnClickListener(View.OnClickListener {
            finish()
        })

        // Opens the repair screen for the same record id.
        findViewById<LinearLayout>(R.id.repair).setOnClickListener(View.OnClickListener {
            var intent = Intent(this@ScRecheckMemberDetailDangerActivity, ScRecheckMemberDetailDangerRepairActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        })

        findViewById<LinearLayout>(R.id.about).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this@ScRecheckMemberDetailDangerActivity, ScAboutActivity::class.java))
        })

        findViewById<LinearLayout>(R.id.addImg).setOnClickListener {
            // The five-photo limit is checked only here, before the camera opens.
            if (images1.size >= 5) {
                Toast.makeText(this, "最多添加5张照片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            showPopupWindow()
        }

        findViewById<LinearLayout>(R.id.submit).setOnClickListener(View.OnClickListener {
            submitData()
        })

        // The adapter must exist before getData starts, because getData's UI callback writes into
        // it.
        initRecyclerView()
        getData()
    }

    /**
     * Request code that onActivityResult uses to recognise the camera result.
     */
    private var REQUEST1 = 1
    var images1 = ArrayList<String>()

    fun initRecyclerView() {
        scAdapter = ScCycleDangerAdapter(this)
        findViewById<RecyclerView>(R.id.rv_danger).adapter = scAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST1 && resultCode == RESULT_OK && data != null) {
            val selectList = data.getStringArrayListExtra(
                    "select_result")

            // Each photo gets two caption lines: "userName  address" and "date-time  realname",
            // both separated by two spaces. scPlanUserInfo comes from getData.
            for (path in selectList!!) {
                val textLines = ArrayList<String>()
                textLines.add(scPlanUserInfo!!.userName + "  " + scPlanUserInfo!!.address)
                textLines.add(DateUtil.getDateTime() + "  " + scUser.realname)
                val imagePath = ImageUtils.convert(this@ScRecheckMemberDetailDangerActivity, path, textLines)

                // An empty returned path means no captioned copy was made, so that photo is
                // skipped and its original file is kept.
                if (!TextUtils.isEmpty(imagePath)) {
                    images1.add(imagePath)
                    // The original is deleted only on this phone type, and only after a captioned
                    // copy exists.
                    if (MeterReaderUtils.PHONE_TYPE == MeterReaderUtils.PHONE_STATE_1) {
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

    private var id: String? = null
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private lateinit var scUser: ScUser
    var transferee: Transferee? = null

    fun refImage1() {
        findViewById<LinearLayout>(R.id.imgView).removeAllViews()
        if (images1.size <= 0)
            return
        for ((i, item) in images1.withIndex()) {
            var view = LayoutInflater.from(this).inflate(R.layout.item_img, null)
            view.findViewById<ImageView>(R.id.img).setImageBitmap(BitmapFactory.decodeFile(item))
            view.findViewById<ImageView>(R.id.img).setOnClickListener(View.OnClickListener {
                val config = TransferConfig.build()
                        .setNowThumbnailIndex(i)
                        .setSourceUrlList(images1.map{
                            "file://" + it
                        })
                        .setProgressIndicator(ProgressPieIndicator())
                        .setIndexIndicator(NumberIndexIndicator())
                        .setImageLoader(UniversalImageLoader.with(applicationContext))
                        .create()

                transferee!!.apply(config).show()
            })
            view.findViewById<LinearLayout>(R.id.remove).setOnClickListener(View.OnClickListener {
                // Removes by value, so if the same path appears twice, only the first match goes.
                images1.remove(item)
                refImage1()
            })
            findViewById<LinearLayout>(R.id.imgView).addView(view)
        }
    }

    fun getData() {
        // The record's planId selects the plan, whose corpId then selects the check content to
        // download.
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!, 0)
        val scPlan = ScPlanDao.getInsterce(this).queryByPlan(0, scPlanUserInfo!!.planId!!)
        // The loading dialog stays up until the UI-thread callback hides it.
        getDialog()?.showLoading()
        // The service call runs off the main thread. Parsing and the adapter update are posted
        // back with runOnUiThread because views may only be touched there.
        Thread(Runnable {
            val result = SecurityCheckService.getSafeCheckContent(this@ScRecheckMemberDetailDangerActivity, scPlan.corpId!!)
            runOnUiThread({
                getDialog()?.hideLoading()
                // The response must be a JSON array; asJsonArray throws if it is anything else.
                val jsonArray = JsonParser().parse(result).asJsonArray
                var datas = DataUtils.mInstance.initData(jsonArray)
                scAdapter.setData(datas)
            })
        }).start()
    }

    fun submitData() {
        val other = findViewById<EditText>(R.id.other)
        selMap = scAdapter.getCheckedMap()
        var content = ""
        if (selMap.isNotEmpty()) {
            // Joins entries as "key|value" separated by commas, so {a→x, b→y} gives "a|x,b|y". The
            // order follows HashMap iteration and is not fixed.
            for (entry in selMap) {
                if (content.length > 0) {
                    content += ","
                }

                content += entry.key + "|" + entry.value
            }
        }

        // Submission needs at least one checked item or non-blank other text. The other text is
        // still sent untrimmed.
        if (content.length <= 0 && other.text.toString().trim().length <= 0) {
            Toast.makeText(this, "请选择隐患", Toast.LENGTH_LONG).show()
            return
        }

        val intent = Intent()
        intent.putExtra("danger_content", content)
        intent.putExtra("danger_other", other.text.toString())
        intent.putExtra("danger_images1", images1)
        // The result code is 1, not RESULT_OK (-1), so the caller must test for 1.
        setResult(1, intent)
        finish()
    }

    /**
     * Replaced on each submit by the adapter's current checked map.
     */
    private var selMap: HashMap<String, String> = HashMap()
}
