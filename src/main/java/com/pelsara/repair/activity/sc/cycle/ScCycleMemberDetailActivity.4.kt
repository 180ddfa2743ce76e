package com.pelsara.repair.activity.sc.cycle

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.Toast
import com.donkingliang.imageselector.utils.ImageSelector
import com.hitomi.tilibrary.style.index.NumberIndexIndicator
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator
import com.hitomi.tilibrary.transfer.TransferConfig
import com.hitomi.tilibrary.transfer.Transferee
import com.pelsara.repair.R
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.service.SecurityCheckService
import com.vansz.universalimageloader.UniversalImageLoader

class ScCycleMemberDetailActivity : BasePrintActivity() {
    private var sortAdapter: ArrayAdapter<String>? = null
    private var REQUEST2: Int = 2
    private var REQUEST_DANGER: Int = 3
    private var images1: ArrayList<String> = ArrayList<String>()
    private var images2: ArrayList<String> = ArrayList<String>()
    private var id: String? = null
    private var transferee: Transferee? = null
    private var paramStatus: Int = 0
    private var scPlanUserInfo: ScPlanUserInfo? = null
    private fun showPopupWindowStatus() {
        val builder = AlertDialog.Builder(this)
        //    指定下拉列表的显示数据
        val sortListener =
            DialogInterface.OnClickListener { dialog, which -> // 点击某一个item后，触发该方法
                findViewById<LinearLayout>(R.id.reexamination).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.dangerVal).setVisibility(View.GONE)
                if (statusArray[which] == "隐患") {
                    if (!findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked) {
                        val lastChargePointer =
                            findViewById<EditText>(R.id.lastChargePointer).getText()
                        if (lastChargePointer.trim().length <= 0) {
                            Toast.makeText(baseContext, "本次表数不允许为空", Toast.LENGTH_SHORT).show()
                            return@OnClickListener
                        }
                        val icAllowance = findViewById<EditText>(R.id.icAllowance).getText()
                        if (icAllowance.trim().length <= 0) {
                            Toast.makeText(baseContext, "IC卡余量不允许为空", Toast.LENGTH_SHORT).show()
                            return@OnClickListener
                        }
                    }
                    val intent = Intent(this, ScCycleMemberDetailDangerActivity::class.java)
                    intent.putExtra("id", id)
                    startActivityForResult(intent, REQUEST_DANGER)
                    findViewById<LinearLayout>(R.id.reexamination).setVisibility(View.VISIBLE)
                    findViewById<LinearLayout>(R.id.dangerVal).setVisibility(View.VISIBLE)
                }
                if (statusArray[which] == "到访不遇") {
                    findViewById<LinearLayout>(R.id.reexamination).setVisibility(View.VISIBLE)
                }

                findViewById<Spinner>(R.id.status).setSelection(which)
                paramStatus = which
            }


