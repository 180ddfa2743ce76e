/*
 * Builds a centred loading dialog with a light dim behind it and exposes show and hide calls. Each
 * buildDialog call creates a new instance and stores it in a companion field, so that field holds
 * only the most recent one.
 */
package com.pelsara.repair.core.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import com.pelsara.repair.R

class CommonLoadingDialog private constructor(context: Context, themeResId: Int) : Dialog(
    context, themeResId
) {
    companion object {
        private var animDrawable: AnimationDrawable? = null
        @SuppressLint("StaticFieldLeak")
        private lateinit var mDialog: CommonLoadingDialog
        fun buildDialog(context: Context): CommonLoadingDialog {
            mDialog = CommonLoadingDialog(context, R.style.commonDialogStyle)
            mDialog.setContentView(R.layout.common_loading)
            mDialog.setCancelable(true)
            // The back key can cancel the dialog, but a tap outside it cannot.
            mDialog.setCanceledOnTouchOutside(false)
            val window = mDialog.window
            val lp =
                window?.attributes
            lp?.gravity = Gravity.CENTER
            val alphaValue = 0.2f
            // The window attributes are read, edited and written back; if the window is null,
            // nothing is changed.
            lp?.dimAmount = alphaValue
            mDialog.window?.attributes = lp
            return mDialog
        }
    }

    fun showLoading() {
        super.show()
    }

    fun hideLoading() {
        super.dismiss()
    }
}
