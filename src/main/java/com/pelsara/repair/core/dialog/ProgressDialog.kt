/*
 * Shows a non-cancelable progress dialog fragment with a hint text. The hint can be set before or
 * after the view exists: setHintStr stores it in hintStr and writes it to the TextView only once
 * that view is inflated, and onCreateView applies any stored value.
 */
package com.pelsara.repair.core.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelsara.repair.R

class ProgressDialog : BaseDialogFragment() {
    /**
     * Stays null until onCreateView inflates the layout.
     */
    private var tv_content: TextView? = null
    @JvmField
    var hintStr: String = ""

    fun setHintStr(msg: String) {
        // kept so that onCreateView can apply it when the view is not created yet
        hintStr = msg
        // Before the view exists, only the stored field changes.
        if (tv_content != null) {
            onSetDialogSize()
            tv_content!!.text = msg
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.dialog_progress, container, false)
        tv_content = view.findViewById(R.id.tv_content)
        // An empty hint leaves the layout's own text in place.
        if (!TextUtils.isEmpty(hintStr) && tv_content != null) {
            tv_content!!.text = hintStr
        }
        return view
    }

    override fun onSetDialogSize() {}
    private var lastW = 0
    override fun onStart() {
        super.onStart()
        setCancelable(false) // 禁止返回键取消ProgressDialog
    }
}
