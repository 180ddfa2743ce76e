/*
 * Shows the signed-in user's nickname and the size of the local database file, with buttons to
 * switch user, clear cached plan data and run an upgrade. onCreateView binds the views and wires
 * each button, while onStart refreshes the size label. Clearing the cache calls onStart again so
 * the label updates at once. Switching user deletes the stored user records, opens the login
 * screen and finishes the host activity.
 */
package com.pelsara.repair.activity.tab

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.pelsara.repair.R
import com.pelsara.repair.activity.LoginActivity
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.db.dao.PlanDao
import com.pelsara.repair.db.dao.PlanUserInfoDao
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.dao.UserDao
import com.pelsara.repair.service.MemberService

class CenterFragment : BaseFragment() {
    lateinit var clearCache: Button
    lateinit var quit: Button
    lateinit var name: TextView
    lateinit var version: Button
    lateinit var diskSize: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val ret = inflater.inflate(R.layout.fragment_main_tab_center, container, false)
        settingTopBarHeighe(ret)
        name = ret.findViewById(R.id.name)
        diskSize = ret.findViewById(R.id.diskSize)
        quit = ret.findViewById(R.id.quit)
        clearCache = ret.findViewById(R.id.clearCache)
        version = ret.findViewById(R.id.version)

        val user = UserDao.getInsterce(requireContext()).queryOne()
        // The non-null assertion throws if no user row is stored, so this fragment expects a
        // completed login.
        name.setText(user!!.nickname)
        quit.setOnClickListener {
            val dialog = android.app.AlertDialog.Builder(requireContext())
                .setTitle("是否要切换用户?")
                .setPositiveButton("确认") { dialoginterface: DialogInterface, i: Int ->
                    UserDao.getInsterce(requireContext()).delAll()
                    // Both user tables are emptied before LoginActivity starts, so the login
                    // screen finds no stored user.
                    ScUserDao.getInsterce(requireContext()).delAll()
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                    requireActivity().finish()
                }.setNeutralButton("取消", null).create()
            dialog.show()
        }
        clearCache.setOnClickListener {
            val dialog = android.app.AlertDialog.Builder(requireContext())
                .setTitle("确认要清除缓存数据?")
                .setPositiveButton("确认") { dialoginterface: DialogInterface, i: Int ->
                    PlanDao.getInsterce(requireContext()).delAll();
                    PlanUserInfoDao.getInsterce(requireContext()).delAll();
                    // Calling onStart directly reruns the database size readout without waiting
                    // for a lifecycle change.
                    onStart()
                }.setNeutralButton("取消", null).create()
            dialog.show()
        }
        version.setOnClickListener {
            upgrade()
        }
        return ret
    }

    override fun onStart() {
        super.onStart()
        val db = requireContext().getDatabasePath("NGMeterReader")
        // If the database file does not exist, the label keeps whatever text the layout gives it.
        if (db.exists()) {
            diskSize.setText(getPrintSize(db.length()))
        }
    }

    fun getPrintSize(size: Long): String {
        val kb = 1024L
        val mb = kb * kb
        if (size < kb) {
            return size.toString() + "B"
        } else if (size / kb < kb) {
            return (size / kb).toString() + "KB"
        } else if (size / mb < kb) {
            // Decimals are taken from the already truncated megabyte count
            var kSize = (size / mb) * 100
            // For example, 1,572,864 bytes gives size / mb = 1, so kSize = 100 and the result is
            // "1.0MB".
            return (kSize / 100L).toString() + "." + (kSize % 100L).toString() + "MB";
        } else {
            // For example, 3 GB gives size / mb = 3072, then 307200 / 1024 = 300, so the result is
            // "3.0GB".
            var kSize = (size / mb) * 100 / kb
            return (kSize / 100L).toString() + "." + (kSize % 100L).toString() + "GB";
        }
    }

    fun upgrade() {
        // The loading indicator appears before the upgrade runs on a background thread.
        dialog?.showLoading()
        val t = Thread() {
            MemberService.upgrade(requireContext())
            // Hiding goes through the UI thread, and it is skipped when the fragment has no
            // activity.
            activity?.runOnUiThread { dialog?.hideLoading() }
        }
        t.start()
    }
}
