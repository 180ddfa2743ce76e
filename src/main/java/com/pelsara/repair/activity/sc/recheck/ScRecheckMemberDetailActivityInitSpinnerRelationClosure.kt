/*
 * Spinner selection listener that only logs when the selection becomes empty; picking any item
 * does nothing.
 */
package com.pelsara.repair.activity.sc.recheck

import android.view.View
import android.widget.AdapterView

import com.pelsara.repair.core.util.LogUtils

class ScRecheckMemberDetailActivityInitSpinnerRelationClosure internal constructor() : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
        LogUtils.v(".....onNothingSelected")
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
    }
}
