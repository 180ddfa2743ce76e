/*
 * Shows one meter-reading record, takes the current meter number, and splits the resulting gas use
 * and fee over up to three price tiers. onCreate binds the views, attaches a TextWatcher to
 * gasNumber and calls getData, which loads planUserInfo from the intent's "id" extra and fills the
 * screen. Every edit of gasNumber reruns compute, which writes tier volumes and amounts into
 * TextViews. subData validates the entry and, directly or after a confirm dialog, calls saveData.
 * saveData stores the reading through PlanUserInfoDao and posts a MeterReadingBus event.
 */
package com.pelsara.repair.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.SuperscriptSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.pelsara.repair.R
import com.pelsara.repair.bus.MeterReadingBus
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.DimenUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.NumberUtil
import com.pelsara.repair.db.dao.PlanDao
import com.pelsara.repair.db.dao.PlanUserInfoDao
import com.pelsara.repair.db.entiey.Plan
import com.pelsara.repair.db.entiey.PlanUserInfo
import com.pelsara.repair.service.PlanService
import com.pelsara.repair.service.vo.PlanUserInfoVo
import org.greenrobot.eventbus.EventBus

/**
 * Much of the working state lives in the views rather than in fields: compute parses dosage, used1
 * and used2 back from their text, and subData and saveData read gasNumber, lastGasNumber, gasFee
 * and the usedMoney texts. Changing how those views are formatted therefore changes the
 * arithmetic.
 */
class PlanUserInfoActivity : BaseActivity() {

    private lateinit var title: TextView
    private lateinit var username: TextView
    private lateinit var name: TextView
    private lateinit var memberCode: TextView
    private lateinit var memberName: TextView
    private lateinit var address: TextView
    private lateinit var memberPhone: TextView
    //上次用气日期
    private lateinit var lastDate: TextView
    //上次表数
    private lateinit var lastGasNumber: TextView
    //账户余额
    private lateinit var accountBalance: TextView
    //滞纳金
    private lateinit var lateFee: TextView
    private lateinit var gasCode: TextView
    //欠费金额
    private lateinit var arrears: TextView
    //本次表数
    private lateinit var gasNumber: EditText
    //本次用量
    private lateinit var dosage: TextView
    //本次燃气费
    private lateinit var gasFee: TextView
    //单位用气定额（等级收费单价）
    private lateinit var price: TextView
    //单位梯级标准
    private lateinit var priceView: LinearLayout
    private lateinit var ladderView: LinearLayout

    /**
     * Each tier has five views: levelN shows the unit fee for tier N, usedN and usedMoneyN receive
     * the volume and amount compute assigns to that tier, and unitN and usedUnitN show the
     * superscript unit label set in onCreate.
     */
    private lateinit var level1: TextView
    private lateinit var usedMoney1: TextView
    private lateinit var used1: TextView
    private lateinit var unit1: TextView
    private lateinit var usedUnit1: TextView

    private lateinit var level2: TextView
    private lateinit var usedMoney2: TextView
    private lateinit var used2: TextView
    private lateinit var unit2: TextView
    private lateinit var usedUnit2: TextView

    private lateinit var level3: TextView
    private lateinit var usedMoney3: TextView
    private lateinit var used3: TextView
    private lateinit var unit3: TextView
    private lateinit var usedUnit3: TextView

    /**
     * Looked up in getData by planUserInfo.planId and may stay null; its books name fills the
     * title, and updateMemberInfo uses its planId.
     */
    private var plan: Plan? = null
    /**
     * Assigned at the start of getData, before gasNumber.setText, so the compute call fired by the
     * TextWatcher already sees it; compute, subData and the prev/next jumps all need getData to
     * have run first.
     */
    private lateinit var planUserInfo: PlanUserInfo

    private lateinit var toolbarMenu: LinearLayout

