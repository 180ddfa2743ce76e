package com.pelsara.repair.activity.sc

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.hitomi.tilibrary.style.index.NumberIndexIndicator
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator
import com.hitomi.tilibrary.transfer.TransferConfig
import com.hitomi.tilibrary.transfer.Transferee
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.adapter.PhotoListAdapter
import com.pelsara.repair.activity.sc.focus.ScFocusMemberDetailDangerActivity
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.ImageUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.SecurityCheckService
import com.vansz.glideimageloader.GlideImageLoader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.FileInputStream
import java.io.FileNotFoundException

class ScMemberDetailNewActivity : BasePrintActivity() {

    private var ajPhotoAdapter: PhotoListAdapter? = null

    private var id: String? = null
    internal var checkType: Int = -1

    private val images1 = ArrayList<String>()

    internal var scPlanUserInfo: ScPlanUserInfo? = null
    private var transferee: Transferee? = null
    private lateinit var scUser: ScUser
    private var paramStatus: Int = 0
    private var REQUEST1 = 1
    private var REQUEST2 = 2
    private var REQUEST_DANGER = 3
    private var REQUEST4 = 4

    private val ajPhotos = ArrayList<String>()
    private val photoList = ArrayList<String>()


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST1) {
            if (data != null) {
                val stringArrayListExtra = data.getStringArrayListExtra("select_result")
                for (photo in stringArrayListExtra!!) {
                    LogUtils.v("......path:$photo")
                    val array = arrayListOf<String>()
                    array.add(this.scPlanUserInfo!!.userName + "  " + this.scPlanUserInfo!!.address)
                    array.add(DateUtil.getDateTime() + "  " + scUser.realname)

                    val path = ImageUtils.convert(this, photo, array)
                    if (!TextUtils.isEmpty(path)) {
                        images1.add(path)
                    }
                }
                if (images1.size > 0) {
                    Glide.with(this).load(images1.get(0)).error(R.mipmap.icon_photo_error)
                            .into(findViewById<ImageView>(R.id.camera))
                }
            }
        }
        if (requestCode == REQUEST2) {
            if (data != null) {
                val stringArrayListExtra = data.getStringArrayListExtra("select_result")
                for (photo in stringArrayListExtra!!) {
                    val array = arrayListOf<String>()
                    array.add(this.scPlanUserInfo!!.userName + "  " + this.scPlanUserInfo!!.address)
                    array.add(DateUtil.getDateTime() + "  " + scUser.realname)
                    val path = ImageUtils.convert(this, photo, array)
                    if (!TextUtils.isEmpty(path)) {
                        ajPhotos.add(0, path)
                    }
                }
                ajPhotoAdapter!!.setList(ajPhotos)
            }
        }

        if (requestCode == REQUEST_DANGER) {
            if (data != null) {
                val dangerContent=data.getStringExtra("danger_content")
                val dangerOther=data.getStringExtra("danger_other")
                val images=data.getStringArrayListExtra("danger_images1")

                var dangerTextTemp = ""
                if (dangerContent != null && dangerContent.length > 0) {
                    val array = dangerContent.split(",")
                    for (row in array) {
                        if (dangerTextTemp.length > 0) {
                            dangerTextTemp += ","
                        }
                        dangerTextTemp += row.split("|")[0]
                    }
                }
                findViewById<TextView>(R.id.dangerText).text = dangerTextTemp + if (TextUtils.isEmpty(dangerTextTemp)) "" else ";" + dangerOther

                this.scPlanUserInfo!!.dangerContent = dangerContent
                this.scPlanUserInfo!!.dangerOther = dangerOther

                if (images != null && images.size > 0) {
                    var imgsTemp = ""
                    for (row in images) {
                        if (imgsTemp.length > 0) {
                            imgsTemp += ","
                        }
                        imgsTemp += row
                    }
                    this.scPlanUserInfo!!.dangerImages1 = imgsTemp
                }
            }
        }

        if (requestCode == REQUEST4) {
            if (data != null) {
                val realPath = data.getStringExtra("sign_path")
                if (!TextUtils.isEmpty(realPath)) {
                    Glide.with(this).load(realPath).error(R.mipmap.icon_photo_error).into(findViewById<ImageView>(R.id.img_sign))
                    findViewById<ImageView>(R.id.img_sign).visibility = View.VISIBLE
                    this.scPlanUserInfo!!.autograph = realPath
                }
            }
        }

    }

    private fun showPopupWindowStatus() {
        val builder = AlertDialog.Builder(this)
        builder.setItems(statusArray.toTypedArray(), DialogInterface.OnClickListener { dialog, which ->
            findViewById<LinearLayout>(R.id.reexamination).visibility = View.GONE
            findViewById<LinearLayout>(R.id.dangerVal).visibility = View.GONE
            if (statusArray[which] == "隐患") {
                if (findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked == false) {
                    val lastChargePointer = findViewById<EditText>(R.id.lastChargePointer).text
                    if (lastChargePointer.trim().length <= 0) {
                        Toast.makeText(baseContext, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }
                    val icAllowance = findViewById<EditText>(R.id.icAllowance).text
                    if (icAllowance.trim().length <= 0) {
                        Toast.makeText(baseContext, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }
                }
                val intent = Intent(this, ScFocusMemberDetailDangerActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("checkType", checkType)
                startActivityForResult(intent, REQUEST_DANGER)
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.dangerVal).visibility = View.VISIBLE
            }
            if (statusArray[which] == "到访不遇") {
                findViewById<LinearLayout>(R.id.reexamination).visibility = View.VISIBLE
            }
            findViewById<Spinner>(R.id.status).setSelection(which)
            paramStatus = which
        })
        builder.create().show()
    }

    /**
     * 查看多图
     */
    fun showImageList(list: ArrayList<String>, index: Int) {
        if (list.size <= 1) {
            return
        }
        photoList.clear()
        for (img in list.withIndex()) {
            if (img.index == 0) {
                continue
            }
            photoList.add(list.get(img.index))
        }
        val config = TransferConfig.build().setNowThumbnailIndex(index).setSourceUrlList(photoList)
                .setErrorPlaceHolder(R.mipmap.icon_photo_error) //加载失败图片
                .setProgressIndicator(ProgressPieIndicator()) //进度条
                .setIndexIndicator(NumberIndexIndicator()) //顶部指示器
                .setImageLoader(GlideImageLoader.with(this.applicationContext))
                .create()
        transferee!!.apply(config).show()
    }

    /**
     * 查看多图
     */
    fun showImage(list: ArrayList<String>) {
        if (list.size <= 0) {
            return
        }
        val config = TransferConfig.build().setSourceUrlList(list)
                .setErrorPlaceHolder(R.mipmap.icon_photo_error) //加载失败图片
                .setProgressIndicator(ProgressPieIndicator()) //进度条
                .setIndexIndicator(NumberIndexIndicator()) //顶部指示器
                .setImageLoader(GlideImageLoader.with(this.applicationContext))
                .create()
        transferee!!.apply(config).show()
    }


    fun updatePhone(): Unit {
        if (findViewById<EditText>(R.id.phone).text.length <= 0) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        dialog?.showLoading()
        Thread {
            val result = SecurityCheckService.updateUserPhone(this, scPlanUserInfo!!.userId!!, findViewById<EditText>(R.id.phone).text.toString())
            ScPlanUserInfoDao.getInsterce(this).updatePhone(scPlanUserInfo!!.userId!!, findViewById<EditText>(R.id.phone).text.toString(), checkType)
            runOnUiThread {
                dialog?.hideLoading()
                if (result == "true") {
                    this.scPlanUserInfo!!.mobilePhone = findViewById<EditText>(R.id.phone).text.toString()
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    fun updatePhoneAddress(_phone: String, address: String, pop: PopupWindow): Unit {
        if (_phone.length <= 0) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        ToastUtils.toastLoading(this);
        val map = HashMap<String, String>()
        map.put("phone", _phone)
        map.put("userAdr", address)
        map.put("userID", scPlanUserInfo!!.userId!!)
        ScApi.getApiUrl().UpdateUserInfo(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    if (it.operationResult) {
                        this.scPlanUserInfo!!.mobilePhone = _phone
                        findViewById<EditText>(R.id.phone).setText(_phone)
                        this.scPlanUserInfo!!.address = address
                        ScPlanUserInfoDao.getInsterce(this).updatePhoneAddress(scPlanUserInfo!!.userId!!, _phone, address, checkType)
                        ToastUtils.cancel()
                        pop.dismiss()
                        (this as Activity).finish()
                    } else {
                        ToastUtils.cancel()
                        ToastUtils.showToast(this,"修改失败")
                    }
                }, {
            ToastUtils.cancel()
            ToastUtils.showToast(this,"修改失败")
        }
        )
    }

    fun getLoacalBitmap(url: String): Bitmap? {
        return try {
            val fis = FileInputStream(url)
            BitmapFactory.decodeStream(fis)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
    }


}
