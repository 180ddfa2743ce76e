/*
 * Shows two pages for one cycle id taken from the launching intent: a downloaded list and a
 * not-downloaded list, each built as a fragment with that id. The two tab labels and the pager's
 * page-change callback all go through refTabSelect, which moves the pager without animation and
 * marks the matching label as selected. Swiping is turned off, so pages change only through
 * refTabSelect. The toolbar back button closes the screen, and the about button opens
 * ScAboutActivity.
 */
package com.pelsara.repair.activity.sc.focus

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.ScAboutActivity
import com.pelsara.repair.activity.sc.focus.fragment.FocusDownloadFragment
import com.pelsara.repair.activity.sc.focus.fragment.FocusNotDownloadFragment
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.MyFragmentPagerAdapter

class ScFocusActivity : BaseActivity() {
    private var cycleId: Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_cycle)

        // A missing extra gives 0, so cycleId is never null after this line, and the later !!
        // calls hold.
        cycleId = intent.getIntExtra("cycleId", 0)

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.about).setOnClickListener {
            startActivity(Intent(this, ScAboutActivity::class.java))
        }

        findViewById<TextView>(R.id.downloaded).setOnClickListener {
            refTabSelect(0)
        }
        findViewById<TextView>(R.id.notDownloaded).setOnClickListener {
            refTabSelect(1)
        }

        // Page order matters: index 0 is the downloaded fragment and index 1 is the not-downloaded
        // one. This must match the branches in refTabSelect.
        val list = ArrayList<Fragment>()
        list.add(FocusDownloadFragment(cycleId!!))
        list.add(FocusNotDownloadFragment(cycleId!!))
        val adapter = MyFragmentPagerAdapter(this, list)
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                refTabSelect(position)
            }
        })
        // With user swiping disabled, the pager moves only through refTabSelect calls.
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        // Selects the first page and highlights its label so the screen does not open with neither
        // tab marked.
        refTabSelect(0);

    }
    private var selTab=0
    /**
     * Both labels are cleared first so that only one stays selected. Any index other than 0 or 1
     * leaves both labels unselected.
     */
    fun refTabSelect(index: Int) {
        selTab = index
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(index,false)
        findViewById<TextView>(R.id.downloaded).isSelected=false
        findViewById<TextView>(R.id.notDownloaded).isSelected=false
        when (index) {
            0->{
                findViewById<TextView>(R.id.downloaded).isSelected=true
            }
            1-> {
                findViewById<TextView>(R.id.notDownloaded).isSelected=true

            }
        }
    }
}
