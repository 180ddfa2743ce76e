package com.pelsara.repair.activity.sc

import android.os.Bundle
import android.widget.LinearLayout
import com.pelsara.repair.R
import com.pelsara.repair.core.BaseActivity

// "关于" screen: opened with no extras by the "about" button of the security-check screens
class ScAboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_about)
        // The back bar only finishes; this screen keeps no state and reads no extras.
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { finish() }
    }
}
