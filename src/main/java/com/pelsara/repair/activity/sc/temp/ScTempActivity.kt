/*
 * Hosts a two-page ViewPager2 with the downloaded and not-downloaded fragments, and keeps two tab
 * labels in step with the current page. Label clicks and page-change callbacks both go through
 * refTabSelect, which moves the pager without animation and marks one label as selected. Swiping
 * is turned off, so the page changes only through the labels or through code.
 */
package com.pelsara.repair.activity.sc.temp

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.ScAboutActivity
import com.pelsara.repair.activity.sc.temp.fragment.TempDownloadFragment
import com.pelsara.repair.activity.sc.temp.fragment.TempNotDownloadFragment
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.MyFragmentPagerAdapter

class ScTempActivity : BaseActivity() {

    private var selTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_cycle)

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.about).setOnClickListener { startActivity(Intent(this, ScAboutActivity::class.java)) }
        findViewById<TextView>(R.id.downloaded).setOnClickListener { refTabSelect(0) }
        findViewById<TextView>(R.id.notDownloaded).setOnClickListener { refTabSelect(1) }

        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(TempDownloadFragment())
        fragmentList.add(TempNotDownloadFragment())
        val adapter = MyFragmentPagerAdapter(this, fragmentList)
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        // This callback and refTabSelect call each other. The re-entry passes the position that is
        // already current, so the pager does not move again.
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                refTabSelect(position)
            }
        })
        // This blocks swipe gestures, so the labels are the only way the user can switch pages.
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        // The labels start with neither selected, so this call marks the first tab selected on
        // launch.
        refTabSelect(0)
    }

    fun refTabSelect(index: Int) {
        selTab = index
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(index, false)

        // Both labels are cleared first. An index other than 0 or 1 therefore leaves neither label
        // selected.
        findViewById<TextView>(R.id.downloaded).isSelected = false
        findViewById<TextView>(R.id.notDownloaded).isSelected = false
        when (index) {
            0 -> findViewById<TextView>(R.id.downloaded).isSelected = true
            1 -> findViewById<TextView>(R.id.notDownloaded).isSelected = true
        }
    }
}
