/*
 * Listens for a date picked in a time picker and shows it as text on
 * ScFocusDataHandleQueryActivity.
 */
package com.pelsara.repair.activity.sc.focus

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelsara.repair.R
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Writes the picked date into the activity's tv_date field.
 */
class ScFocusDataHandleQueryActivityOnCreatePvTimeClosure(private val activity: ScFocusDataHandleQueryActivity) : OnTimeSelectListener {
    override fun onTimeSelect(date: Date?, v: View?) {
        // The pattern gives a four-digit year, then a two-digit month and a two-digit day, joined
        // by hyphens. It uses the default locale and time zone.
        val dateStr = SimpleDateFormat("yyyy-MM-dd").format(date)
        activity.findViewById<TextView>(R.id.tv_date).text = dateStr.toString()

    }
}
