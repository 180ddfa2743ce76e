/*
 * Turns a photo into a compressed, watermarked JPEG saved under FileUtils.imageFile, and encodes
 * image files as Base64. In convert, Compressor first scales the source down, then
 * getWaterMarkBitmap lays one text line per list entry over it using getWaterMarkText, and the
 * result is written to a new file named by outputMediaFile. A failure before the write leaves no
 * bitmap, so convert returns an empty string instead of a path.
 */
package com.pelsara.repair.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64

import com.orhanobut.logger.Logger
import com.watermark.androidwm_light.WatermarkBuilder
import com.watermark.androidwm_light.bean.WatermarkText

import id.zelory.compressor.Compressor

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

object ImageUtils {
    fun convert(context: Context, path: String, textList: List<String>): String {
        var watermarkBitmap: Bitmap? = null
        try {
            // Shrinks the image to fit 640x480 with JPEG quality 75, keeping its aspect ratio;
            // e.g. a 4000x3000 photo comes out at 640x480.
            val imageBitmap = Compressor(context)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(75)
                    .compressToBitmap(File(path))
            watermarkBitmap = getWaterMarkBitmap(context, imageBitmap, textList)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val pictureFile = outputMediaFile
        if (watermarkBitmap != null && pictureFile != null) {
            try {
                val fos = FileOutputStream(pictureFile)
                watermarkBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos)
                fos.close()
            } catch (e: FileNotFoundException) {
                Logger.d("TAG", "File not found: " + e.message)
            } catch (e: IOException) {
                Logger.d("TAG", "Error accessing file: " + e.message)
            }
            return pictureFile.absolutePath
        }
        return ""
    }

    /**
     * Text is white with a blue shadow at alpha 150 of 255, so the image partly shows through.
     */
    fun getWaterMarkText(text: String, yHeight: Double): WatermarkText {

        return WatermarkText(text).setPositionX(0.0)
                .setPositionY(yHeight)
                .setTextColor(Color.WHITE)
                .setTextShadow(0.1f, 5f, 5f, Color.BLUE)
                .setTextAlpha(150)
                .setTextSize(15.0)
    }

    fun getWaterMarkBitmap(context: Context, imageBitmap: Bitmap, textList: List<String>): Bitmap {
        val watermarkTextList: MutableList<WatermarkText> = ArrayList()
        var i = 0
        for (text in textList) {
            // Each line sits 0.06 below the one before it: the first at 0.0, the second at 0.06,
            // the third at 0.12.
            watermarkTextList.add(getWaterMarkText(text, i * 0.06))
            i++
        }
        // With tile mode off, each text is drawn once at its own position instead of repeating
        // across the image.
        return WatermarkBuilder
                .create(context, imageBitmap)
                .loadWatermarkTexts(watermarkTextList)
                .setTileMode(false)
                .watermark
                .outputImage
    }

    /**
     * A new name is made on each read, to the second, so two calls in the same second give the
     * same path and the later write replaces the earlier one; the file itself is not created here.
     */
    val outputMediaFile: File
        get() {
            val fileName = "ajImage_" + SimpleDateFormat("ddMMyyyy_HHmmss").format(Date()) + ".png"
            return File(FileUtils.imageFile.absolutePath + "/" + fileName)
        }

    /**
     * Decodes the file, re-encodes it as JPEG at quality 100 and returns Base64 without line
     * breaks; a null or empty path gives null, and a file that cannot be opened or decoded gives
     * an empty string.
     */
    fun encodeImage(path: String?): String? {
        if (path != null && path.length > 0) {
            var ips: InputStream? = null
            val f = File(path)
            try {
                ips = FileInputStream(f)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            val bm = BitmapFactory.decodeStream(ips)
            if (ips == null || bm == null) {
                return ""
            }
            val baos = ByteArrayOutputStream()
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val b = baos.toByteArray()
            var encImage = Base64.encodeToString(b, Base64.NO_WRAP)
            encImage = encImage.replace("\\n".toRegex(), "")
            encImage = encImage.replace("=".toRegex(), "=")
            return encImage
        }
        return null
    }
}
