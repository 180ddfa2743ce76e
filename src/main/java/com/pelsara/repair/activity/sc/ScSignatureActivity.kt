/*
 * Lets the user draw a signature and hands its file path back to the caller. saveSign writes the
 * SignView drawing to a PNG with a uuid name under cacheDir, but only when something was drawn. It
 * then returns the path under "sign_path" with result code 1.
 */
package com.pelsara.repair.activity.sc

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.pelsara.repair.R
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.core.view.SignView

class ScSignatureActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sc_signature)
        findViewById<TextView>(R.id.writeFinish).setOnClickListener { _-> saveSign() }
        findViewById<TextView>(R.id.clean).setOnClickListener { _ -> findViewById<SignView>(R.id.sign).clear() }
    }

    fun saveSign() {
        // Stays empty when nothing was drawn, so the caller gets "" instead of a file path.
        var signSavePath = ""
        if (findViewById<SignView>(R.id.sign).hasSigned) {
            signSavePath = cacheDir.toString()+"/" + StringUtil.uuid() + ".png"
            findViewById<SignView>(R.id.sign).save(signSavePath)
        }

        val data = Intent()
        data.putExtra("sign_path", signSavePath)
        // Uses code 1, not Activity.RESULT_OK (-1), so the caller must check for 1.
        setResult(1, data)

        finish()
    }
}
