/*
 * Drives a repair-finish screen with two horizontal photo strips, a signature image and links to
 * record screens. The user strip ends with an empty-string entry that acts as the add cell:
 * tapping it opens takePhoto, and the chosen images come back through onActivityResult. There each
 * image passes through ImageUtils.convert and is inserted ahead of that entry. Tapping any other
 * photo opens the Transferee viewer through showImageList. The signature screen also reports back
 * through onActivityResult, which loads its path into img_sign, and the Transferee instance
 * created in onCreate is released in onDestroy.
 */
package com.pelsara.repair.activity.repair

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.ImageSelector
import com.hitomi.tilibrary.style.index.NumberIndexIndicator
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator
import com.hitomi.tilibrary.transfer.TransferConfig
import com.hitomi.tilibrary.transfer.Transferee
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.ScSignatureActivity
import com.pelsara.repair.activity.sc.adapter.PhotoListAdapter
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.DimenUtils
import com.pelsara.repair.core.util.ImageUtils
import com.vansz.glideimageloader.GlideImageLoader
import kotlinx.android.synthetic.main.activity_repair_finish.*

/**
 * 维修结束
 */
class RepairFinishActivity : BaseActivity() {
    private var photoAdapter: PhotoListAdapter? = null
    private var bxPhotoAdapter: PhotoListAdapter? = null
    private var transferee: Transferee? = null
    // Request codes matched in onActivityResult: REQUEST1 carries photo picks from takePhoto and
    // REQUEST3 carries the signature result.
    private var REQUEST1 = 1
    private var REQUEST2 = 2
    private var REQUEST3 = 3

