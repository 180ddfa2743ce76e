/*
 * Records microphone audio to .m4a files under an app-specific external folder, runs a countdown
 * while recording, and plays files back by path. startRecord creates the folder, prepares the
 * recorder, starts it and then starts the timer. stopRecord cancels the timer and releases the
 * recorder. A single listener receives countdown ticks, the end of the countdown and the end of
 * playback.
 */
package com.pelsara.repair.core.util

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.CountDownTimer
import android.text.TextUtils
import android.text.format.DateFormat
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.orhanobut.logger.Logger
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Locale

class AudioRecorder(context: Context, timeCount: Int, var countTimeListeren: CountTimeListeren) {
    var context: Context? = context
    private var mMediaRecorder: MediaRecorder? = null
    var isRecording = false
    private val TIME_COUNT = 257
    var isPlaying = false
    private var mMediaPlayer: MediaPlayer? = null
    private var fileName: String? = null
    private var audioSaveDir //保存录音文件的文件夹
            : String? = null
    private var filePath:String?=null
    private var timeThread: Thread? = null
    private var timeCount = 0
    private lateinit var countDownTimer: CountDownTimer

    init {
        // The limit is given in seconds and stored in milliseconds for CountDownTimer; for
        // example, 60 becomes 60000.
        this.timeCount = timeCount * 1000
    }

    //录音文件均保存在同一个文件夹
    fun setFilePath(): Boolean {
        audioSaveDir = context?.getExternalFilesDir("/")?.absolutePath + "/audiodemo/"
        return booleanmakeFolder(audioSaveDir!!)
    }

    fun getAutoPath():String{
        // Until a recording has been prepared, filePath is null and this returns the text "null".
        return filePath.toString()
    }

    fun startRecord() {
        if (setFilePath()) {
            initRecord()
            try {
                // If prepare failed inside initRecord, those errors were only logged there, so
                // start can throw here. The catch then leaves isRecording false and no timer is
                // started.
                mMediaRecorder!!.start()
                isRecording = true
                // The countdown is started only after isRecording is set, because countTime checks
                // that flag.
                countTime()
            } catch (e: Exception) {
                isRecording = false
            }
        }else{
           ToastUtils.toastInfo("创建文件失败")
        }
    }

    fun initRecord() {
        if (null == mMediaRecorder) {
            mMediaRecorder = MediaRecorder()
        }
        try {
            mMediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4) //音频输出格式
            mMediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC) //音频编码方式
            //以当前时间创建文件
            fileName = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)).toString() + ".m4a"
            filePath = audioSaveDir + fileName
            //创建文件
            mMediaRecorder!!.setOutputFile(filePath)
            //准备录音
            mMediaRecorder!!.prepare()
        } catch (e: IllegalStateException) {
            Logger.i("call startAmr(File mRecAudioFile) failed!" + e.message)
        } catch (e: IOException) {
            Logger.i("call startAmr(File mRecAudioFile) failed!" + e.message)
        }
    }

    //停止录音
    fun stopRecord() {
        try {
            isRecording = false
            // The timer is cancelled first so that no further ticks or onFinish reach the listener
            // after stopping.
            countDownTimer.cancel()
            mMediaRecorder!!.stop()
            mMediaRecorder!!.release()
            mMediaRecorder = null
        } catch (e: RuntimeException) {
            Logger.e(e.toString())
            mMediaRecorder?.reset()
            mMediaRecorder?.release()
            mMediaRecorder = null;
            isRecording = false
        }
    }

    //录音计时
    private fun countTime() {
        if (isRecording) {
            // Counts down from timeCount in one-second steps. For 60000 ms, ticks report about
            // 60000, 59000 and so on, then onFinish fires. The timer itself does not stop the
            // recorder.
            countDownTimer = object : CountDownTimer(timeCount.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    countTimeListeren.showTime(millisUntilFinished)
                }

                override fun onFinish() {
                    countTimeListeren.onFinish()
                }
            }.start()
        }
    }

    /**
     * 创建根目录
     */
    fun booleanmakeFolder(folderPath: String): Boolean {
        return try {
            val file = File(folderPath)
            if (!file.exists()) {
                file.mkdirs()
            } else {
                Logger.i("目录已经存在:$folderPath")
            }
            // The result of mkdirs is not checked, so the method returns false only when an
            // exception is thrown.
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun player(payPath:String) {
        if(TextUtils.isEmpty(payPath)){
            ToastUtils.toastInfo("获取播放地址失败")
            return
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer()
        }
        if (mMediaPlayer != null) {
            try {
                // reset lets one player be reused for a new path after a previous playback.
                mMediaPlayer!!.reset()
                mMediaPlayer!!.setDataSource(payPath)
                mMediaPlayer!!.prepare()
                mMediaPlayer!!.start()
                isPlaying = true
                // On completion the player is released first, and then the listener is told.
                mMediaPlayer!!.setOnCompletionListener {
                    stopPlay()
                    countTimeListeren.playFinish()
                }
            } catch (e: IOException) {
                Logger.e("播放失败")
            }
        }
    }

    fun stopPlay() {
        // The null check makes repeated calls harmless once the player has been released.
        if (mMediaPlayer != null) {
            isPlaying = false
            mMediaPlayer?.stop()
            mMediaPlayer?.release()
            mMediaPlayer = null
        }
    }


    interface CountTimeListeren {
        fun showTime(time: Long)
        fun onFinish()
        fun playFinish()
    }

}
