/*
 * Hosts three tab fragments in a ViewPager2 and keeps a row of three tab views in step with the
 * visible page. Tab clicks and page-change callbacks both go through refTabSelect, which moves the
 * pager and marks one matching tab as selected. Swiping is turned off, so pages change only
 * through the tabs.
 */
package com.pelsara.repair.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.pelsara.repair.R
import com.pelsara.repair.activity.tab.CbjhFragment
import com.pelsara.repair.activity.tab.KhcxFragment
import com.pelsara.repair.activity.tab.SjclFragment
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.MyFragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private var selTab = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStatusBar()
        refTabSelect(0)

        // tab
        tab_cbjh.setOnClickListener { refTabSelect(0) }
        tab_khxx.setOnClickListener { refTabSelect(1) }
        tab_sjcl.setOnClickListener { refTabSelect(2) }

        // viewpager
        val list = ArrayList<Fragment>()
        // The order of fragments here fixes the page index that refTabSelect and the tab listeners
        // use: 0, 1 and 2.
        list.add(CbjhFragment())
        list.add(KhcxFragment())
        list.add(SjclFragment())
        val adapter = MyFragmentPagerAdapter(this@MainActivity, list)
        viewPager.adapter = adapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                refTabSelect(position)
            }
        })
        // 禁用滑动
        viewPager.isUserInputEnabled = false
    }

    fun refTabSelect(index: Int) {
        selTab = index
        viewPager.setCurrentItem(index, false)
        // All three tabs are cleared first so only the matching one ends up selected; an index
        // outside 0..2 leaves none selected.
        tab_cbjh.isSelected = false
        tab_khxx.isSelected = false
        tab_sjcl.isSelected = false
        when(index) {
            0 -> {
                tab_cbjh.isSelected = true
            }
            1 -> {
                tab_khxx.isSelected = true
            }
            2 -> {
                tab_sjcl.isSelected = true
            }
        }
    }

}
