/*
 * Shows the repair order passed in the intent. If the order has no state yet, the repairer can
 * complete it; otherwise the finished record is shown read-only. Completion photos come from the
 * camera through ImageSelector into bxPhotos, and the signature path comes back from
 * ScSignatureActivity. Submitting first uploads the signature and photos in one multipart request.
 * The returned comma-separated URLs are then split into Sign and AfterPhoto1..3 and posted with
 * the summary through saveRepair_WG, and the loading dialog opened on submit is closed by
 * whichever network callback ends that chain.
 */
package com.pelsara.repair.activity.repair.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.ImageSelector
import com.hitomi.tilibrary.style.index.NumberIndexIndicator
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator
import com.hitomi.tilibrary.transfer.TransferConfig
import com.hitomi.tilibrary.transfer.Transferee
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.bean.BasePageObserver
import com.pelsara.repair.activity.network.bean.ResponModel
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.repair.bean.RepairInfo
import com.pelsara.repair.activity.sc.ScSignatureActivity
import com.pelsara.repair.activity.sc.adapter.PhotoListAdapter
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.ImageUtils
import com.pelsara.repair.core.util.SystemConst
import com.vansz.glideimageloader.GlideImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody

class RepairFinishActivity : BaseActivity() {
    private val REQUEST1 = 1
    private val REQUEST2 = 2
    private val REQUEST3 = 3
    /**
     * Local path of the signature image returned by ScSignatureActivity; submit stops with a toast
     * while it is empty.
     */
    private var signPath: String? = null
    private var bxPhotoAdapter: PhotoListAdapter? = null
    /**
     * Photo paths or URLs shared with the adapter. In edit mode it holds one empty entry that
     * opens the camera when clicked, and new photos are inserted in front of it so that entry
     * stays last.
     */
    private val bxPhotos: ArrayList<String> = ArrayList<String>()
    var repairInfo: RepairInfo? = null
    private var transferee: Transferee? = null

