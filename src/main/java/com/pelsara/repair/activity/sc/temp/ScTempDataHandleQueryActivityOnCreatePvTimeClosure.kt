/*
 * Formats the date picked in the time picker as yyyy-MM-dd, using the default locale. It then
 * writes the result into the owning activity's tv_date view.
 */
package com.pelsara.repair.activity.sc.temp

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelsara.repair.R
import java.text.SimpleDateFormat
import java.util.Date

class ScTempDataHandleQueryActivityOnCreatePvTimeClosure(private val activity: ScTempDataHandleQueryActivity) : OnTimeSelectListener {
    override fun onTimeSelect(date: Date?, v: View?) {
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val dateString = formatter.format(date)
        activity.findViewById<TextView>(R.id.tv_date).setText(dateString.toString())
    }
}
