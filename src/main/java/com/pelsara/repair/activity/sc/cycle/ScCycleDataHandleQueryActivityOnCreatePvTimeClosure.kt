/*
 * Formats the date picked in the time picker as year-month-day and writes it into the host
 * activity's tv_date view.
 */
package com.pelsara.repair.activity.sc.cycle

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelsara.repair.R
import java.text.SimpleDateFormat
import java.util.Date

class ScCycleDataHandleQueryActivityOnCreatePvTimeClosure internal constructor(
    private val activity: ScCycleDataHandleQueryActivity
) : OnTimeSelectListener {
    override fun onTimeSelect(date: Date?, v: View?) { //选中事件回调
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val time = formatter.format(date)
        activity.findViewById<TextView>(R.id.tv_date).text = time
    }
}
