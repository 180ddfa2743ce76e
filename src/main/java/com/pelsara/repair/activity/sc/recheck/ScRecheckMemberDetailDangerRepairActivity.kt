/*
 * Shows one plan user's stored record on a repair-request form and offers fixed choices for repair
 * method and business type. onCreate reads the "id" extra and wires the back, cancel and about
 * buttons. It then fills the two spinners and finally calls getData, which loads the record by
 * that id and writes its fields into the text views. getData relies on id having been read first,
 * and it asserts both id and the loaded record non-null.
 */
package com.pelsara.repair.activity.sc.recheck

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.ScAboutActivity
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo

class ScRecheckMemberDetailDangerRepairActivity : BaseActivity() {
    /**
     * Record key taken from the launching intent's "id" extra and passed to the DAO lookup in
     * getData.
     */
    private var id: String? = null
    /**
     * Stays null until getData loads it, and is then read through !! for every field shown.
     */
    private var scPlanUserInfo: ScPlanUserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail_danger_repair)
        // If the extra is absent, id stays null and the id!! in getData throws when onCreate
        // reaches it.
        id = intent.getStringExtra("id")

        // The toolbar back button and the cancel text both just close this screen without saving
        // anything.
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.about).setOnClickListener {
            startActivity(Intent(this, ScAboutActivity::class.java))
        }
        findViewById<TextView>(R.id.sub).setOnClickListener {
            Toast.makeText(this, "暂未开发", Toast.LENGTH_LONG).show()
        }
        initSpinnerSort()
        getData()

    }


    /**
     * 初始化下拉列表
     */
    fun initSpinnerSort() {

        // Repair method offers two fixed entries, phone request and on-site request, each shown
        // with the list_item_string row layout.
        var sortAdapter = ArrayAdapter(
            this, R.layout.list_item_string,
            arrayListOf(
                "电话报修",
                "现场报修",
            )
        )
        findViewById<Spinner>(R.id.repairMethod).adapter = sortAdapter
        findViewById<Spinner>(R.id.repairMethod).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

        // Business type has a single entry, so this spinner always shows that one item selected.
        var sortAdapter2 = ArrayAdapter(
            this, R.layout.list_item_string,
            arrayListOf(
                "民用报修",
            )
        )
        findViewById<Spinner>(R.id.businessType).adapter = sortAdapter2
        findViewById<Spinner>(R.id.businessType).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
    }

    fun getData(){
        // Looks up the record with the id and a second argument of 0, and a null result throws on
        // the first scPlanUserInfo!! below.
        scPlanUserInfo = ScPlanUserInfoDao.getInsterce(this).load(id!!, 0)
        findViewById<TextView>(R.id.code).setText(scPlanUserInfo!!.userId)
        findViewById<TextView>(R.id.name).setText(scPlanUserInfo!!.userName)
        findViewById<TextView>(R.id.address).setText(scPlanUserInfo!!.address)
        findViewById<TextView>(R.id.phone).setText(scPlanUserInfo!!.mobilePhone)
        // Maps meter type codes to labels: 0 becomes mechanical meter, 1 card meter and 3 IoT
        // meter. Null or any other value leaves the meterType view as the layout set it.
        if(scPlanUserInfo!!.meterType!=null){
            if(scPlanUserInfo!!.meterType==0){
                findViewById<TextView>(R.id.meterType).setText("机表")
            }
            if(scPlanUserInfo!!.meterType==1){
                findViewById<TextView>(R.id.meterType).setText("卡表")
            }
            if(scPlanUserInfo!!.meterType==3){
                findViewById<TextView>(R.id.meterType).setText("物联网表")
            }
        }
        findViewById<TextView>(R.id.songQiDate).setText(scPlanUserInfo!!.songQiDate)
    }
}