    private val bxPhotos = ArrayList<String>()     //报修图片列表
    // Its last element is always the empty string added in initPhoto, because new photos are only
    // ever inserted at index 0.
    private val photoList = ArrayList<String>()   //用户图片列表

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_finish)
        transferee = Transferee.getDefault(this)
        toolbarBack.setOnClickListener { finish() }
        more.setOnClickListener { showMore() }

        transactionRecords.setOnClickListener {
            startActivity(Intent(this, RepairTransactionRecordsActivity::class.java))
        }
        qiRecords.setOnClickListener {
            startActivity(Intent(this, RepairQiRecordsActivity::class.java))
        }
        repairRecords.setOnClickListener {
            startActivity(Intent(this, RepairRepairRecordsActivity::class.java))
        }
        tv_sign.setOnClickListener { startActivityForResult(Intent(this, ScSignatureActivity::class.java), REQUEST3) }

        initPhoto()
    }


    /** 显示更多信息*/
    fun showMore() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_repair, null)
        // Width and height are converted from dp to pixels. The last argument makes the window
        // focusable, which the focus listener below relies on to dismiss it.
        val pop = PopupWindow(view, DimenUtils.dp2px(this, 160f).toInt(), DimenUtils.dp2px(this, 100f).toInt(), true)
        pop.contentView.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus)
                pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.contacts).setOnClickListener {
            // Dismissed before navigating so the window does not stay attached to this activity
            // while the next one opens.
            pop.dismiss()
            startActivity(Intent(this, RepairContactsActivity::class.java))
        }
        pop.contentView.findViewById<View>(R.id.records).setOnClickListener {
            pop.dismiss()
            startActivity(Intent(this, RepairTransactionRecordsActivity::class.java))
        }
        pop.showAsDropDown(more, 0, 0)

    }

    /** 图片 */
    fun initPhoto() {
        /*报修图片*/
        val layoutManager1 = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Lays items out from the end edge of the horizontal strip, so a short list sits against
        // that edge.
        layoutManager1.stackFromEnd = true  //从末尾开始排列
        rv_photo_after.layoutManager = layoutManager1
        val photoListAdapter1 = PhotoListAdapter(this, 5, bxPhotos, object : PhotoListAdapter.OnItemClickListeren {
            override fun onItemClick(filePath: String, position: Int) {

            }

            override fun onLongItemClick(filePath: String, position: Int) {

            }
        })
        rv_photo_after.adapter = photoListAdapter1
        /*用户上传的图片*/
        photoList.add("")
        val layoutManager2 = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_photo.layoutManager = layoutManager2
        photoAdapter = PhotoListAdapter(this, 5, photoList, object : PhotoListAdapter.OnItemClickListeren {
            override fun onItemClick(filePath: String, position: Int) {
                // Example: with photoList = [b, a, ""], tapping position 2 starts takePhoto, while
                // tapping position 1 opens the viewer on a.
                if (position == (photoList.size - 1)) {
                    takePhoto(REQUEST1)
                } else {
                    showImageList(photoList, position)
                }
            }

            override fun onLongItemClick(filePath: String, position: Int) {

            }
        })
        rv_photo.adapter = photoAdapter
    }

    /** 拍照或者选择相册*/
    private fun takePhoto(requestCode: Int) {
        val ss = arrayOf("拍照", "相册")
        // Both choices start the selector with the same requestCode, so either result arrives in
        // onActivityResult under that code. Item 0 opens only the camera; item 1 opens
        // single-select gallery picking with a camera option and no preview.
        AlertDialog.Builder(this).setItems(ss) { dialog, which ->
            when (which) {
                0 -> ImageSelector.builder()
                        .onlyTakePhoto(true)    // 仅拍照
                        .start(this, requestCode) // 打开相机
                1 -> ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setSingle(true)  //设置是否单选
                        .canPreview(false) //是否可以预览图片
                        .start(this, requestCode);
            }
        }.create().show()
    }

    /**浏览图片*/
    fun showImageList(list: ArrayList<String>, index: Int) {
        // A list of size 1 holds only the add entry, so there is nothing to show.
        if (list.size <= 1) return
        var pre_image = ArrayList<String>()
        // 末尾一项是添加图片的占位项，不参与浏览
        for (i in list.indices) {
            if (i != list.size - 1) {
                pre_image.add(list[i])
            }
        }

        // Only the last entry is dropped, so index needs no shift: position 1 in [b, a, ""] is
        // still position 1 in [b, a].
        val config = TransferConfig.build()
                .setNowThumbnailIndex(index)
                .setSourceUrlList(pre_image)
                .setErrorPlaceHolder(R.mipmap.icon_photo_error)
                .setProgressIndicator(ProgressPieIndicator())
                .setIndexIndicator(NumberIndexIndicator())
                .setImageLoader(GlideImageLoader.with(applicationContext))
                .create()
        transferee!!.apply(config).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST1) {
            if (null != data) {
                // 图片
                val selectList = data.getStringArrayListExtra("select_result")

                // Each picked path goes to ImageUtils.convert with two text lines, the second
                // holding the current date-time. A non-empty returned path is inserted at index 0,
                // so picks p1 then p2 give [p2', p1', ""].
                for (path in selectList!!) {
                    val dst = ArrayList<String>()
                    dst.add("aaaa  bbbb")
                    dst.add("${DateUtil.getDateTime()}  testuser")
                    val file_path = ImageUtils.convert(this, path, dst)
                    if (!TextUtils.isEmpty(file_path))
                        photoList.add(0, file_path)
                }

                // Hands the updated list back to the adapter so the strip redraws.
                photoAdapter!!.setList(photoList)
            }
        }
        if (requestCode == REQUEST3) {
            if (null != data) {
                val sign_path = data.getStringExtra("sign_path")
                // An empty path hides the signature image; a missing data intent leaves it
                // unchanged.
                if (!TextUtils.isEmpty(sign_path)) {
                    Glide.with(this).load(sign_path).error(R.mipmap.icon_photo_error).into(img_sign)
                    img_sign.visibility = View.VISIBLE
                } else {
                    img_sign.visibility = View.GONE
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the viewer created in onCreate.
        transferee?.destroy()
    }
}
