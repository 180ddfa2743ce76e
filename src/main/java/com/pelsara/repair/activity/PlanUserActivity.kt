package com.pelsara.repair.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.bus.MeterReadingBus
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.db.dao.PlanDao
import com.pelsara.repair.db.dao.PlanUserInfoDao
import com.pelsara.repair.db.entiey.Plan
import com.pelsara.repair.db.entiey.PlanUserInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlanUserActivity : BaseActivity() {

    private lateinit var sfcSpinner: Spinner
    private lateinit var statusSpinner: Spinner
    private lateinit var sortSpinner: Spinner
    private lateinit var recyclerView: RecyclerView
    private lateinit var memberName: EditText
    private lateinit var memberCode: EditText
    private lateinit var gasCode: EditText //燃气表号
    private lateinit var search: Button
    private lateinit var copiedCount: TextView
    private lateinit var noCopiedCount: TextView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    private var searchResult = arrayListOf<PlanUserInfo>()
    private var paramSelPlan: Int? = null   //计划下拉框选中的索引
    private var paramStatus = 2 //抄表状态下拉选中索引   默认选中  全部
    private var paramSort = 0 //排序方式  0:按抄表序号、1:按用户地址
    var paramPlanId: Int? = null
    var paramBookName: String? = null
    private var copied_yes = 0  //已抄表
    private var copied_no = 0   //未抄表
    private var plan: Plan? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_user)

        paramPlanId = intent.getStringExtra("planId")?.toInt()

        EventBus.getDefault().register(this)

        findView()
        initSpinnerStatus()
        initSpinnerSort()
        initRecyclerView()
        getData()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMeterReadingBus(event: MeterReadingBus) {
        searchData()
    }

    fun findView() {
        sfcSpinner = findViewById(R.id.sfcSpinner)
        statusSpinner = findViewById(R.id.statusSpinner)
        sortSpinner = findViewById(R.id.sortSpinner)
        recyclerView = findViewById(R.id.recyclerView)
        search = findViewById(R.id.search)
        copiedCount = findViewById(R.id.copiedCount)
        noCopiedCount = findViewById(R.id.noCopiedCount)

        memberName = findViewById(R.id.memberName)
        memberCode = findViewById(R.id.memberCode)
        gasCode = findViewById(R.id.gasCode)

        findViewById<LinearLayout>(R.id.back).setOnClickListener { finish() }

        search.setOnClickListener { searchData() }
    }

    /** 初始化 抄表计划下拉列表 */
    fun initSpinnerSfc() {

        var arrays = arrayOf<String>()
        plan?.let {
            arrays += it.booksName!!.split(",")
        }
        arrays += "全部"
        val selection = arrays.size - 1
        val arrayAdapter = ArrayAdapter(this, R.layout.list_item_string, arrays)
        sfcSpinner.adapter = arrayAdapter
        sfcSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if(position < arrays.size){
                    paramSelPlan = position
                    paramBookName = arrays[position]
                } else {
                    paramSelPlan = null
                    paramPlanId = null
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        sfcSpinner.setSelection(selection)
        paramSelPlan = selection
    }

    /** 初始化 抄表状态下拉列表 */
    fun initSpinnerStatus() {

        val arrays = arrayListOf<String>()
        arrays += "未抄表"
        arrays += "已抄表"
        arrays += "全部"
        val selection = 2
        val arrayAdapter = ArrayAdapter(this, R.layout.list_item_string, arrays)
        statusSpinner.adapter = arrayAdapter
        statusSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                paramStatus = position
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        statusSpinner.setSelection(selection)
        paramStatus = selection
    }

    /** 初始化 排序方式下拉列表 */
    fun initSpinnerSort() {

        val arrays = arrayListOf<String>()
        arrays += "抄表序号"
        arrays += "用户地址"
        val selection = 0
        val arrayAdapter = ArrayAdapter(this, R.layout.list_item_string, arrays)
        sortSpinner.adapter = arrayAdapter
        sortSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                paramSort = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        sortSpinner.setSelection(selection)
        paramSort = selection
    }

    /** 初始化 recyclerView */
    fun initRecyclerView() {

        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = manager

        val recycledViewPool = recyclerView.recycledViewPool
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool)

        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        val that = this
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(LayoutInflater.from(that).inflate(R.layout.item_khcx, parent, false))
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val info = searchResult[position]

                holder.serial.text = (position + 1).toString()
                holder.name.text = info.memberName
                holder.address.text = info.address
                holder.phone.text = info.memberPhone

                if (info.isCopied == 0) {
                    holder.status.text = "未抄表"
                } else if (info.isCopied == 1) {
                    holder.status.text = "已抄表"
                }

                holder.item.setOnClickListener{
                    val intent = Intent(that, PlanUserInfoActivity::class.java)
                    intent.putExtra("id", info.id)
                    startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                if (searchResult == null) {
                    return 0
                }
                return searchResult!!.size
            }
        }
        recyclerView.adapter = adapter
    }

    /** 查询数据 */
    fun getData() {

        dialog?.showLoading()

        Thread {
            plan = PlanDao.getInsterce(this).queryByPlanId(paramPlanId!!)
            runOnUiThread {
                dialog?.hideLoading()
                initSpinnerSfc()
                searchData()
            }
        }.start()
    }

    /** 搜索数据 */
    fun searchData() {

        dialog?.showLoading()

        Thread {
            // 如果下拉选项为全部，自动置空为""
            var paramBookName = this.paramBookName
            if (paramBookName == null || paramBookName == "全部") {
                paramBookName = ""
            }
            val result = PlanUserInfoDao.getInsterce(this).query(user!!.username, paramPlanId, memberName.text.toString(), paramBookName, memberCode.text.toString(), gasCode.text.toString(), paramStatus, null, paramSort)

            var copiedYes = 0
            var copiedNo = 0

            if(result != null && result.size > 0) {

                for(info in result) {
                    if(info.isCopied == null || info.isCopied == 0) {
                        copiedNo++
                    } else {
                        copiedYes++
                    }
                }
            }

            runOnUiThread {
                searchResult = result
                copied_yes = copiedYes
                copied_no = copiedNo
                dialog?.hideLoading()
                adapter.notifyDataSetChanged()

                copiedCount.text = copied_yes.toString()
                noCopiedCount.text = copied_no.toString()
            }
        }.start()
    }

    private class ViewHolder(view : View) : RecyclerView.ViewHolder(view){
        var serial: TextView = view.findViewById(R.id.serial)
        var name: TextView = view.findViewById(R.id.name)
        var address: TextView = view.findViewById(R.id.address)
        var phone: TextView = view.findViewById(R.id.phone)
        var status: TextView = view.findViewById(R.id.status)
        var item: LinearLayout = view.findViewById(R.id.item)
    }
}
