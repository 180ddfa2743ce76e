/*
 * Hosts two pages in a ViewPager2, a village page and a data page, and keeps two tab labels in
 * step with the pager. Both pages are built with the same "id" int extra. Tab clicks and
 * page-change callbacks both go through refTabSelect, which moves the pager without animation and
 * marks exactly one label as selected. Swiping is turned off, so pages change only when a tab is
 * tapped.
 */
package com.pelsara.repair.activity.sc.cycle

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.ScAboutActivity
import com.pelsara.repair.activity.sc.cycle.task.ScCycleTaskDataFragment
import com.pelsara.repair.activity.sc.cycle.task.ScCycleTaskVillageFragment
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.MyFragmentPagerAdapter

class ScCycleTaskActivity : BaseActivity() {
    /**
     * Index of the shown tab: 0 for the village page, 1 for the data page; only refTabSelect
     * writes it.
     */
    private var selTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_task)

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.about).setOnClickListener {
            startActivity(Intent(this, ScAboutActivity::class.java))
        }
        findViewById<TextView>(R.id.village).setOnClickListener { refTabSelect(0) }
        findViewById<TextView>(R.id.data).setOnClickListener { refTabSelect(1) }

        val list = ArrayList<Fragment>()
        // Both pages get -1 when the launching Intent has no "id" extra. The order of this list
        // sets the page positions, so it must match the tab indices used in refTabSelect.
        list.add(ScCycleTaskVillageFragment(intent.getIntExtra("id", -1)))
        list.add(ScCycleTaskDataFragment(intent.getIntExtra("id", -1)))

        val adapter = MyFragmentPagerAdapter(this, list)
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                refTabSelect(position)
            }
        })
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false

        // Selects the first tab at start, so the village label is highlighted before any tap.
        refTabSelect(0)
    }

    fun refTabSelect(index: Int) {
        selTab = index

        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(selTab, false)

        // Both labels are cleared first, so only the one matching selTab ends up selected; an
        // index other than 0 or 1 leaves neither selected.
        findViewById<TextView>(R.id.village).isSelected = false
        findViewById<TextView>(R.id.data).isSelected = false

        when (selTab) {
            0 -> {
                findViewById<TextView>(R.id.village).isSelected = true
            }
            1 -> {
                findViewById<TextView>(R.id.data).isSelected = true
            }
        }
    }
}
