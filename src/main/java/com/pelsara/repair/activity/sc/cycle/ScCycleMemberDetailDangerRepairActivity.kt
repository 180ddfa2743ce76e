/*
 * Shows one plan member's details on a repair form. onCreate reads the "id" extra, wires the back,
 * cancel, about and submit controls, fills two option spinners, and then calls getData. getData
 * loads the member record and copies its fields into text views. The "id" field must be set before
 * getData runs, because the load uses it directly. The submit control only shows a long toast and
 * saves nothing.
 */
package com.pelsara.repair.activity.sc.cycle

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

class ScCycleMemberDetailDangerRepairActivity: BaseActivity() {
    /**
     * Filled by getData. Each read there asserts it is non-null.
     */
    private var scPlanUserInfo:ScPlanUserInfo?=null
    private var id:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_member_detail_danger_repair)
        // If the launching intent has no "id" extra, id stays null and the id!! in getData throws.
        id = intent.getStringExtra("id")
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { view -> finish() }
        findViewById<TextView>(R.id.cancel).setOnClickListener { view -> finish() }
        findViewById<LinearLayout>(R.id.about).setOnClickListener { val intent=Intent(this,
            ScAboutActivity::class.java)
            startActivity(intent)}
        findViewById<TextView>(R.id.sub).setOnClickListener { view -> Toast.makeText(this,"暂未开发",Toast.LENGTH_LONG).show() }
        initSpinnerSort()
        getData()
    }
    /**
     * Gives the repairMethod spinner two fixed options and the businessType spinner one, each
     * drawn with the list_item_string layout.
     */
    fun initSpinnerSort() {
        var listSort = arrayListOf<String>();
        listSort.add("电话报修")
        listSort.add("现场报修")
        var adapterSort = ArrayAdapter(
            this,
            R.layout.list_item_string,
            listSort
        );
        findViewById<Spinner>(R.id.repairMethod).setAdapter(adapterSort)
        findViewById<Spinner>(R.id.repairMethod).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        // The list and adapter variables are reassigned, not cleared, so the first spinner keeps
        // its own list and adapter.
        listSort = arrayListOf<String>();
        listSort.add("民用报修")
        adapterSort = ArrayAdapter(
            this,
            R.layout.list_item_string,
            listSort
        );
        findViewById<Spinner>(R.id.businessType).setAdapter(adapterSort)
        findViewById<Spinner>(R.id.businessType).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
    }
    fun getData(){
        // The second argument goes to the DAO as written. If load returns null, the first !! below
        // throws and onCreate fails.
        scPlanUserInfo= ScPlanUserInfoDao.getInsterce(this).load(id!!,2)
        findViewById<TextView>(R.id.code).text = scPlanUserInfo!!.userId
        findViewById<TextView>(R.id.name).text = scPlanUserInfo!!.userName
        findViewById<TextView>(R.id.address).text = scPlanUserInfo!!.address
        findViewById<TextView>(R.id.phone).text = scPlanUserInfo!!.mobilePhone
        // Only meterType 0, 1 and 3 set a label. A null or any other value, such as 2, leaves the
        // meterType view with its layout text.
        if(scPlanUserInfo!!.meterType!=null){
            if(scPlanUserInfo!!.meterType == 0){
                findViewById<TextView>(R.id.meterType).text = "机表"
            }
            if(scPlanUserInfo!!.meterType == 1){
                findViewById<TextView>(R.id.meterType).text = "卡表"
            }
            if(scPlanUserInfo!!.meterType == 3){
                findViewById<TextView>(R.id.meterType).text = "物联网表"
            }
        }

        // The delivery date string is shown exactly as stored, with no formatting.
        findViewById<TextView>(R.id.songQiDate).text = scPlanUserInfo!!.songQiDate
    }
}
