/*
 * Gives every screen a loading dialog built on first use, the current meter reader read through
 * UserDao, and helpers for a transparent status bar and hiding the keyboard. It can also pad a top
 * bar below the status bar. The padding helper lives in the companion, so BaseFragment can reuse
 * it with a plain Context.
 */
package com.pelsara.repair.core

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.pelsara.repair.core.ui.CommonLoadingDialog
import com.pelsara.repair.db.dao.UserDao
import com.pelsara.repair.db.entiey.User

/**
 * 所有页面的基类：加载框、抄表员、状态栏、键盘
 */
open class BaseActivity : AppCompatActivity() {

    private var loadingDialog: CommonLoadingDialog? = null

    /**
     * 加载框（调用处既有 dialog 也有 getDialog()）
     */
    fun getDialog(): CommonLoadingDialog? {
        // Built on the first request and reused afterwards, so dialog and getDialog() share one
        // instance per activity.
        if (loadingDialog == null) {
            loadingDialog = CommonLoadingDialog.buildDialog(this)
        }
        return loadingDialog
    }

    val dialog: CommonLoadingDialog?
        @JvmName("dialog") get() = getDialog()

    /**
     * 当前抄表员（Context.getUser() 已被系统占用，JVM 名另取）
     */
    val user: User?
        @JvmName("getMeterUser") get() = UserDao.getInsterce(this).queryOne()

    /**
     * 透明状态栏
     */
    fun setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // The layout now extends under the status bar; pair this with settingTopBarHeighe so
            // the top bar is not drawn beneath it.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 顶部栏留出状态栏的高度
     */
    fun settingTopBarHeighe(view: View) {
        settingTopBarHeighe(this, view)
    }

    companion object {
        @JvmStatic
        fun settingTopBarHeighe(context: Context, view: View) {
            // Looks up the platform's status_bar_height dimension; if it is not found the height
            // is 0 and the padding stays the same.
            val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            val height = if (id > 0) context.resources.getDimensionPixelSize(id) else 0
            // Adds to the current top padding rather than replacing it, so each call on the same
            // view adds the height again; for example, padding 8 plus height 24 gives 32.
            view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
        }
    }
}
