/*
 * isFastClick is true when at least 2000 ms have passed since the previous read, and every read
 * resets the stored time.
 */
package com.pelsara.repair.core.util

object ChickUtils {
	private val MIN_CLICK_DELAY_TIME = 2000
	private var lastClickTime: Long = 0
	val isFastClick: Boolean
		get() {
			var flag = false
			val curClickTime = System.currentTimeMillis()
			if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
				flag = true
			}
			lastClickTime = curClickTime
			return flag
		}
}
