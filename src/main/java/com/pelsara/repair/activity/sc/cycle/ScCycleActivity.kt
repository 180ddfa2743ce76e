/*
 * Shows a cycle's items on two pages, downloaded and not downloaded, inside a ViewPager2, with two
 * tab buttons above them. Each page fragment is built with the cycleId taken from the launching
 * intent. A tab click and a page change both go through refTabSelect, which moves the pager and
 * highlights the matching tab. Swiping is turned off, so only the tab buttons change pages.
 */
package com.pelsara.repair.activity.sc.cycle

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.ScAboutActivity
import com.pelsara.repair.activity.sc.cycle.fragment.CycleDownloadFragment
import com.pelsara.repair.activity.sc.cycle.fragment.CycleNotDownloadFragment
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.MyFragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_sc_cycle.*

/**
 * 周期列表
 */
class ScCycleActivity : BaseActivity() {
    private var cycleId: Int? = null
    private var selTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_cycle)

        // getIntExtra falls back to 0 when the "cycleId" extra is missing, so both fragments then
        // get 0.
        cycleId = intent.getIntExtra("cycleId", 0)
        toolbarBack.setOnClickListener {
            finish()
        }
        about.setOnClickListener {
            startActivity(Intent(this, ScAboutActivity::class.java))
        }


        downloaded.setOnClickListener {
            refTabSelect(0)
        }
        notDownloaded.setOnClickListener {
            refTabSelect(1)
        }

        //Fragment
        val list: MutableList<Fragment> =
            ArrayList()
        // The list order sets the page index: 0 is the downloaded fragment and 1 is the
        // not-downloaded one, matching the indices used in refTabSelect.
        list.add(CycleDownloadFragment(cycleId!!))
        list.add(CycleNotDownloadFragment(cycleId!!))
        val adapter =
            MyFragmentPagerAdapter(
                this,
                list
            )
        viewPager.adapter = adapter
        // Keeps the tab highlight in step with the page, even when the page changes from code.
        viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                refTabSelect(position)
            }
        })
        viewPager.setUserInputEnabled(false);
        refTabSelect(0)
    }

    // Clears both tabs and then selects the one for the index, so any index other than 0 or 1
    // leaves neither tab highlighted.
    fun refTabSelect(index: Int) {
        selTab = index
        viewPager!!.setCurrentItem(index, false)
        downloaded.setSelected(false)
        notDownloaded.setSelected(false)
        when (index) {
            0 -> downloaded.setSelected(true)
            1 -> notDownloaded.setSelected(true)
        }
    }


}
