package com.pelsara.repair.activity.sc

import android.app.AlertDialog
import android.os.RemoteException
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.adapter.AudioRecorderListAdapter
import com.pelsara.repair.activity.sc.adapter.PhotoListAdapter
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.AudioRecorder
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScMemberDetailNewActivity : BasePrintActivity() {

    var scPlanUserInfo: ScPlanUserInfo? = null
    var checkType = -1
    private var audioRecorder: AudioRecorder? = null
    private val ajPhotos = ArrayList<String>()
    private val autoList = ArrayList<String>()
    private var ajPhotoAdapter: PhotoListAdapter? = null
    private var audioAdapter: AudioRecorderListAdapter? = null
    private var audioCount = 1
    private var playerPath: String? = null

    fun initAudio() {
        audioRecorder = AudioRecorder(this, 180, object : AudioRecorder.CountTimeListeren {
            override fun showTime(millisUntilFinished: Long) {
                val second = (millisUntilFinished / 1000).toString().toInt()
                findViewById<TextView>(R.id.tv_audio).text = "停止录音 ($second)"
            }

            override fun onFinish() {
                stopAudioRecorder()
            }

            override fun playFinish() {
                audioAdapter?.setSelectIndex(-1)
            }
        })
        audioAdapter = AudioRecorderListAdapter(this, audioCount, autoList, object : AudioRecorderListAdapter.OnItemClickListeren {
            override fun onItemClick(playPath: String, position: Int) {
                if (audioRecorder!!.isPlaying()) {
                    if (playPath == playerPath) {
                        audioRecorder!!.stopPlay()
                        playerPath = ""
                        audioAdapter!!.setSelectIndex(-1)
                    } else {
                        audioRecorder!!.stopPlay()
                        audioRecorder!!.player(playPath)
                        playerPath = playPath
                        audioAdapter!!.setSelectIndex(position)
                    }
                } else {
                    audioRecorder!!.player(playPath)
                    playerPath = playPath
                    audioAdapter!!.setSelectIndex(position)
                }
            }

            override fun onLongItemClick(playPath: String, position: Int) {
                deleteAutioFile(playPath, position)
            }
        })
        findViewById<RecyclerView>(R.id.rv_audio).adapter = audioAdapter
    }

    fun stopAudioRecorder() {
        audioRecorder!!.stopRecord()
        if (!audioRecorder!!.isRecording()) {
            findViewById<TextView>(R.id.tv_audio).text = "开始录音"
        }

        if (!TextUtils.isEmpty(audioRecorder!!.getAutoPath())) {
            Logger.i(audioRecorder!!.getAutoPath())
            autoList.add(audioRecorder!!.getAutoPath()!!)
            audioAdapter?.notifyDataSetChanged()
        }
    }

    fun deleteAutioFile(playPath: String, position: Int) {

        AlertDialog.Builder(this)
                .setTitle("确定要删除这条录音吗?")
                .setPositiveButton("确认") { dialog, which ->
                    FileUtils.deleteFile(playPath)
                    autoList.remove(playPath)
                    audioAdapter!!.notifyDataSetChanged()
                }
                .setNeutralButton("取消", null)
                .create()
                .show()
    }

    fun deletePhotoFile(playPath: String, position: Int) {

        AlertDialog.Builder(this)
                .setTitle("确定要删除这张照片吗?")
                .setPositiveButton("确认") { dialog, which ->
                    FileUtils.deleteFile(playPath)
                    ajPhotos.remove(playPath)
                    ajPhotoAdapter!!.notifyDataSetChanged()
                }
                .setNeutralButton("取消", null)
                .create()
                .show()
    }

    fun subServiceData() {
        AlertDialog.Builder(this)
                .setTitle("本地保存成功是否要上传数据?")
                .setPositiveButton("确认") { dialog, which ->
                    updateData()
                }
                .setNeutralButton("取消", null)
                .create()
                .show()
    }

    fun updateUserPhone() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.phone).text)) {
            Toast.makeText(this, "手机号不允许为空", Toast.LENGTH_SHORT).show()
            return
        }
        ToastUtils.toastLoading(this)
        val map: MutableMap<String, String> = HashMap()
        map["userID"] = scPlanUserInfo!!.getUserId()!!
        map["phone"] = findViewById<EditText>(R.id.phone).text.toString()
        ScApi.getApiUrl().UpdateUserPhone(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(baseResponse: String) {
                        ToastUtils.dismissTipDialog()
                        if ("true" == baseResponse) {
                            upLocaldatePhone()
                            scPlanUserInfo!!.setMobilePhone(findViewById<EditText>(R.id.phone).text.toString())
                            ToastUtils.toastSuccess("修改成功")
                        } else {
                            ToastUtils.toastFail("修改失败$baseResponse")
                        }
                    }

                    override fun onFailure(e: Throwable?, errorCode: Int, errorMsg: String) {
                        LogUtils.d("失败")
                        ToastUtils.dismissTipDialog()
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.toastFail(errorMsg)
                        }
                    }
                })
    }

    fun upLocaldatePhone() {
        ScPlanUserInfoDao.getInsterce(this).updatePhone(scPlanUserInfo!!.getUserId()!!, findViewById<EditText>(R.id.phone).text.toString(), checkType)
    }

    private class PrinterCallback : AidlPrinterStateChangeListener.Stub() {
        override fun onPrintError(error: Int) {}

        @Throws(RemoteException::class)
        override fun onPrintFinish() {
        }

        @Throws(RemoteException::class)
        override fun onPrintOutOfPaper() {
        }
    }

}
