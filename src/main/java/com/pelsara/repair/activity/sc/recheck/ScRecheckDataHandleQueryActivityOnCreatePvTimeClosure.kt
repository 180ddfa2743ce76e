/*
 * Date-picker callback for ScRecheckDataHandleQueryActivity that writes the picked date into the
 * activity's tv_date view as a yyyy-MM-dd string, dropping the time of day.
 */
package com.pelsara.repair.activity.sc.recheck

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelsara.repair.R

import java.text.SimpleDateFormat
import java.util.Date

class ScRecheckDataHandleQueryActivityOnCreatePvTimeClosure internal constructor(internal val activity: ScRecheckDataHandleQueryActivity) : OnTimeSelectListener {

    override fun onTimeSelect(date: Date?, v: View?) {
        // A new formatter is built on each call, using the device's default locale and time zone.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val formatDate = formatter.format(date)
        activity.findViewById<TextView>(R.id.tv_date).text = formatDate.toString()
    }
}
