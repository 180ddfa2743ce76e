/*
 * Shows one repair order passed in the launching intent and lets the user either reschedule it or
 * send it back for reassignment. onCreate reads the RepairInfo extra and fills the read-only
 * detail fields, then initView wires the back, dial, mode-toggle, time-picker and submit handlers.
 * The submit handler checks the new time and the reason, asks for confirmation, and only then
 * calls repairDispatchChange. That request sends the dispatch and repair IDs from the stored
 * repairInfo along with the current user's ID, and the screen closes once the server reports
 * success.
 */
package com.pelsara.repair.activity.repair.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.bean.BaseGsonObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.repair.bean.RepairInfo
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.SystemConst

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * 报修--改约/改派
 */
class RepairChangeActivity : BaseActivity() {

    /**
     * Null when the intent carries no "repair" extra; repairDispatchChange needs it to be set,
     * because it dereferences it with !!.
     */
    var repairInfo: RepairInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_change2)

        if (intent != null) {
            // The cast is to a nullable type, so a missing extra leaves repairInfo null instead of
            // throwing.
            repairInfo = intent.getSerializableExtra("repair") as RepairInfo?
        }

        // Each field is copied into the views once here; the dial button later reads the number
        // back from tv_phone, not from repairInfo.
        repairInfo?.let {
            findViewById<TextView>(R.id.tv_date).text = it.pgDate
            findViewById<TextView>(R.id.tv_stint).text = "时限：" + it.repairLimitTime
            findViewById<TextView>(R.id.tv_name).text = it.repairMan
            findViewById<TextView>(R.id.tv_phone).text = it.repairPhone
            findViewById<TextView>(R.id.tv_address).text = it.repairAddress
            findViewById<TextView>(R.id.tv_content).text = it.repairContent
            findViewById<TextView>(R.id.tv_memo).text = it.memo
            findViewById<TextView>(R.id.tv_change).text = it.changeMemo
        }

        initView()
    }

    fun initView() {

        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.img_phone).setOnClickListener {
            val tv_sj = findViewById<TextView>(R.id.tv_phone).text

            // The text is trimmed, so a number made only of spaces counts as missing and no dial
            // intent is built.
            if (TextUtils.isEmpty(tv_sj.toString().trim())) {
                ToastUtils.toastInfo("电话号码不存在")
                return@setOnClickListener
            }

            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            val data: Uri = Uri.parse("tel:" + findViewById<TextView>(R.id.tv_phone).text.toString().trim())
            intent.data = data
            startActivity(intent)
        }

        // Only the hint of tv_gdate differs between the two states, and the submit handler shows
        // that hint as its error message when no time has been picked.
        findViewById<RadioButton>(R.id.rb_gp).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<TextView>(R.id.txt_gdate).text = "改约时间"
                findViewById<TextView>(R.id.tv_gdate).hint = "改约时间"

                findViewById<TextView>(R.id.txt_memo).text = "改约原因"
                findViewById<EditText>(R.id.et_memo).hint = "请输入改约原因"
            } else {
                findViewById<TextView>(R.id.txt_gdate).text = "改约时间"
                findViewById<TextView>(R.id.tv_gdate).hint = "请输入改约时间"

                findViewById<TextView>(R.id.txt_memo).text = "改约原因"
                findViewById<EditText>(R.id.et_memo).hint = "请输入改约原因"
            }
        }

        findViewById<TextView>(R.id.tv_gdate).setOnClickListener {

            // A new picker is built on every tap, showing year, month, day and hour only, because
            // the type flags hide minutes and seconds.
            val pvTime: TimePickerView = TimePickerBuilder(this) { date, v ->
                val timeFormat = SimpleDateFormat("yyyy-MM-dd HH")
                var time = timeFormat.format(date)
                findViewById<TextView>(R.id.tv_gdate).text = time + ":00"
            }
                .setType(booleanArrayOf(true, true, true, true, false, false))
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(2f)
                .isAlphaGradient(true)
                .setDecorView(findViewById<RelativeLayout>(R.id.rl_main)).build()

            pvTime.show()
        }

        findViewById<TextView>(R.id.btn_submit).setOnClickListener {

            val date = findViewById<TextView>(R.id.tv_gdate).text

            // The time is checked before the reason, and each failed check shows that field's own
            // hint as the toast.
            if (TextUtils.isEmpty(date.toString().trim())) {
                ToastUtils.toastFail(findViewById<TextView>(R.id.tv_gdate).hint.toString().trim())
                return@setOnClickListener
            }

            val memo = findViewById<EditText>(R.id.et_memo).text
            if (TextUtils.isEmpty(memo.toString().trim())) {
                ToastUtils.toastFail(findViewById<EditText>(R.id.et_memo).hint.toString().trim())
                return@setOnClickListener
            }

            // gp is 1 for reassignment and 0 for rescheduling; if neither radio button is checked,
            // gp stays 0 and mess stays empty, so the dialog opens with a blank title.
            var gp = 0
            var mess = ""

            if (findViewById<RadioButton>(R.id.rb_gp).isChecked) {
                gp = 1
                mess = "派工人员将会重新进行派单，您确定将此任务改派吗？"
            }

            if (findViewById<RadioButton>(R.id.rb_gy).isChecked) {
                gp = 0
                mess = "您将时间改约为" + findViewById<TextView>(R.id.tv_gdate).text.toString().trim() + "，确定提交吗？"
            }

            // The request is sent only from the positive button, and both fields are read again at
            // that moment instead of reusing the values checked above.
            AlertDialog.Builder(this)
                .setTitle(mess)
                .setPositiveButton("确认") { _, _ ->
                    val date = findViewById<TextView>(R.id.tv_gdate).text.toString().trim()
                    val memo = findViewById<EditText>(R.id.et_memo).text.toString().trim()
                    repairDispatchChange(date, gp, memo)
                }.setNeutralButton("取消", null)
                .create().show()
        }
    }

    /**
     * 改约等接口
     * @param date String
     * @param isGp Int
     * @param memo String
     */
    fun repairDispatchChange(date: String, isGp: Int, memo: String) {

        // The loading dialog is shown before the request starts, and both callbacks below dismiss
        // it first.
        this.let {
            ToastUtils.toastLoading(it)
        }

        // The call is made on the IO scheduler and its callbacks run on the main thread, so the
        // toasts and finish() run on the UI thread. The logged-in user in SystemConst must be set,
        // or the !! throws.
        RepairApi.getApiUrl().repairDispatchChange(
            repairInfo!!.dispatchID,
            repairInfo!!.repairID,
            date,
            isGp,
            memo,
            SystemConst.getInstance().repairUser!!.userID
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<RepairInfo>>() {
                // The returned list is ignored; success only shows a toast and closes the screen,
                // and no result is set for the caller.
                override fun onSuccess(result: ArrayList<RepairInfo>?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastSuccess("改约成功")
                    finish()
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    // The screen stays open on failure, so the user can submit again with the same
                    // inputs.
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }
}