    /**
     * Replaced by a new PopupWindow on every showPop call; the menu button's handler dismisses
     * whichever window this field currently holds.
     */
    private var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_user_info)

        findViewById<LinearLayout>(R.id.backbar).setOnClickListener {
            finish()
        }


        // Returns whatever the activity's onTouchEvent returns, so the ScrollView does its own
        // touch handling only when that call returns false.
        findViewById<ScrollView>(R.id.scrollView).setOnTouchListener { _, event ->
            onTouchEvent(event)
        }


        // Saving goes through subData's checks first; saveData is never wired to a button
        // directly.
        findViewById<Button>(R.id.save).setOnClickListener {
            subData()
        }

        // Both navigation buttons replace this screen with another instance of it rather than
        // updating the current one.
        findViewById<Button>(R.id.prev).setOnClickListener {
            jumpPrev()
        }

        findViewById<Button>(R.id.next).setOnClickListener {
            jumpNext()
        }

        // Kept as a field because showPop anchors its drop-down below this view.
        toolbarMenu = findViewById(R.id.toolbarMenu)
        toolbarMenu.setOnClickListener {
            showPop()
        }

        title = findViewById(R.id.title)
        username = findViewById(R.id.username)
        name = findViewById(R.id.name)
        memberCode = findViewById(R.id.memberCode)
        memberName = findViewById(R.id.memberName)
        address = findViewById(R.id.address)
        memberPhone = findViewById(R.id.memberPhone)


        lastDate = findViewById(R.id.lastDate)
        lastGasNumber = findViewById(R.id.lastGasNumber)
        accountBalance = findViewById(R.id.accountBalance)
        lateFee = findViewById(R.id.lateFee)
        gasCode = findViewById(R.id.gasCode)
        arrears = findViewById(R.id.arrears)
        gasNumber = findViewById(R.id.gasNumber)
        dosage = findViewById(R.id.dosage)
        gasFee = findViewById(R.id.gasFee)
        price = findViewById(R.id.price)
        priceView = findViewById(R.id.priceView)
        ladderView = findViewById(R.id.ladderView)

        level1 = findViewById(R.id.level1)
        usedMoney1 = findViewById(R.id.usedMoney1)
        used1 = findViewById(R.id.used1)
        unit1 = findViewById(R.id.unit1)
        usedUnit1 = findViewById(R.id.usedUnit1)

        level2 = findViewById(R.id.level2)
        usedMoney2 = findViewById(R.id.usedMoney2)
        used2 = findViewById(R.id.used2)
        unit2 = findViewById(R.id.unit2)
        usedUnit2 = findViewById(R.id.usedUnit2)

        level3 = findViewById(R.id.level3)
        usedMoney3 = findViewById(R.id.usedMoney3)
        used3 = findViewById(R.id.used3)
        unit3 = findViewById(R.id.unit3)
        usedUnit3 = findViewById(R.id.usedUnit3)

        // The second character gets an 8dp size (the true flag makes the value dip) and
        // superscript, so the label shows as m with a small raised 2; the same span object is
        // reused on all six unit views.
        val ss = SpannableString("m2")
        ss.setSpan(AbsoluteSizeSpan(8, true), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(SuperscriptSpan(),1,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        unit1.text = ss
        usedUnit1.text = ss

        unit2.text = ss
        usedUnit2.text = ss

        unit3.text = ss
        usedUnit3.text = ss

        // Only afterTextChanged does work, so every keystroke, and every programmatic setText on
        // gasNumber, recomputes the tiers.
        gasNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                compute()
            }

        })

        // getData's gasNumber.setText already fires the watcher; the explicit compute afterwards
        // runs the calculation once more on the loaded values.
        getData()
        compute()
    }
    /**
     * Finds the neighbouring record in the same plan and for the same username, ordered by
     * chaoBiaoOrder; all three values are asserted non-null. When there is no neighbour the screen
     * just closes.
     */
    fun jumpPrev(){
        val next = PlanUserInfoDao.getInsterce(this).queryPrev(
            planUserInfo.planId!!,
            planUserInfo.username!!,
            planUserInfo.chaoBiaoOrder!!
        )
        if (next == null) {
            finish()
        } else {
            // The new instance receives the neighbour's id and is started before this one
            // finishes, so the back stack holds only one record screen.
            startActivity(Intent(this, PlanUserInfoActivity::class.java).putExtra("id", next.id))
            finish()
        }
    }
    /**
     * Same lookup as jumpPrev in the other direction, but it also closes without navigating when
     * the neighbour's id is null, so no null extra is passed on.
     */
    fun jumpNext(){
        val next = PlanUserInfoDao.getInsterce(this).queryNext(
            planUserInfo.planId!!,
            planUserInfo.username!!,
            planUserInfo.chaoBiaoOrder!!
        )
        if (next == null) {
            finish()
        } else if (next.id == null) {
            finish()
        } else {
            startActivity(Intent(this, PlanUserInfoActivity::class.java).putExtra("id", next.id))
            finish()
        }
    }
    /**
     * Recomputes dosage, the three tier volumes (used1 to used3), their amounts (usedMoney1 to
     * usedMoney3) and the total gasFee from the entered meter number and the loaded planUserInfo.
     * The branches depend on isLadder, on whether rdqlRemaining is zero or positive, and on how
     * the annual purchase total plus this dosage compares with limited1 and limited2.
     */
    fun compute(){
        // Resetting first makes each tier default to "0"; branches that never assign a tier rely
        // on this, and it stops values left over from a previous keystroke from surviving.
        used1.text = "0"
        used2.text = "0"
        used3.text = "0"
        usedMoney1.text = "0"
        usedMoney2.text = "0"
        usedMoney3.text = "0"
        gasFee.text = "0"
        // With an empty entry everything stays "0" and dosage keeps its previous text; any
        // non-empty entry must parse as an Int.
        if (gasNumber.text.length > 0) {
            var newGasNumber = Integer.parseInt(gasNumber.text.toString())
            // Without the previous pointer no dosage can be formed, so compute shows a toast and
            // stops, leaving the zeros.
            if (planUserInfo.lastChargePointer == null) {
                Toast.makeText(this, "数据异常[用量是空]", Toast.LENGTH_LONG).show()
                return
            }
            val lastChargePointer = planUserInfo.lastChargePointer!!
            // Only a reading above the previous pointer is priced, e.g. previous 1200 and new 1250
            // gives dosage 50. A reading equal to or below the previous pointer makes dosage "0",
            // and gasFee stays "0".
            if (newGasNumber > lastChargePointer) {
                dosage.text = (newGasNumber - lastChargePointer).toString()

                // A null isLadder stops compute after dosage is set, leaving every amount and
                // gasFee at "0".
                if (planUserInfo.isLadder == null) {
                    Toast.makeText(this, "数据异常[阶梯是空]", Toast.LENGTH_LONG).show()
                    return
                }
                // Without tiers the whole dosage is billed at fee1, e.g. dosage 40 and fee1 "2.5"
                // give usedMoney1 100.0. An isLadder value other than 0 or 1 leaves all tiers at
                // "0", and gasFee later becomes "0.0".
                if (planUserInfo.isLadder == 0) {
                    //无阶梯：全部按一档单价计
                    used1.text = dosage.text
                    usedMoney1.text = (dosage.text.toString().toInt() * planUserInfo.fee1!!.toDouble()).toString()
                } else if (planUserInfo.isLadder == 1) {
                    // A null rdqlRemaining stops compute before any tier is assigned, leaving
                    // gasFee at "0".
                    if (planUserInfo.rdqlRemaining == null) {
                        Toast.makeText(this, "数据异常[认定气量是空]", Toast.LENGTH_LONG).show()
                        return
                    }
                    LogUtils.v("........认定剩余量=" + planUserInfo.rdqlRemaining)
                    // Branch for zero rdqlRemaining. A negative rdqlRemaining matches neither this
                    // nor the positive branch, so the tiers stay "0".
                    if(planUserInfo.rdqlRemaining!!.toInt() == 0){
                        //无认定气量

                        //年累计购气量
                        var usedPurchaseAmount = planUserInfo.gasPurchaseCount
                        LogUtils.v("........认定气量=" + planUserInfo.rdql)
                        // When rdql is positive, the annual count is reduced by grandTotal2,
                        // grandTotal3 and rdql before tier limits are compared, e.g. 600 - 100 -
                        // 50 - 80 gives 370. The non-null assertions here mean rdql must be
                        // present even when gasPurchaseCount alone is used.
                        if( planUserInfo.rdql!!.toInt() > 0){
                            usedPurchaseAmount = planUserInfo.gasPurchaseCount!! -
                                    planUserInfo.grandTotal2!!.toInt() - planUserInfo.grandTotal3!!.toInt() - planUserInfo.rdql!!.toInt()
                        }


                        LogUtils.v("........累计购气量=" + usedPurchaseAmount)

                        LogUtils.v("........本次抄表量(${dosage.text}) + 累计购气量($usedPurchaseAmount) ? 一档限量(${planUserInfo.limited1!!.toInt()})")

                        // Tiering starts only when this dosage pushes the annual total past
                        // limited1. With limited1 350, a total of 300 and dosage 40 gives 340, so
                        // the else branch bills all 40 at fee1.
                        if (dosage.text.toString().toInt() + usedPurchaseAmount!! > planUserInfo.limited1!!.toInt()) {
                            LogUtils.v("........累计购气量($usedPurchaseAmount)  ?   一档限量(${planUserInfo.limited1!!.toInt()})")

                            // If the annual total had already passed limited1 before this reading,
                            // this block is skipped and used1 stays "0", so none of this reading
                            // is billed at tier 1.
                            if (usedPurchaseAmount!! <= planUserInfo.limited1!!.toInt()) {
                                //年累计 小于 一档

                                //一档气量=一档标准 - 年累计
                                used1.text =
                                    (planUserInfo.limited1!!.toInt() - usedPurchaseAmount!!).toString()
                                // Example: limited1 350 and usedPurchaseAmount 300 give used1 50,
                                // the tier-1 allowance still left this year.
                                LogUtils.v("........一档气量(${used1.text}) =  一档限量(${planUserInfo.limited1!!.toInt()}) - 累计购气量($usedPurchaseAmount)")
                                //用金额=一档梯度
                                usedMoney1.text =
                                    (used1.text.toString().toInt() * planUserInfo.fee1!!.toDouble()).toString()
                                LogUtils.v("........一档气费(${usedMoney1.text}) = 一档气量(${used1.text.toString().toInt()}) * 一档单价(${planUserInfo.fee1!!.toDouble()})")

                            }


                            LogUtils.v("........本次抄表量(${dosage.text.toString().toInt()}) + 累计购气量($usedPurchaseAmount)  ?  二档限量(${planUserInfo.limited2!!.toInt()})")
                            // Checks whether the reading also crosses limited2; if not, the else
                            // branch sends everything past used1 to tier 2.
                            if (dosage.text.toString().toInt() + usedPurchaseAmount!!  > planUserInfo.limited2!!.toInt()) {
                                LogUtils.v("........年累计:$usedPurchaseAmount  ?  二档限量(${planUserInfo.limited2!!.toInt()})")
                                // Example: limited2 500, usedPurchaseAmount 300 and used1 50 give
                                // used2 150. If the total had already reached limited2, used2
                                // stays "0" and the whole rest goes to tier 3.
                                if (usedPurchaseAmount!! < planUserInfo.limited2!!.toInt()) {
                                    //年累计 小于 二档

                                    //二档气量=二档标准 - 年累计 - 一档气量

                                    used2.text = (planUserInfo.limited2!!.toInt() - usedPurchaseAmount!! - used1.text.toString().toInt()).toString()
                                    LogUtils.v("........二档气量:${used2.text} = 二档限量(${planUserInfo.limited2!!.toInt()}) - 年累计($usedPurchaseAmount) - 一档气量(${used1.text.toString().toInt()})")

                                    //金额=二档梯度
                                    usedMoney2.text =
                                        (used2.text.toString().toInt() * planUserInfo.fee2!!.toDouble()).toString()

                                    LogUtils.v("........二档气费:${usedMoney2.text} = 二档气量(${used2.text.toString().toInt()}) * 二档单价(${planUserInfo.fee2!!.toDouble()})")

                                    LogUtils.v("........认定气量=" + planUserInfo.rdql)
                                    // With a positive rdql, grandTotal2 is taken off the tier-2
                                    // volume and its amount is recomputed.
                                    if( planUserInfo.rdql!!.toInt() > 0){
                                        used2.text = (used2.text.toString().toInt() - planUserInfo.grandTotal2!!.toInt()).toString()
                                        LogUtils.v("........二档气量(${used2.text}) = 二档气费(${used2.text}) - 累计二阶(${planUserInfo.grandTotal2})")
                                        //金额=二档梯度
                                        usedMoney2.text =
                                            (used2.text.toString().toInt() * planUserInfo.fee2!!.toDouble()).toString()

                                        LogUtils.v("........二档气费(${usedMoney2.text}) = 二档气量(${used2.text}) * 二档单价(${planUserInfo.fee2!!.toDouble()})")

                                    }
                                }
                                //三档气量=本次气量 - 一档  - 二档

                                used3.text = (dosage.text.toString().toInt() - used1.text.toString().toInt() - used2.text.toString().toInt()).toString()
                                LogUtils.v("........三档气量(${used3.text}) = 抄表气量(${dosage.text}) - 一档气量(${planUserInfo.limited1}) - 二档气量(${used2.text})")
                                //金额=三档梯度
                                usedMoney3.text =
                                    (used3.text.toString().toInt() * planUserInfo.fee3!!.toDouble()).toString()

                                LogUtils.v("........三档气费(${usedMoney3.text}) = 三档气量(${used3.text}) * 三档单价(${planUserInfo.fee3})")
                            } else {
                                //二档气量=用量 - 一档

                                used2.text = (dosage.text.toString().toInt() - used1.text.toString().toInt()).toString()
                                // In this branch the sum stays within limited2, so tier 2 gets
                                // dosage minus used1; e.g. dosage 100 with used1 50 gives used2
                                // 50. used3 stays "0" unless the rdql cap below moves volume into
                                // it.
                                LogUtils.v("........二档气量(${used2.text}) = 抄表气量(${dosage.text}) - 一档气量(${used1.text.toString().toInt()})")

                                usedMoney2.text =
                                    (used2.text.toString().toInt() * planUserInfo.fee2!!.toDouble()).toString()
                                LogUtils.v("........二档气费(${usedMoney2.text}) = 二档气量(${used2.text.toString().toInt()}) * 二档单价(${planUserInfo.fee2!!.toDouble()})")
                                LogUtils.v("........认定气量=" + planUserInfo.rdql)
                                if( planUserInfo.rdql!!.toInt() > 0){

                                    LogUtils.v("........限量2(${planUserInfo.limited2!!.toInt()}) - 限量1(${planUserInfo.limited1!!.toInt()}) - 累计二阶(${planUserInfo.grandTotal2!!.toInt()})  ?  二档气量(${used2.text})")
                                    // With a positive rdql, tier 2 is capped at limited2 -
                                    // limited1 - grandTotal2, and the excess moves to tier 3.
                                    // Example: 500 - 350 - 100 = 50 with used2 80 gives used2 50,
                                    // and dosage 130 with used1 50 gives used3 30.
                                    if((planUserInfo.limited2!!.toInt() - planUserInfo.limited1!!.toInt() - planUserInfo.grandTotal2!!.toInt()) < used2.text.toString().toInt()){
                                        used2.text = (planUserInfo.limited2!!.toInt() - planUserInfo.limited1!!.toInt() - planUserInfo.grandTotal2!!.toInt()).toString()
                                        usedMoney2.text =
                                            (used2.text.toString().toInt() * planUserInfo.fee2!!.toDouble()).toString()
                                        used3.text = (dosage.text.toString().toInt() - used1.text.toString().toInt() - used2.text.toString().toInt()).toString()
                                        usedMoney3.text =
                                            (used3.text.toString().toInt() * planUserInfo.fee3!!.toDouble()).toString()
                                    }

                                }


                            }


                        } else {

                            //未超过一档限量，全部按一档计
                            LogUtils.v("........一档气量=" + dosage.text)
                            // The reading stays within tier 1 for the year, so the displayed
                            // dosage is copied unchanged into used1.
                            used1.text = dosage.text
                            usedMoney1.text =
                                (Integer.parseInt(dosage.text.toString()) * planUserInfo.fee1!!.toDouble()).toString()
                            LogUtils.v("........一档气费(${usedMoney1.text}) = 一档单价(${planUserInfo.fee1!!.toDouble()}) * 一档气量(${dosage.text.toString().toInt()})")
                        }
                    }else{
                        //有认定气量
                        if(planUserInfo.rdqlRemaining!!.toInt() > 0){
                            // Branch for positive rdqlRemaining; here gasPurchaseCount is used
                            // unadjusted as the annual total and must be non-null.
                            var usedPurchaseAmount = planUserInfo.gasPurchaseCount!!
                            LogUtils.v("........累计购气量:$usedPurchaseAmount")
                            LogUtils.v(".......本次购气量(${dosage.text.toString().toInt()})+累计购气量($usedPurchaseAmount)  ?  一档限量(${planUserInfo.limited1!!.toInt()})")
                            // If the annual total plus this dosage stays at or below limited1, the
                            // whole dosage is tier 1, e.g. 300 + 40 ≤ 350. The amount is formed
                            // from a Double parse, so usedMoney1 still ends up as a Double string.
                            if ((usedPurchaseAmount + dosage.text.toString().toInt())
                                <= planUserInfo.limited1!!.toInt()) {
                                //一档气量不为0
                                //一档气量=抄表气量
                                used1.text = dosage.text.toString()
                                //二档气量=0  三档气量=0
                                used2.text = "0"
                                used3.text = "0"
                                usedMoney1.text = (used1.text.toString().toDouble() * planUserInfo.fee1!!.toDouble()).toString()
                                usedMoney2.text = "0"
                                usedMoney3.text = "0"
                            }else{

                                LogUtils.v(".......(本次气量(${dosage.text}) - 认定气量剩余量(${planUserInfo.rdqlRemaining})  ?  限量2(${planUserInfo.limited2}) - 限量1(${planUserInfo.limited1}) - 累计二阶(${planUserInfo.grandTotal2}))" +
                                        " && (本次气量(${dosage.text}) - 认定气量剩余量(${planUserInfo.rdqlRemaining})  ?  三阶(${planUserInfo.limited2}))")

                                // Tier 3 stays at zero only while dosage minus rdqlRemaining fits
                                // in limited2 - limited1 - grandTotal2 and is below limited2. Then
                                // used1 is rdqlRemaining when the annual total reaches limited2,
                                // otherwise limited1 - grandTotal1, and tier 2 takes the rest of
                                // dosage.
                                if ((dosage.text.toString().toInt() - planUserInfo.rdqlRemaining!!.toInt()) <= (planUserInfo.limited2!!.toInt() - planUserInfo.limited1!!.toInt() - planUserInfo.grandTotal2!!.toInt())
                                    && (dosage.text.toString().toInt() - planUserInfo.rdqlRemaining!!.toInt() < planUserInfo.limited2!!.toInt())
                                ) {
                                    //本次-认定 小于 限量二 - 限量一 - 二阶累计
                                    //本次-认定 小于 三阶

                                    if (usedPurchaseAmount + dosage.text.toString().toInt() >= planUserInfo.limited2!!.toInt()) {
                                        //累计购气+抄表气 大于 限量二

                                        //一档气量=认定气量剩余量
                                        used1.text = planUserInfo.rdqlRemaining.toString()
                                    } else {
                                        //一档气量=限量一 - 累计一阶
                                        used1.text =
                                            (planUserInfo.limited1!!.toInt() - planUserInfo.grandTotal1!!.toInt()).toString()
                                    }

                                    //二档气量=抄表气量-一档气量
                                    used2.text = (dosage.text.toString().toInt() - used1.text.toString().toInt()).toString()
                                    //三档气量=0
                                    used3.text = "0"
                                    usedMoney1.text = (used1.text.toString().toInt() * planUserInfo.fee1!!.toDouble()).toString()
                                    usedMoney2.text = (used2.text.toString().toInt() * planUserInfo.fee2!!.toDouble()).toString()
                                    usedMoney3.text = "0"
                                } else {
                                    // Reached when dosage minus rdqlRemaining is too large for
                                    // tier 2. Example: rdqlRemaining 30, limited1 350, limited2
                                    // 500, grandTotal2 100, dosage 200, count 400: 170 exceeds 50,
                                    // so tier 1 gets 30 and tier 2 gets 50.
                                    LogUtils.v(".......(本次购气量 + 累计购气量)${usedPurchaseAmount + dosage.text.toString().toInt()}  ?  一阶限量(${planUserInfo.limited1})")
                                    if (usedPurchaseAmount + dosage.text.toString().toInt() > planUserInfo.limited1!!.toInt()) {

                                        //本次购气量+累计购气量 > 一阶限量

                                        //一档气量=认定气量剩余量
                                        used1.text = planUserInfo.rdqlRemaining.toString()
                                        LogUtils.v(".......一档购气量(${used1.text})")
                                        //一档气费=一档气量*一档单价
                                        usedMoney1.text =
                                            (used1.text.toString().toInt() * planUserInfo.fee1!!.toDouble()).toString()
                                        LogUtils.v(".......一档购气费(${usedMoney1.text}) = 一档购气量(${used1.text}) * 一档单价(${planUserInfo.fee1})")

                                        //二档气量=限量二 - 限量一 - 累计二阶
                                        used2.text =
                                            (planUserInfo.limited2!!.toInt() - planUserInfo.limited1!!.toInt() - planUserInfo.grandTotal2!!.toInt()).toString()
                                        LogUtils.v(".......二档购气量(${used2.text}) = 限量二(${planUserInfo.limited2}) - 限量一(${planUserInfo.limited1}) - 累计二阶(${planUserInfo.grandTotal2})")
                                        usedMoney2.text =
                                            (used2.text.toString().toInt() * planUserInfo.fee2!!.toDouble()).toString()
                                        LogUtils.v(".......二档购气费(${usedMoney2.text}) = 二档购气量(${used2.text}) * 二档单价(${planUserInfo.fee2})")


                                        LogUtils.v(".......(本次购气量 + 累计购气量)${usedPurchaseAmount + dosage.text.toString().toInt()}  ?  二阶限量(${planUserInfo.limited2})")
                                        // Once the annual total plus dosage reaches limited2, the
                                        // tier-2 share set above is dropped; in the example 600 ≥
                                        // 500, so used2 becomes "0".
                                        if (usedPurchaseAmount + dosage.text.toString().toInt() >= planUserInfo.limited2!!.toInt()) {
                                            this.used2.text = "0"
                                            this.usedMoney2.text = "0"
                                        }

                                        //三档气量=本次气量- 一档 - 二档
                                        val usedThird = dosage.text.toString().toInt() - used1.text.toString().toInt()
                                        // used3 is dosage minus used1 minus used2, read after the
                                        // possible reset; in the example 200 - 30 - 0 gives 170.
                                        used3.text = (usedThird - used2.text.toString().toInt()).toString()
                                        LogUtils.v(".......三档气量(${used3.text}) = 本次气量(${dosage.text}) - 一档购气量(${used3.text}) - 二档购气量(${used2.text})")
                                        usedMoney3.text =
                                            (used3.text.toString().toInt() * planUserInfo.fee3!!.toDouble()).toString()
                                        LogUtils.v(".......三档气费(${usedMoney3.text}) = 三档购气量(${used3.text}) * 三档单价(${planUserInfo.fee3})")
                                    } else {

                                        //一档气量=一档标准 - 累计一档
                                        used1.text =
                                            (planUserInfo.limited1!!.toInt() - planUserInfo.grandTotal1!!.toInt()).toString()
                                        //一档气量=限量一 - 累计一阶
                                        LogUtils.v(".......一档购气量(${used1.text}) = 限量1(${planUserInfo.limited1}) - 累计一阶(${planUserInfo.grandTotal1})")

                                        //一档气费=用量*阶梯1
                                        usedMoney1.text =
                                            (used1.text.toString().toInt() * planUserInfo.fee1!!.toDouble()).toString()
                                        LogUtils.v(".......一档气费(${usedMoney1.text}) = 一档购气量(${used1.text}) * 一档单价(${planUserInfo.fee1})")

                                        //二档气量=本次气量-一档气量
                                        used2.text = (dosage.text.toString().toInt() - used1.text.toString().toInt()).toString()
                                        LogUtils.v(".......二档购气量(${used2.text}) = 本次气量(${dosage.text}) - 一档购气量(${used1.text})")

                                        //二档气费=用量*阶梯2
                                        usedMoney2.text =
                                            (used2.text.toString().toInt() * planUserInfo.fee2!!.toDouble()).toString()
                                        LogUtils.v(".......二档气费(${usedMoney2.text}) = 二档购气量(${used2.text}) * 二档单价(${planUserInfo.fee2})")

                                        if (used2.text.toString().toInt() > (planUserInfo.limited2!!.toInt() - planUserInfo.limited1!!.toInt())) {
                                            //二档气量=二档标准 - 一档标准
                                            used2.text =
                                                (planUserInfo.limited2!!.toInt() - planUserInfo.limited1!!.toInt()).toString()
                                            //二档气费=用量*阶梯2
                                            usedMoney2.text =
                                                (used2.text.toString().toInt() * planUserInfo.fee2!!.toDouble()).toString()
                                        }

                                        //三档气量=本次气量- 一档 - 二档
                                        used3.text = (dosage.text.toString().toInt() - used1.text.toString().toInt() - used2.text.toString().toInt()).toString()
                                        //三档气费=用量*阶梯3
                                        usedMoney3.text =
                                            (used3.text.toString().toInt() * planUserInfo.fee3!!.toDouble()).toString()
                                    }
                                }
                            }
                        }
                    }


                }

                // All three amounts parse as Double because each is either "0" or a Double's
                // toString. Example: 125.0 + 90.0 + 0 gives gasFee "215.0".
                gasFee.text =
                    (usedMoney1.text.toString().toDouble() + usedMoney2.text.toString().toDouble() + usedMoney3.text.toString().toDouble()).toString()

            } else {
                // A reading not above the previous pointer clears dosage and leaves every tier and
                // gasFee at "0" from the reset.
                dosage.text = "0"
            }
        }

    }

    /**
     * Loads the record named by the intent's "id" extra and its plan, then fills every display
     * view. Calling it again, as updateMemberInfo does, refreshes the screen from the database.
     */
    fun getData() {
        val id = intent.getStringExtra("id")
        planUserInfo = PlanUserInfoDao.getInsterce(this).detail(id.toString())
        // planId must be non-null here; the plan itself may be missing, in which case the title is
        // set from a null name.
        plan = PlanDao.getInsterce(this).queryByPlanId(planUserInfo.planId!!)
        title.setText(plan?.booksName)
        username.setText(user?.username)
        name.setText(user?.nickname)
        memberCode.setText(planUserInfo.userCode)
        memberName.setText(planUserInfo.memberName)
        address.setText(planUserInfo.address)
        memberPhone.setText(planUserInfo.memberPhone)

        lastDate.setText(planUserInfo.lastFeeDate)
        // This text is what subData later parses and compares with the new reading, so it has to
        // be the previous pointer as an Int string.
        lastGasNumber.setText(planUserInfo.lastChargePointer.toString())
        accountBalance.setText(planUserInfo.balance)
        lateFee.setText(planUserInfo.lateFee)
        gasCode.setText(planUserInfo.gasCode)
        arrears.setText(planUserInfo.arrears)

        // Passing the value through Double gives it a decimal form, e.g. a price of 3 shows as
        // "3.0".
        price.text = planUserInfo.price.toString().toDouble().toString()

        // A stored pointer is restored only when it is positive; otherwise the field is cleared
        // for fresh entry. Either setText fires the watcher and reruns compute.
        if (planUserInfo.currentGasPointer != null && planUserInfo.currentGasPointer!! > 0) {
            gasNumber.setText(planUserInfo.currentGasPointer.toString())
        } else {
            gasNumber.setText("")
        }


        // fee1 is required by the non-null assertion, while fee2 and fee3 are shown only when
        // present and non-empty, leaving the layout's text otherwise.
        level1.setText( NumberUtil.getNoMoreThanTwoDigits(planUserInfo.fee1!!).toString() )

        if(planUserInfo.fee2 != null && planUserInfo.fee2!!.isNotEmpty()){
            level2.setText( NumberUtil.getNoMoreThanTwoDigits(planUserInfo.fee2!!).toString() )
        }


        if(planUserInfo.fee3 != null && planUserInfo.fee3!!.isNotEmpty()){
            level3.setText( NumberUtil.getNoMoreThanTwoDigits(planUserInfo.fee3!!).toString() )
        }

    }

    /**
     * Validates the entered reading before saving: it must be non-empty, the previous pointer must
     * be known, and the new number may not be below the previous one.
     */
    fun subData() {
        if (gasNumber.text.length <= 0) {
            Toast.makeText(this, "本次表数不允许为空", Toast.LENGTH_LONG).show()
            return
        }
        if (planUserInfo.lastChargePointer == null) {
            Toast.makeText(this, "数据异常[用量是空]", Toast.LENGTH_LONG).show()
            return
        }
        // The comparison is strict, so a reading equal to the previous one passes and is saved
        // with a zero dosage.
        if (Integer.parseInt(gasNumber.text.toString()) < Integer.parseInt(lastGasNumber.text.toString())) {
            Toast.makeText(this, "本次表数必须大于上次表数", Toast.LENGTH_LONG).show()
            return
        }
        // A jump of more than 100 requires confirmation, e.g. 1200 to 1350 is 150 and opens the
        // dialog, while exactly 100 saves at once.
        if ((Integer.parseInt(gasNumber.text.toString()) - Integer.parseInt(lastGasNumber.text.toString())) > 100) {
            val view =
                LayoutInflater.from(this).inflate(R.layout.login_dialog, null)
            view.findViewById<TextView>(R.id.message).text = "用气量超过100方"

            AlertDialog.Builder(this)
                .setView(view)
                .setTitle("系统提示")
                .setPositiveButton(
                    "确认"
                ) { _, _ ->
                    saveData()
                }
                .setNeutralButton("取消", null).create().show()

            // Returning here means saving happens only from the dialog's confirm button; the
            // cancel button just closes the dialog.
            return
        }
        saveData()
    }

    /**
     * Stores the entered number, the total fee text, the current date-time and the three tier
     * amounts under planUserInfo.id. The values come straight from the views, so they reflect the
     * last compute run.
     */
    fun saveData() {
        PlanUserInfoDao.getInsterce(this).editNumber(
            planUserInfo.id!!,
            Integer.parseInt(gasNumber.text.toString()),
            gasFee.text.toString(),
            DateUtil.getDateTime(),
            usedMoney1.text.toString(),
            usedMoney2.text.toString(),
            usedMoney3.text.toString()
        )
        Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show()
        // The event lets any subscriber refresh after a save; this screen itself stays open.
        EventBus.getDefault().post(MeterReadingBus())
    }

    /**
     * Builds a small menu below the toolbar button. Its single action confirms and then replaces
     * this member's record with fresh data.
     */
    fun showPop() {
        val layoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = layoutInflater.inflate(R.layout.menu_info, null)

        // The popup is dismissed before the confirm dialog opens, so the two never show together.
        view.findViewById<Button>(R.id.updateMember).setOnClickListener {

            popupWindow!!.dismiss()
            val dialogView =
                LayoutInflater.from(this).inflate(R.layout.login_dialog, null)
            dialogView.findViewById<TextView>(R.id.message).text =
                "确定要更新此用户信息？\r\n此操作会删除当前用户抄表数据"

            AlertDialog.Builder(this)
                .setView(dialogView)
                .setTitle("系统提示")
                .setPositiveButton(
                    "确认"
                ) { _, _ ->
                    updateMemberInfo()
                }
                .setNeutralButton("取消", null).create().show()
        }

        // The window is sized to 140 by 45 dp converted to pixels, and outside touches are enabled
        // so tapping elsewhere can close it.
        popupWindow = PopupWindow(
            view,
            DimenUtils.dp2px(this, 140.0f).toInt(),
            DimenUtils.dp2px(this, 45.0f).toInt()
        )
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.showAsDropDown(toolbarMenu)
    }

    /**
     * Runs the fetch on a plain background thread behind the loading dialog, then returns to the
     * UI thread to hide the dialog and reload the screen.
     */
    fun updateMemberInfo() {
        this.dialog!!.showLoading()
        Thread {
            // The network or service call runs off the main thread; the planId string must parse
            // as an Int.
            val list = PlanService.getPlanUserInfo(this, planUserInfo.planId!!.toInt())
            for (vo: PlanUserInfoVo in list) {
                // Only the first entry whose userCode matches the current record is used.
                if ((vo.userCode!! == this.planUserInfo.userCode)) {
                    // The old row is deleted by username, planId and userCode, then re-added with
                    // the intent's same id. getData can therefore reload it under that id; any
                    // reading stored on the old row is gone.
                    PlanUserInfoDao.getInsterce(this)
                        .del(user!!.username!!, plan?.planId!!, planUserInfo.userCode!!)
                    PlanUserInfoDao.getInsterce(this)
                        .add(
                            intent.getStringExtra("id")!!,
                            plan?.planId!!,
                            user!!.username!!,
                            vo
                        )
                    break
                }
            }
            // The toast and reload run whether or not a matching entry was found in the list.
            runOnUiThread {
                Toast.makeText(this, "更新成功", Toast.LENGTH_LONG).show()
                this.dialog!!.dismiss()
                // Reloading sets gasNumber again, which fires the watcher, so the tiers are
                // recomputed for the refreshed record.
                getData()
            }
        }.start()
    }
}
