package com.pelsara.repair.activity.print

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.pelsara.repair.R
import com.pelsara.repair.core.BaseActivity

/**
 * 打印机连接状态: one row per printer port, from the extra "connect.status" (BooleanArray, true = connected),
 * as IndexActivity (PrintSettingBus) and ScCenterActivity (bluetoothSetting) pass it.
 */
open class PrinterConnectDialog : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_printer_connect)
        findViewById<TextView>(R.id.printerBack).setOnClickListener { finish() }
        // A missing extra gives an empty array, so the list shows no rows instead of failing.
        val status = intent.getBooleanArrayExtra("connect.status") ?: BooleanArray(0)
        val list = findViewById<LinearLayout>(R.id.printerList)
        status.forEachIndexed { i, connected ->
            val row = TextView(this)
            // Rows are numbered from 1, so index 0 shows as 打印机1.
            row.text = "打印机${i + 1}：" + if (connected) "已连接" else "未连接"
            list.addView(row)
        }
    }
}
