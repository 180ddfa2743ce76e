/*
 * The default size hook is empty; a subclass supplies the sizing.
 */
package com.pelsara.repair.core.dialog

import androidx.fragment.app.DialogFragment

/**
 * 对话框基类：子类设置对话框大小
 */
open class BaseDialogFragment : DialogFragment() {

    open fun onSetDialogSize() {}
}
