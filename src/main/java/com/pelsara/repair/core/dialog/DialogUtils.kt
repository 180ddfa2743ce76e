/*
 * Builds the app's modal dialogs: one for a version update, one for a general confirmation, one
 * for changing a repair order and one for picking a reservation time. Each method runs the same
 * setup. It inflates its own layout into a Dialog styled with custom_dialog, makes it
 * non-cancelable, sizes it to 85% of the screen width, wires the buttons and shows it. Results go
 * back only through the responseResult callback. That is an Int code for the first two dialogs and
 * the trimmed text entered or picked for the other two.
 */
package com.pelsara.repair.core.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.bean.ToastUtils
import java.text.SimpleDateFormat

object DialogUtils {

    /**
     * 自定义的版本更新Dialog
     */
    fun customUpdateDialog(
        context: Context,
        title: String,
        message: String,
        isForce: Boolean,
        responseResult: (Int) -> Unit
    ) {
        // The layout is inflated with no parent, so its size is set afterwards through the dialog
        // window's attributes rather than by a container.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_udpdata, null)
        val customDialog: Dialog = Dialog(context, R.style.custom_dialog)
        // With back-key and outside-touch cancelling both disabled, the buttons wired below are
        // the only way the dialog can close.
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.window!!.setContentView(dialogView)
        val attributes = customDialog.window!!.attributes
        // The context must be an Activity, because the cast throws for any other Context; the
        // window manager is needed to read the display width.
        val wm = (context as Activity).windowManager
        val dm = DisplayMetrics()
        wm?.defaultDisplay?.getMetrics(dm)
        // The width is 85% of the screen, truncated; for example, a 1080-pixel-wide display gives
        // (1080 * 0.85).toInt() = 918 pixels.
        attributes.width = (dm.widthPixels * 0.85).toInt()
        customDialog.window!!.attributes = attributes
        val txt_title = dialogView.findViewById<TextView>(R.id.txt_title)
        val btn_phone = dialogView.findViewById<Button>(R.id.btn_phone)
        val btn_yitiji = dialogView.findViewById<Button>(R.id.btn_yitiji)
        val btn_cancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        val v_cancel = dialogView.findViewById<View>(R.id.v_cancel)
        txt_title.text = title
        // In forced mode the cancel button and its divider are hidden, so nothing in the dialog
        // can dismiss it, and btn_yitiji gets a different background shape to fill the space.
        if (isForce) {
            btn_cancel.visibility = View.GONE
            v_cancel.visibility = View.GONE
            btn_yitiji.setBackgroundResource(R.drawable.shape_blue_left2)
        }
        // These two buttons report code 1 or 2 but do not dismiss the dialog, so it stays on
        // screen unless the caller closes it another way.
        btn_phone.setOnClickListener { responseResult(1) }
        btn_yitiji.setOnClickListener { responseResult(2) }
        btn_cancel.setOnClickListener { customDialog.dismiss() }
        customDialog.show()
    }

