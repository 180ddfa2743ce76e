/*
 * Spinner listener that ignores picked items and only logs when nothing is selected, so a relation
 * choice has no effect here.
 */
package com.pelsara.repair.activity.sc

import android.view.View
import android.widget.AdapterView

import com.pelsara.repair.core.util.LogUtils

internal class ScMemberDetailRelationListener : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, id: Long) {
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
        LogUtils.v(".....onNothingSelected")
    }
}
