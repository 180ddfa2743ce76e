/*
 * Captures a finger-drawn signature. Touch moves build a stroke path, and each finished stroke is
 * drawn into an offscreen bitmap. onDraw shows that bitmap with the unfinished stroke on top.
 * onSizeChanged must run before drawing, clearing or saving, because it creates the bitmap and its
 * canvas and fills them with the background color. clear repaints the bitmap, save writes it out
 * as a PNG, and hasSigned reports whether any move was drawn since the last reset.
 */
package com.pelsara.repair.core.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.pelsara.repair.core.util.LogUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SignView : View {
    /**
     * Holds every committed stroke; it is rebuilt at the view's size on each size change, so a
     * resize drops the signature.
     */
    private lateinit var signBitmap: Bitmap
    private lateinit var cacheCanvas: Canvas
    private var paint: Paint? = null
    private var path: Path? = null
    private var xAlixs = 0f
    private var yAlixs = 0f
    private var paintColor = Color.BLACK //默认黑色
    private var paintWidth = 15f
    private var mBackColor = Color.WHITE //默认背景白色
    /**
     * Set only by ACTION_MOVE, so a tap with no movement still counts as unsigned.
     */
    private var isSigned = false

    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(context)
    }

    /**
     * Shared by all three constructors; the same paint draws both the live path and the strokes
     * committed to the bitmap.
     */
    fun init(context: Context?) {
        paint = Paint()
        path = Path()
        paint?.color = paintColor
        paint?.style = Paint.Style.STROKE
        paint?.isAntiAlias = true
        paint?.strokeWidth = paintWidth
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        signBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        cacheCanvas = Canvas(signBitmap)
        cacheCanvas.drawColor(mBackColor)
        isSigned = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bitmap is drawn first and the live path after it, so a stroke is visible before
        // ACTION_UP commits it.
        canvas.drawBitmap(signBitmap, 0f, 0f, paint)
        canvas.drawPath(path!!, paint!!)
    }

    /**
     * Down starts a new path at the touch point, move adds straight segments, and up burns the
     * path into the bitmap and empties it. Returning true keeps the rest of the gesture coming to
     * this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        xAlixs = event.x
        yAlixs = event.y
        when (event.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                path?.reset()
                path?.moveTo(xAlixs, yAlixs)
            }

            MotionEvent.ACTION_MOVE -> {
                path?.lineTo(xAlixs, yAlixs)
                isSigned = true
            }

            MotionEvent.ACTION_UP -> {
                cacheCanvas.drawPath(path!!, paint!!)
                path?.reset()
            }

            else -> LogUtils.v("otherwise")
        }
        invalidate()
        return true
    }

    /**
     * 用于清空已经签名的内容
     */
    fun clear() {
        isSigned = false
        path?.reset()
        paint?.color = paintColor
        // SRC replaces every pixel, alpha included, with the background color instead of blending
        // over the old strokes.
        cacheCanvas.drawColor(mBackColor, PorterDuff.Mode.SRC)
        invalidate()
    }

    /**
     * 将签名保存为PNG文件
     *
     * @param path 要保存的文件路径
     * @throws IOException io异常
     */
    @Throws(IOException::class)
    fun save(path: String) {
        // Only the bitmap is encoded, so a stroke still in progress is not saved; PNG is lossless
        // and ignores the quality value.
        val baos = ByteArrayOutputStream()
        signBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes = baos.toByteArray()
        if (bytes != null) {
            val file = File(path)
            // An existing file is removed first; FileOutputStream then creates it again.
            if (file.exists()) {
                file.delete()
            }
            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(bytes)
            fileOutputStream.close()
        }
    }

    val hasSigned: Boolean
        get() = this.isSigned
}
