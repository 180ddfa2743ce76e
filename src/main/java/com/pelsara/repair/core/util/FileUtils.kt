/*
 * Gives the app's file helpers: it builds and creates directories under the shared external
 * storage root or under the app's own external files area, deletes files, reads a whole file into
 * bytes and Base64-encodes it, and writes a string to a timestamped text file. imageFile is the
 * directory that ImageUtils.outputMediaFile builds its photo paths under, so changing
 * basePath_image moves where watermarked photos are saved. getVoiceList_one relies on fileTobyte
 * for the bytes it encodes. Apart from basePath_image, the object keeps no state between calls.
 */
package com.pelsara.repair.core.util

import android.os.Environment
import android.text.TextUtils
import android.util.Base64

import com.orhanobut.logger.Logger

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

object FileUtils {
    /**
     * Has a leading and a trailing slash because it is joined directly onto a directory path; it
     * is a var, so a change affects every later read of imageFile.
     */
    var basePath_image = "/images/" //生成的相片存储的目录
    /**
     * path is joined to the external storage root with no separator added, so it must start with a
     * slash, e.g. "/foo" gives <root>/foo; the result is created as a directory, with its parents,
     * when missing.
     */
    fun getFile(path: String): File {
        val file = File(Environment.getExternalStorageDirectory().toString() + path)
        if (!file.exists()) { //判断文件夹是否存在，如果不存在就创建
            file.mkdirs()
        }
        return file
    }

    val imageFile: File
        get() {
            // Recomputed on every read, so the directory is created again if it was removed since
            // the last call.
            val file = File(LeoUtils.getApplication().getExternalFilesDir(null)!!.getPath() + basePath_image)
            if (!file.exists()) { //判断文件夹是否存在，如果不存在就创建
                file.mkdirs()
            }
            return file
        }

    /**
     * A path that does not exist is ignored, and the result of delete is discarded, so callers
     * cannot tell whether the file was removed.
     */
    fun deleteFile(filePath: String) {
        val file = File(filePath)
        if (file.exists()) { //判断文件是否存在
            file.delete() //删除文件
        }
    }

    /**
     * Encodes the whole file as one Base64 string with NO_WRAP, so no line breaks are inserted; a
     * null, empty or nonexistent path gives an empty string.
     */
    fun getVoiceList_one(path: String?): String {
        if (!TextUtils.isEmpty(path)) {
            val audioFile = File(path)
            if (audioFile.exists()) {
                val audioBytes = fileTobyte(audioFile)
                return Base64.encodeToString(audioBytes, 0, audioBytes!!.size, Base64.NO_WRAP)
            }
        }
        return ""
    }

    /**
     * If opening the file fails, the output stream is never created and the result is null; if
     * reading fails partway, the exception is printed and the bytes read so far are returned.
     */
    fun fileTobyte(file: File): ByteArray? {
        if (!file.exists() && !file.isFile()) {
            return null
        }
        var inputStream: FileInputStream? = null
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        try {
            inputStream = FileInputStream(file)
            byteArrayOutputStream = ByteArrayOutputStream()
            val byteBuffer = ByteArray(1024 * 8)
            var length = 0
            // read returns the number of bytes filled, or -1 at the end; only that many bytes are
            // written, because the last chunk is usually shorter than 8 KB.
            while (inputStream.read(byteBuffer).also { length = it } != -1) {
                byteArrayOutputStream.write(byteBuffer, 0, length)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
                byteArrayOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return byteArrayOutputStream?.toByteArray()
    }

    /**
     * Writes the string to <external root>/com.pelsara.repair/data/ and returns the generated file
     * name; any exception is logged through Logger and gives null.
     */
    fun saveDataFile(writer: String): String? {
        val sdf: DateFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
        val sb = StringBuffer()
        sb.append(writer.toString())
        try {
            val current_time = System.currentTimeMillis()
            val date = sdf.format(Date())
            // The millisecond suffix keeps two saves within the same second from getting the same
            // name.
            val FileName = "data-$date-$current_time.txt"
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val pathName = "/com.pelsara.repair/data/"
                val path = Environment.getExternalStorageDirectory()
                        .toString() + pathName
                val myfile = File(path) //实例化一个文件对象，传入文件存放的路径
                if (!myfile.exists()) { //判断目录是否存在
                    myfile.mkdirs() //创建文件夹
                }
                val out = FileOutputStream("$path$FileName")
                out.write(sb.toString().toByteArray())
                out.close()
            }
            return FileName
        } catch (e: java.lang.Exception) {
            Logger.e("an error occured while writing file...", e)
        }
        return null
    }
}
