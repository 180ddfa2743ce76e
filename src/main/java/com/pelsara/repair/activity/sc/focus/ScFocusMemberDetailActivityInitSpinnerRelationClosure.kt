/*
 * Spinner selection listener that only writes a verbose log line when the selection is cleared.
 */
package com.pelsara.repair.activity.sc.focus

import android.view.View
import android.widget.AdapterView
import com.pelsara.repair.core.util.LogUtils

class ScFocusMemberDetailActivityInitSpinnerRelationClosure : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
        LogUtils.v(".....onNothingSelected")
    }

    /**
     * Picking an item does nothing; the position and row id are ignored.
     */
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        pos: Int,
        id: Long
    ) {

    }
}
