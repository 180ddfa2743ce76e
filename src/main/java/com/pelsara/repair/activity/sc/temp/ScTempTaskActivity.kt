/*
 * Shows two fragments for one task in a ViewPager2 with swiping turned off: a village page and a
 * data page. Both the tab clicks and the pager's page callback go through refTabSelect, which
 * moves the pager and highlights the matching tab.
 */
package com.pelsara.repair.activity.sc.temp

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.ScAboutActivity
import com.pelsara.repair.activity.sc.temp.task.ScTempTaskDataFragment
import com.pelsara.repair.activity.sc.temp.task.ScTempTaskVillageFragment
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.MyFragmentPagerAdapter

import kotlinx.android.synthetic.main.activity_sc_task.*

// 临时工-安检任务
class ScTempTaskActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_task)

        toolbarBack.setOnClickListener { finish() }
        about.setOnClickListener { startActivity(Intent(this, ScAboutActivity::class.java)) }
        village.setOnClickListener { refTabSelect(0) }
        data.setOnClickListener { refTabSelect(1) }

        // Both fragments receive the task "id" extra, or -1 if it is absent. Their order fixes
        // index 0 as village and 1 as data, matching refTabSelect.
        val fgList = arrayListOf<Fragment>(
                ScTempTaskVillageFragment(intent.getIntExtra("id", -1)),
                ScTempTaskDataFragment(intent.getIntExtra("id", -1))
        )
        viewPager.adapter = MyFragmentPagerAdapter(this, fgList)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                refTabSelect(position)
            }
        })
        // With swiping disabled, the page changes only through the tab clicks.
        viewPager.setUserInputEnabled(false);
        refTabSelect(0)
    }

    private var selTab = 0
    // Both tab flags are cleared before one is set, so an index other than 0 or 1 leaves neither
    // tab highlighted.
    fun refTabSelect(index: Int) {
        selTab = index
        viewPager.setCurrentItem(index, false)
        village.isSelected = false
        data.isSelected = false
        when (index) {
            0 -> village.isSelected = true
            1 -> data.isSelected = true
        }
    }

}
