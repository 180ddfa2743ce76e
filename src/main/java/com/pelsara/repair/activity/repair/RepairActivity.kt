/*
 * Hosts two fragment pages in a ViewPager2 with swiping turned off, so the visible page changes
 * only through the two tab labels. refTabSelect is the one place that moves the pager and marks
 * the matching label as selected, and the pager's page callback also routes back into it. A "more"
 * button opens a small drop-down popup that links to the contacts and transaction-records screens.
 */
package com.pelsara.repair.activity.repair

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.pelsara.repair.R
import com.pelsara.repair.activity.repair.fragment.RepairNoFragment
import com.pelsara.repair.activity.repair.fragment.RepairYesFragment
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.MyFragmentPagerAdapter
import com.pelsara.repair.core.util.DimenUtils

class RepairActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_repair_main)

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { finish() }

        findViewById<TextView>(R.id.noRepair).setOnClickListener { refTabSelect(0) }
        findViewById<TextView>(R.id.yesRepair).setOnClickListener { refTabSelect(1) }

        findViewById<LinearLayout>(R.id.more).setOnClickListener {
            showMore()
        }

        // The list order fixes the index mapping that refTabSelect relies on: position 0 is
        // RepairNoFragment under noRepair, and position 1 is RepairYesFragment under yesRepair.
        val list = ArrayList<Fragment>()
        list.add(RepairNoFragment())
        list.add(RepairYesFragment())
        val adapter = MyFragmentPagerAdapter(this, list)
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        // Page changes also go through refTabSelect. When it is re-entered with the index already
        // current, setCurrentItem does not move the pager again, so the two paths settle on the
        // same state.
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                refTabSelect(position)
            }
        })
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        // Runs after the adapter is set, so the pager can honour setCurrentItem; it marks the
        // first label as selected on start.
        refTabSelect(0)
    }

    private var selTab = 0
    fun refTabSelect(index: Int) {
        selTab = index
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(index, false)
        // Both labels are cleared first so that exactly one is selected after the when; an index
        // outside 0..1 leaves neither selected.
        findViewById<TextView>(R.id.noRepair).isSelected = false
        findViewById<TextView>(R.id.yesRepair).isSelected = false
        when (index) {
            0 -> findViewById<TextView>(R.id.noRepair).isSelected = true
            1 -> findViewById<TextView>(R.id.yesRepair).isSelected = true
        }
    }

    fun showMore() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_repair, null)
        // The popup measures 160 by 100 dp converted to pixels, and the final true makes it
        // focusable.
        val pop = PopupWindow(
            view,
            DimenUtils.dp2px(this, 160f).toInt(),
            DimenUtils.dp2px(this, 100f).toInt(),
            true
        )
        // Closes the popup as soon as its content view loses focus.
        pop.contentView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus.not())
                pop.dismiss()
        }
        // Each link dismisses the popup before starting its screen.
        pop.contentView.findViewById<View>(R.id.contacts).setOnClickListener {
            pop.dismiss()
            startActivity(Intent(this, RepairContactsActivity::class.java))
        }
        pop.contentView.findViewById<View>(R.id.records).setOnClickListener {
            pop.dismiss()
            startActivity(Intent(this, RepairTransactionRecordsActivity::class.java))
        }
        // Anchored directly below the more button with no offset.
        pop.showAsDropDown(findViewById<LinearLayout>(R.id.more), 0, 0)
    }
}
