/*
 * Shows short, centred custom toasts and a loading dialog tied to an activity. Each toast picks
 * its layout by message kind, and toast layouts are inflated against the application context from
 * LeoUtils, not a caller's. The current toast and dialog sit in object-level fields, so each new
 * call cancels or dismisses the previous one before building a fresh instance instead of stacking
 * them.
 */
package com.pelsara.repair.activity.network.bean

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.pelsara.repair.R
import com.pelsara.repair.core.ui.CommonLoadingDialog
import com.pelsara.repair.core.util.LeoUtils

object ToastUtils {
    private const val TOAST_TYPE_INFO = 1

    private const val TOAST_TYPE_ERROR = 2

    private const val TOAST_TYPE_SUCCESS = 3

    /**
     * Has no layout of its own; showToast's else branch renders it, along with any other unmatched
     * type.
     */
    private const val TOAST_TYPE_NOTHING = 4

    private const val TOAST_TYPE_LOADING = 5

    private var mToast: Toast? = null

    private var progressDialog: CommonLoadingDialog? = null

    @JvmStatic
    fun toastNothing(message: String) {
        showToast(message, TOAST_TYPE_NOTHING)
    }

    @JvmStatic
    fun toastInfo(message: String) {
        showToast(message, TOAST_TYPE_INFO)
    }

    fun toastSuccess(message: String) {
        showToast(message, TOAST_TYPE_SUCCESS)
    }

    fun toastFail(message: String) {
        showToast(message, TOAST_TYPE_ERROR)
    }

    @JvmStatic
    fun dismissTipDialog() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    @JvmStatic
    fun toastLoading(context: Activity) {
        // A new dialog is built on every call because each one is bound to the activity passed in;
        // reusing the old one could keep a previous activity attached.
        if (progressDialog == null) {
            progressDialog = CommonLoadingDialog.buildDialog(context)
        } else {
            progressDialog!!.dismiss()
            progressDialog = CommonLoadingDialog.buildDialog(context)
        }

        progressDialog!!.show()
    }

    /**
     * Cancels the previous toast so it is replaced at once, then creates a new Toast that
     * showToast configures.
     */
    private fun getInstanceToast() {
        if (mToast == null) {
            mToast = Toast(LeoUtils.getApplication())
        } else {
            mToast!!.cancel()
            mToast = Toast(LeoUtils.getApplication())
        }
    }

    private fun showToast(
        str: String,
        type: Int,
    ) {
        val view =
            when (type) {
                TOAST_TYPE_INFO -> {
                    LayoutInflater.from(LeoUtils.getApplication()).inflate(R.layout.toast_view_info, null)
                }

                TOAST_TYPE_ERROR -> {
                    LayoutInflater.from(LeoUtils.getApplication()).inflate(R.layout.toast_view_error, null)
                }

                TOAST_TYPE_SUCCESS -> {
                    LayoutInflater.from(LeoUtils.getApplication()).inflate(R.layout.toast_view_success, null)
                }

                else -> {
                    LayoutInflater.from(LeoUtils.getApplication()).inflate(R.layout.toast_view_nothing, null)
                }
            }
        // Every toast layout must contain a TextView with id tv_message, or the next line throws.
        val tvTitle = view.findViewById<TextView>(R.id.tv_message)
        tvTitle.text = str
        // This must run before the setters below, because it replaces mToast; configuring first
        // would configure the cancelled instance.
        getInstanceToast()
        mToast!!.setGravity(Gravity.CENTER, 0, 0)
        mToast!!.duration = Toast.LENGTH_SHORT
        mToast!!.view = view
        mToast!!.show()
    }
}
