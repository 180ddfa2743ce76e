/*
 * Hosts a two-page pager, with downloaded rechecks on page 0 and not-downloaded ones on page 1.
 * Swiping is off, so the pages change only when the user taps the two tab labels. Each tab change
 * goes through refTabSelect, which stores the index, jumps the pager and highlights the matching
 * label. The pager's page callback also feeds back into refTabSelect. The toolbar's back button
 * closes the screen, and its about button opens ScAboutActivity.
 */
package com.pelsara.repair.activity.sc.recheck

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.ScAboutActivity
import com.pelsara.repair.activity.sc.recheck.fragment.RecheckDownloadFragment
import com.pelsara.repair.activity.sc.recheck.fragment.RecheckNotDownloadFragment
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.MyFragmentPagerAdapter

/**
 * 复检
 */
class ScRecheckActivity : BaseActivity() {

    private var selTab = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sc_cycle)

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener(View.OnClickListener {
            finish()
        })

        findViewById<LinearLayout>(R.id.about).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this@ScRecheckActivity, ScAboutActivity::class.java))
        })

        findViewById<TextView>(R.id.downloaded).setOnClickListener(View.OnClickListener {
            refTabSelect(0)
        })

        findViewById<TextView>(R.id.notDownloaded).setOnClickListener(View.OnClickListener {
            refTabSelect(1)
        })

        // 设置fragment
        var list = ArrayList<Fragment>()
        // List order is page order, and it must match the label indices used below (0 =
        // downloaded, 1 = not downloaded). Reordering the list would pair each label with the
        // wrong page.
        list.add(RecheckDownloadFragment())
        list.add(RecheckNotDownloadFragment())
        var adapter = MyFragmentPagerAdapter(this, list)
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapter

        // Keeps the label highlight in step with whatever page the pager reports as selected.
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                refTabSelect(position)
            }
        })

        // With swiping disabled, refTabSelect is the only way pages change.
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false;

        // Starts on page 0 with the downloaded label highlighted.
        refTabSelect(0)
    }

    /**
     * Clears both labels first, then selects only the one for index. An index other than 0 or 1
     * moves the pager but leaves neither label selected.
     */
    fun refTabSelect(index: Int) {
        selTab = index
        // Passing false jumps straight to the page without a scroll animation.
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(index, false)
        findViewById<TextView>(R.id.downloaded).isSelected = false
        findViewById<TextView>(R.id.notDownloaded).isSelected = false

        when (index) {
            0 -> {
                findViewById<TextView>(R.id.downloaded).isSelected = true
            }
            1 -> {
                findViewById<TextView>(R.id.notDownloaded).isSelected = true
            }

        }
    }


}
