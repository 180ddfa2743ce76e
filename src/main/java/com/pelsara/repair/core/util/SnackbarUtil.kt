/*
 * Shows a long-duration Snackbar on the given view with a dark red background, for error messages.
 */
package com.pelsara.repair.core.util

import android.graphics.Color
import android.view.View

import com.google.android.material.snackbar.Snackbar

/**
 * 自定义的snackbar
 */

object SnackbarUtil{
    fun showError(view: View, msg: String) {
        val snack = Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
        // This local shadows the parameter: it is the Snackbar's own view, so only the bar is
        // recoloured, not the anchor view.
        val view = snack.view
        view.setBackgroundResource(android.R.color.holo_red_dark)
        snack.setActionTextColor(Color.WHITE)
        snack.show()
    }
}