    /**
     * 自定义的公用的弹框Dialog
     */
    fun customDialog(
        context: Context,
        title: String,
        message: String,
        responseResult: (Int) -> Unit
    ) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null)
        val customDialog: Dialog = Dialog(context, R.style.custom_dialog)
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.window!!.setContentView(dialogView)
        val attributes = customDialog.window!!.attributes
        val wm = (context as Activity).windowManager
        val dm = DisplayMetrics()
        wm?.defaultDisplay?.getMetrics(dm)
        attributes.width = (dm.widthPixels * 0.85).toInt()
        customDialog.window!!.attributes = attributes
        val txt_title = dialogView.findViewById<TextView>(R.id.txt_title)
        val tv_msg = dialogView.findViewById<TextView>(R.id.tv_msg)
        val btn_sure = dialogView.findViewById<Button>(R.id.btn_sure)
        val btn_cancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        txt_title.text = title
        tv_msg.text = message
        // Confirm reports code 1 and then dismisses, while cancel dismisses without calling back,
        // so the caller hears only about confirmation.
        btn_sure.setOnClickListener {
            responseResult(1)
            customDialog.dismiss()
        }
        btn_cancel.setOnClickListener { customDialog.dismiss() }
        customDialog.show()
    }

    /**
     * 修改维修单改约Dialog弹框
     */
    fun updateRepairDialog(context: Context, responseResult: (String) -> Unit) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_repair_change, null)
        val customDialog: Dialog = Dialog(context, R.style.custom_dialog)
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.window!!.setContentView(dialogView)
        val attributes = customDialog.window!!.attributes
        val wm = (context as Activity).windowManager
        val dm = DisplayMetrics()
        wm?.defaultDisplay?.getMetrics(dm)
        attributes.width = (dm.widthPixels * 0.85).toInt()
        customDialog.window!!.attributes = attributes
        val et_memo = dialogView.findViewById<EditText>(R.id.et_memo)
        val btn_sure = dialogView.findViewById<TextView>(R.id.btn_sure)
        val btn_cancel = dialogView.findViewById<TextView>(R.id.btn_cancel)
        val tv_date = dialogView.findViewById<TextView>(R.id.tv_date)
        val rb_change = dialogView.findViewById<RadioButton>(R.id.rb_change)
        val rb_drender = dialogView.findViewById<RadioButton>(R.id.rb_drender)
        // Checking rb_drender switches both hints between two wordings. The memo hint is also the
        // error toast shown later, so the message follows the selected option.
        rb_drender.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                tv_date.hint = "请输入改派时间"
                et_memo.hint = "请输入改派原因"
            } else {
                tv_date.hint = "请输入改约时间"
                et_memo.hint = "请输入改约原因"
            }
        }
        // Trimming makes whitespace-only input count as empty, and the callback receives the
        // trimmed text.
        btn_sure.setOnClickListener {
            //输入内容非空判断
            if (TextUtils.isEmpty(et_memo.text.trim().toString())) {
                ToastUtils.toastFail(et_memo.hint.trim().toString())
            } else {
                responseResult(et_memo.text.trim().toString())
                customDialog.dismiss()
            }
        }
        btn_cancel.setOnClickListener { customDialog.dismiss() }
        customDialog.show()
    }

    /**
     * 预约时间Dialog弹框
     */
    fun setReserveDataDialog(context: Context, responseResult: (String) -> Unit) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_repair_reserve, null)
        val customDialog: Dialog = Dialog(context, R.style.custom_dialog)
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.window!!.setContentView(dialogView)
        val attributes = customDialog.window!!.attributes
        val wm = (context as Activity).windowManager
        val dm = DisplayMetrics()
        wm?.defaultDisplay?.getMetrics(dm)
        attributes.width = (dm.widthPixels * 0.85).toInt()
        customDialog.window!!.attributes = attributes
        val btn_sure = dialogView.findViewById<TextView>(R.id.btn_sure)
        val btn_cancel = dialogView.findViewById<TextView>(R.id.btn_cancel)
        val tv_date = dialogView.findViewById<TextView>(R.id.tv_date)
        // A new picker is built and shown on every tap of the date field.
        tv_date.setOnClickListener {
            val builder = TimePickerBuilder(
                context, OnTimeSelectListener { date, v ->
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH")
                    val format: String = dateFormat.format(date)
                    tv_date.text = "$format:00"
                })
                .isDialog(true)
                .setType(booleanArrayOf(true, true, true, true, false, false))
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(2f)
                .isAlphaGradient(true)
                .build()
            builder.show()
        }
        // The date field stays empty until a time is picked, so confirming early shows the field's
        // hint as a failure toast instead of calling back.
        btn_sure.setOnClickListener {
            //输入内容非空判断
            if (TextUtils.isEmpty(tv_date.text.trim().toString())) {
                ToastUtils.toastFail(tv_date.hint.trim().toString())
            } else {
                responseResult(tv_date.text.trim().toString())
                customDialog.dismiss()
            }
        }
        btn_cancel.setOnClickListener { customDialog.dismiss() }
        customDialog.show()
    }

}
