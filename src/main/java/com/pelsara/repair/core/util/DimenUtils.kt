/*
 * Converts dp to px by display density, so 10 dp at density 2.0 gives 20 px; it also reads the
 * screen width.
 */
package com.pelsara.repair.core.util

import android.content.Context

/**
 * 尺寸工具类
 */
object DimenUtils {

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /**
     * 屏幕宽度(px)
     */
    @JvmStatic
    fun getScreenWH(context: Context): Float = context.resources.displayMetrics.widthPixels.toFloat()
}
