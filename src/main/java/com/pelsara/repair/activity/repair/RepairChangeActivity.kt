/*
 * Lets the user pick a two-hour time slot. Tapping tv_date opens a picker for year, month, day and
 * hour, and the chosen hour is written back into tv_date as a range. The picker is added inside
 * rl_main rather than shown as a dialog. The more button opens the same contacts and
 * transaction-records popup as RepairActivity and builds it the same way.
 */
package com.pelsara.repair.activity.repair

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelsara.repair.R
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.DimenUtils
import com.pelsara.repair.core.util.DateUtil

import java.text.SimpleDateFormat
import java.util.Date

class RepairChangeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_change)

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.more).setOnClickListener {
            showMore()
        }


        findViewById<TextView>(R.id.tv_date).setOnClickListener {
            // A new picker is built on every tap of tv_date.
            val pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View) {//选中事件回调


                    // The pattern stops at the hour, so any minutes in the picked time are dropped
                    // from the start.
                    var s  = SimpleDateFormat("yyyy-MM-dd HH").format(date)
                    val calendar = DateUtil.addHour(date,2)
                    // Only the hour part of the end time is kept. A slot that crosses midnight
                    // therefore shows an end hour of 00 or 01 without the next day.
                    var e  = SimpleDateFormat("yyyy-MM-dd HH").format(calendar)

                    // For a pick at hour 09 the label reads the chosen day, then "09:00 — 11:00".
                    var date = s+":00 — "+e.split(" ")[1]+":00"

                    findViewById<TextView>(R.id.tv_date).text = date


                }
            })
                .setType(booleanArrayOf(true, true, true, true, false, false))
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setDecorView(findViewById<RelativeLayout>(R.id.rl_main)) //非Dialog模式下,设置ViewGroup, pickerView将会添加到这个ViewGroup中
                .build()

            pvTime.show()

        }

    }

    /**
     * Identical to RepairActivity.showMore: a focusable 160 by 100 dp popup that closes on focus
     * loss or when either link is tapped.
     */
    fun showMore() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_repair, null)
        val pop = PopupWindow(
            view,
            DimenUtils.dp2px(this, 160f).toInt(),
            DimenUtils.dp2px(this, 100f).toInt(),
            true
        )
        pop.contentView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus.not())
                pop.dismiss()
        }
        pop.contentView.findViewById<View>(R.id.contacts).setOnClickListener {
            pop.dismiss()
            startActivity(Intent(this, RepairContactsActivity::class.java))
        }
        pop.contentView.findViewById<View>(R.id.records).setOnClickListener {
            pop.dismiss()
            startActivity(Intent(this, RepairTransactionRecordsActivity::class.java))
        }
        pop.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0)
    }
}