        builder.setItems(statusArray.toTypedArray(), sortListener)
        builder.create().show()
    }

    private fun showPopupWindow1() {
        ImageSelector.builder()
            .onlyTakePhoto(true)
            .start(this, REQUEST2)
    }

    private var editBiaoxiang: String = "左"

    fun refImage1() {
        findViewById<LinearLayout>(R.id.imgs).removeAllViews()

        if (images1 != null && images1!!.size > 0) {
            findViewById<LinearLayout>(R.id.camera).visibility = View.GONE
            images1?.forEachIndexed { index, s ->
                val view: View = LayoutInflater.from(this).inflate(R.layout.item_img, null)
                view.findViewById<ImageView>(R.id.img)
                    .setImageBitmap(BitmapFactory.decodeFile(s))
                view.findViewById<ImageView>(R.id.img).setOnClickListener({
                    val config: TransferConfig =
                        TransferConfig.build().setNowThumbnailIndex(index)
                            .setSourceUrlList(images1.map {
                                "file://" + it
                            })
                            .setProgressIndicator(ProgressPieIndicator()).setIndexIndicator(
                                NumberIndexIndicator()
                            )
                            .setImageLoader(UniversalImageLoader.with(applicationContext))
                            .create()
                    transferee!!.apply(config).show()
                })
                view.findViewById<LinearLayout>(R.id.remove).setOnClickListener { v1 ->
                    images1?.remove(s)
                    refImage1()
                }
                findViewById<LinearLayout>(R.id.imgs).addView(view)
            }
        } else {
            findViewById<LinearLayout>(R.id.camera).visibility = View.VISIBLE
        }
    }

    fun refImage2() {
        findViewById<LinearLayout>(R.id.imgView).removeAllViews()
        if (images2 != null && images2!!.size > 0) {
            images2?.forEachIndexed { index, s ->
                val view: View = LayoutInflater.from(this).inflate(R.layout.item_img, null)
                view.findViewById<ImageView>(R.id.img)
                    .setImageBitmap(BitmapFactory.decodeFile(s))
                view.findViewById<ImageView>(R.id.img).setOnClickListener({
                    val config: TransferConfig =
                        TransferConfig.build().setNowThumbnailIndex(index)
                            .setSourceUrlList(images2.map {
                                "file://" + it
                            })
                            .setProgressIndicator(ProgressPieIndicator()).setIndexIndicator(
                                NumberIndexIndicator()
                            )
                            .setImageLoader(UniversalImageLoader.with(applicationContext))
                            .create()
                    transferee!!.apply(config).show()
                })
                view.findViewById<LinearLayout>(R.id.remove).setOnClickListener { v1 ->
                    images2?.remove(s)
                    refImage2()
                }
                findViewById<LinearLayout>(R.id.imgView).addView(view)
            }
        }
    }

    fun updatePhone() {
        if (findViewById<EditText>(R.id.phone).getText()!!.length <= 0) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        var dialog = getDialog()
        if (dialog != null) {
            dialog!!.showLoading()
        }
        Thread {
            var s = SecurityCheckService.updateUserPhone(
                this,
                scPlanUserInfo!!.userId!!,
                findViewById<EditText>(R.id.phone).getText().toString()
            )
            ScPlanUserInfoDao.getInsterce(this)
                .updatePhone(
                    scPlanUserInfo!!.userId!!,
                    findViewById<EditText>(R.id.phone).getText().toString(),
                    2
                )
            runOnUiThread {

                var dialog = getDialog()
                if (dialog != null) {
                    dialog!!.hideLoading()
                }
                if (s.equals("true")) {
                    scPlanUserInfo!!.mobilePhone =
                        findViewById<EditText>(R.id.phone).getText().toString()
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    fun updateBiaohao(meterNum: String, pop: PopupWindow) {
        if (meterNum.length < 2) {
            Toast.makeText(this, "燃气表号错误", Toast.LENGTH_SHORT).show()
            return
        }
        var dialog = getDialog()
        if (dialog != null) {
            dialog!!.showLoading()
        }

        Thread {
            var s = SecurityCheckService.updateBiaoxiang(
                this,
                meterNum,
                editBiaoxiang,
                scPlanUserInfo!!.userId!!
            )
            runOnUiThread {
                var dialog = getDialog()
                if (dialog != null) {
                    dialog!!.hideLoading()
                }
                if (s.equals("true")) {
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                    pop.dismiss()
                    updateBiaohaoLocation(meterNum)
                } else {
                    Toast.makeText(this, "修改失败:" + s, Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    fun updateBiaohaoLocation(meterNum: String) {
        ScPlanUserInfoDao.getInsterce(this)
            .updateBiaoXiang(scPlanUserInfo!!.id!!, meterNum, editBiaoxiang)
        getData()
    }

    fun updatePhoneAddress(_phone: String, address: String, pop: PopupWindow) {
        if (_phone.length <= 0) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        var dialog = getDialog()
        if (dialog != null) {
            dialog!!.showLoading()
        }
        Thread {
            var s = SecurityCheckService.saveOrUpdateTfAddress(
                this,
                _phone,
                address,
                scPlanUserInfo!!.kehuId!!
            )
            runOnUiThread {
                var dialog = getDialog()
                if (dialog != null) {
                    dialog!!.hideLoading()
                }
                if (s.equals("true")) {
                    scPlanUserInfo!!.address = address
                    scPlanUserInfo!!.phone = _phone
                    ScPlanUserInfoDao.getInsterce(this).updatePlanInfo(scPlanUserInfo)
                    Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                    pop.dismiss()
                } else {
                    Toast.makeText(this, "修改失败:" + s, Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
}
