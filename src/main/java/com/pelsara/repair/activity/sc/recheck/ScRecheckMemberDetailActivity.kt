/*
 * Works only as a redirect and sets no layout of its own. It copies the incoming id extra, adds
 * PLAN_RECHECK as checkType and starts the shared form. It then finishes at once, so pressing back
 * from the form skips this blank screen.
 */
package com.pelsara.repair.activity.sc.recheck

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelsara.repair.activity.sc.ScMemberDetailNewActivity
import com.pelsara.repair.core.util.MeterReaderUtils

// The recheck member's check form: opens the shared ScMemberDetailNewActivity, which handles check type 0 (PLAN_RECHECK).
class ScRecheckMemberDetailActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, ScMemberDetailNewActivity::class.java)
        intent.putExtra("id", getIntent().getStringExtra("id"))
        intent.putExtra("checkType", MeterReaderUtils.PLAN_RECHECK)
        startActivity(intent)
        finish()
    }
}
