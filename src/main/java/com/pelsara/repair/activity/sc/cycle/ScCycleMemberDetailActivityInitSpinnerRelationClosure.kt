/*
 * Spinner selection listener that does nothing on a selection and only logs when the selection is
 * cleared.
 */
package com.pelsara.repair.activity.sc.cycle

import android.view.View
import android.widget.AdapterView
import com.pelsara.repair.core.util.LogUtils

class ScCycleMemberDetailActivityInitSpinnerRelationClosure internal constructor() :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        LogUtils.v(".....onNothingSelected")
    }

}