    /**
     * Written from the upload response in updateFile and read by onSubmit; a field keeps its
     * previous value when the response has too few entries to reach it.
     */
    private var Sign: String? = null
    private var AfterPhoto1: String? = null
    private var AfterPhoto2: String? = null
    private var AfterPhoto3: String? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_finish2)
        transferee = Transferee.getDefault(this)
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.img_phone).setOnClickListener(View.OnClickListener {
            // An empty or blank phone number shows a toast instead of opening the dialer.
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_phone).getText().trim().toString())) {
                ToastUtils.toastInfo("电话号码不存在")
                return@OnClickListener
            }
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.setData(Uri.parse("tel:" + findViewById<TextView>(R.id.tv_phone).getText().trim()))
            startActivity(intent)
        })
        findViewById<TextView>(R.id.tv_sign).setOnClickListener {
            startActivityForResult(
                Intent(
                    this,
                    ScSignatureActivity::class.java
                ),
                REQUEST3
            )
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {

            // Checks run in order: summary, then at least one photo, then signature. The first
            // failure shows its message and nothing is uploaded; an empty summary shows the
            // field's hint as the message.
            if (TextUtils.isEmpty(
                    findViewById<EditText>(R.id.tv_repairsummary).getText().trim()
                        .toString()
                )
            ) {
                ToastUtils.toastInfo(
                    findViewById<EditText>(R.id.tv_repairsummary).getHint().trim()
                        .toString()
                )
                return@setOnClickListener
            }
            // getPhotoList drops the empty add-photo entry, so a list holding only that entry
            // counts as zero photos.
            var list = getPhotoList(bxPhotos)

            if (list.size <= 0) {
                ToastUtils.toastInfo("维修完成照片不能小于1张")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(signPath)) {
                ToastUtils.toastInfo("请查看用户是否签字")
                return@setOnClickListener
            }
            ToastUtils.toastLoading(this)
            var filelist = ArrayList<File>()
            // The signature goes at index 0 because updateFile reads the first returned URL as the
            // signature. list is a fresh copy, so bxPhotos never receives the signature path.
            list.add(0, signPath.toString())
            for (path in list) {
                filelist.add(File(path))
            }


            updateFile(filelist)


        }

        // initPhoto must run before the block below, which uses bxPhotoAdapter with !!.
        initPhoto()
        if (getIntent() != null) {
            repairInfo = intent.getSerializableExtra("repair") as RepairInfo?
            findViewById<TextView>(R.id.tv_date).setText(repairInfo!!.getPGDate())
            findViewById<TextView>(R.id.tv_stint).setText("时限：" + repairInfo!!.getRepairLimitTime())
            findViewById<TextView>(R.id.tv_name).setText(repairInfo!!.getRepairMan())
            findViewById<TextView>(R.id.tv_phone).setText(repairInfo!!.getRepairPhone())
            findViewById<TextView>(R.id.tv_address).setText(repairInfo!!.getRepairAddress())
            findViewById<TextView>(R.id.tv_content).setText(repairInfo!!.getRepairContent())
            findViewById<TextView>(R.id.tv_memo).setText(repairInfo!!.getMemo())

            // A non-empty state switches to read-only mode: submit and sign are hidden and the
            // completion fields are filled from the order.
            if (!TextUtils.isEmpty(repairInfo!!.getState())) {
                findViewById<TextView>(R.id.tv_submit).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_sign).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_photo_memo).setText("完工照片")
                findViewById<TextView>(R.id.tv_date_finish).setText(repairInfo!!.getOverTime())
                findViewById<TextView>(R.id.tv_pg_man).setText(repairInfo!!.getPGMan())
                findViewById<TextView>(R.id.tv_wx_centent).setText(repairInfo!!.getRepairContent())
                findViewById<LinearLayout>(R.id.ll_date_finish).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_pg_man).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_wx).setVisibility(View.VISIBLE)
                // With no stored signature URL, the signature image is hidden instead of showing
                // the error placeholder.
                if (!TextUtils.isEmpty(repairInfo!!.getSign())) {

                    Glide.with(this)
                        .load(repairInfo!!.getSign())
                        .error(R.mipmap.icon_photo_error)
                        .into(findViewById<ImageView>(R.id.img_sign))
                } else {
                    findViewById<ImageView>(R.id.img_sign).setVisibility(View.GONE)
                }
                // The stored summary is shown, and editing is turned off by making the field
                // unfocusable and disabled.
                findViewById<EditText>(R.id.tv_repairsummary).setText(
                    Editable.Factory.getInstance().newEditable(
                        repairInfo!!.getRepairSummary()
                    )
                )
                findViewById<EditText>(R.id.tv_repairsummary).setFocusable(false)
                findViewById<EditText>(R.id.tv_repairsummary).setEnabled(false)

                // Clearing removes the empty add-photo entry, so in read-only mode a click on an
                // item can only open the preview, never the camera.
                bxPhotos.clear()
                if (!TextUtils.isEmpty(repairInfo!!.getAfterPhoto1())) {
                    bxPhotos.add(repairInfo!!.getAfterPhoto1())
                }
                if (!TextUtils.isEmpty(repairInfo!!.getAfterPhoto2())) {
                    bxPhotos.add(repairInfo!!.getAfterPhoto2())
                }

                if (!TextUtils.isEmpty(repairInfo!!.getAfterPhoto3())) {
                    bxPhotos.add(repairInfo!!.getAfterPhoto3())
                }
                // When the order has no stored photos, tv_photo_memo2 is shown in place of the
                // list.
                if (bxPhotos.size > 0) {
                    bxPhotoAdapter!!
                        .setList(bxPhotos)
                } else {
                    findViewById<TextView>(R.id.tv_photo_memo2).setVisibility(View.VISIBLE)
                }

            }
        }
    }

    public fun initPhoto() {
        bxPhotos.add("")
        var manager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        manager.setStackFromEnd(true)
        findViewById<RecyclerView>(R.id.rv_photo).setLayoutManager(manager)
        // The adapter is built on bxPhotos itself. An item whose path is empty starts the camera;
        // any other item opens the preview at that position.
        bxPhotoAdapter =
            PhotoListAdapter(this, 3, bxPhotos, object : PhotoListAdapter.OnItemClickListeren {
                override fun onItemClick(filePath: String, position: Int) {
                    if (TextUtils.isEmpty(filePath)) {
                        takePhoto(REQUEST1)
                    } else {
                        showImageList(bxPhotos, position)

                    }
                }

                override fun onLongItemClick(filePath: String, position: Int) {

                }
            })
        findViewById<RecyclerView>(R.id.rv_photo).setAdapter(bxPhotoAdapter)
    }


    private fun takePhoto(requestCode: Int) {

        ImageSelector.builder()
            .onlyTakePhoto(true) // 仅拍照，不能在相册中选图
            .start(this, requestCode)

    }

    /**
     * Returns without showing anything when the list has at most one entry. index is a position in
     * the unfiltered list, and it still matches the filtered photoList because the empty entry is
     * kept last. Example: bxPhotos = [p2, p1, ""]; a click at position 1 gives photoList [p2, p1]
     * and opens p1.
     */
    fun showImageList(list: ArrayList<String>, index: Int) {
        if (list.size <= 1) {
            return
        }
        var photoList = getPhotoList(list)
        var config = TransferConfig.build()
            .setNowThumbnailIndex(index)
            .setSourceUrlList(photoList)
            .setErrorPlaceHolder(R.mipmap.icon_photo_error)
            .setProgressIndicator(ProgressPieIndicator())
            .setIndexIndicator(NumberIndexIndicator())
            .setImageLoader(GlideImageLoader.with(getApplicationContext()))
            .create()
        // transferee is created in onCreate, so this must not be called before onCreate.
        transferee!!.apply(config).show()
    }

    /**
     * Returns a new list without empty paths, leaving the input unchanged.
     */
    private fun getPhotoList(list: ArrayList<String>): ArrayList<String> {
        var newList: ArrayList<String> = ArrayList<String>()
        for (path in list) {
            if (!TextUtils.isEmpty(path)) {
                newList.add(path)
            }
        }
        return newList
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera results are handled only when data is non-null. Every path in select_result is
        // processed, and the adapter is refreshed once at the end.
        if (requestCode == REQUEST1 && data != null) {
            val strings: List<String> = data.getStringArrayListExtra("select_result")!!
            for (i in strings) {
                var arrayList = java.util.ArrayList<String>()
                // Two text lines, repairer with address and current time with user name, are
                // passed to ImageUtils.convert together with the original path.
                arrayList.add(repairInfo!!.getRepairMan() + "  " + repairInfo!!.getRepairAddress())
                arrayList.add(DateUtil.getDateTime() + "  " + SystemConst.getInstance()!!.repairUser!!.getUserName())
                val file: String = ImageUtils.convert(this, i, arrayList)
                // Only when convert returns a non-empty path is that path put first in the list
                // and the original file deleted; otherwise the photo is not added.
                if (!TextUtils.isEmpty(file)) {
                    bxPhotos.add(0, file)
                    FileUtils.deleteFile(i)
                }
            }
            bxPhotoAdapter!!.setList(bxPhotos)
        }
        // A signature result shows the image and sets signPath. An empty sign_path hides the image
        // and leaves signPath empty, so submit will be refused.
        if (requestCode == REQUEST3 && data != null) {
            signPath = data.getStringExtra("sign_path")
            if (!TextUtils.isEmpty(signPath)) {
                Glide.with(this)
                    .load(signPath)
                    .error(R.mipmap.icon_photo_error)
                    .into(findViewById<ImageView>(R.id.img_sign))
                findViewById<ImageView>(R.id.img_sign).setVisibility(View.VISIBLE)
            } else {
                findViewById<ImageView>(R.id.img_sign).setVisibility(View.GONE)
            }
        }
    }


    /**
     * Sends the completion record and the current user's id and name. It is called only after a
     * successful upload, so Sign and the photo fields hold the returned URLs.
     */
    fun onSubmit() {
        RepairApi.getApiUrl().saveRepair_WG(
            repairInfo!!.getRepairID(),
            findViewById<EditText>(R.id.tv_repairsummary).getText().trim().toString(),
            Sign, AfterPhoto1, AfterPhoto2, AfterPhoto3,
            SystemConst.getInstance()!!.repairUser!!.getUserID(),
            SystemConst.getInstance()!!.repairUser!!.getUserName()
        ).subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BasePageObserver<ArrayList<RepairInfo>>() {
                public override fun onSuccess(result: ResponModel<ArrayList<RepairInfo>>) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastSuccess("录入成功")
                    // On success the loading dialog is closed and the screen finishes. On failure
                    // the dialog is closed and the server message is shown, so the user can submit
                    // again.
                    finish()
                }


                public override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }

    /**
     * Builds one multipart part per file, in list order, and uploads them in a single request. A
     * failed upload ends the submit and saveRepair_WG is not called.
     */
    fun updateFile(files: ArrayList<File>) {

        val parts: MutableList<MultipartBody.Part> = ArrayList()

        for (file in files) {
            // Every part uses the form field name "file" with the file's own name, so the server
            // receives them as repeated fields in signature-then-photos order.
            val requestFile: RequestBody = RequestBody.create(MultipartBody.FORM, file)
            parts.add(MultipartBody.Part.createFormData("file", file.name, requestFile))
        }
        RepairApi
            .getApiUrl()
            .fileUpload(parts)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BasePageObserver<String>() {

                public override fun onSuccess(result: ResponModel<String>) {
                    var fileurl: String = result.getFileurl()
                    // 第一个为签名，其余依次为完工照片
                    var array = fileurl.split(",")
                    // The URLs are assigned by position. For example, "s,a,b" sets Sign=s,
                    // AfterPhoto1=a and AfterPhoto2=b, while AfterPhoto3 keeps its previous value.
                    if (array.size > 0) {
                        Sign = array.get(0)
                    }
                    if (array.size > 1) {
                        AfterPhoto1 = array.get(1)
                    }
                    if (array.size > 2) {
                        AfterPhoto2 = array.get(2)
                    }
                    if (array.size > 3) {
                        AfterPhoto3 = array.get(3)
                    }
                    // The loading dialog stays open into onSubmit, whose callbacks close it.
                    onSubmit()
                }

                // An upload failure closes the loading dialog and shows the server message, and
                // nothing is submitted.
                public override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }


}
