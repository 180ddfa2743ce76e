/*
 * Shows a screen for picking meter-reading records that belong to the logged-in user, filtering
 * them and uploading the chosen ones. Plans loaded from PlanDao fill the charge-book spinner, and
 * a fixed two-entry status spinner sets the status filter. searchData queries PlanUserInfoDao on a
 * worker thread and refreshes the list on the UI thread. Row checkboxes and the select-all and
 * clear-all buttons record choices in a map keyed by record id. uploadData reads that map to build
 * one JSON payload, marks each sent record as finished, then searches again.
 */
package com.pelsara.repair.activity.tab

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.pelsara.repair.R
import com.pelsara.repair.activity.PlanUserInfoActivity
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.PlanDao
import com.pelsara.repair.db.dao.PlanUserInfoDao
import com.pelsara.repair.db.entiey.Plan
import com.pelsara.repair.db.entiey.PlanUserInfo
import com.pelsara.repair.service.PlanService

class SjclFragment : BaseFragment() {

    /**
     * Every plan from PlanDao, used only to build the charge-book spinner entries.
     */
    private var results: ArrayList<Plan> = ArrayList()
    /**
     * Rows from the last search. They back the adapter and are replaced as a whole on each search.
     */
    private var searchResult: ArrayList<PlanUserInfo> = ArrayList()
    /**
     * Checked state keyed by record id as a string. A missing key is read as unchecked, and each
     * search starts with a new empty map.
     */
    private var selSearchResult: HashMap<String, Boolean> = HashMap()

    private var sfcSpinner: Spinner? = null
    private var statusSpinner: Spinner? = null
    private lateinit var memberName: EditText
    private lateinit var memberCode: EditText
    private lateinit var gasCode: EditText

    private lateinit var search: Button
    private lateinit var recyclerView: RecyclerView
    private lateinit var selAll: Button
    private lateinit var noSelAll: Button
    private lateinit var upload: Button
    private lateinit var dNull: TextView

    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>

    /**
     * Charge-book name from the spinner, passed to the search. It stays null until an item is
     * selected.
     */
    private var paramBookName: String? = null
    private var bookNames = arrayOf<String>()
    private var paramStatus: Int = 0
    /**
     * Position in the flattened bookNames list, not an index into results.
     */
    private var paramSelPlan: Int? = null
    /**
     * Order matters here. Views are bound first, and spinners are filled before the first search
     * so their filters are set. initRecyclerView must run before searchData, because the search
     * callback calls notifyDataSetChanged on the lateinit adapter.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_main_tab_sjcl, container, false)
        settingTopBarHeighe(rootView)
        findView(rootView)

        getData()
        initSpinnerStatus()
        initRecyclerView()
        searchData()
        return rootView
    }


    fun findView(rootView: View) {
        sfcSpinner = rootView.findViewById(R.id.sfcSpinner)
        statusSpinner = rootView.findViewById(R.id.statusSpinner)
        recyclerView = rootView.findViewById(R.id.recyclerView)

        search = rootView.findViewById(R.id.search)
        selAll = rootView.findViewById(R.id.selAll)
        noSelAll = rootView.findViewById(R.id.noSelAll)
        upload = rootView.findViewById(R.id.upload)

        dNull = rootView.findViewById(R.id.dataNull)

        memberName = rootView.findViewById(R.id.memberName)
        memberCode = rootView.findViewById(R.id.memberCode)
        gasCode = rootView.findViewById(R.id.gasCode)

        search.setOnClickListener {
            searchData()
        }
        selAll.setOnClickListener {
            selAllData()
        }
        noSelAll.setOnClickListener {
            noSelAllData()
        }
        upload.setOnClickListener {
            uploadData()
        }
    }

    /**
     * Resets bookNames before rebuilding it, so repeated calls do not add duplicate entries.
     */
    fun initSpinnerSfc() {
        bookNames = arrayOf()

        if (results.size > 0) {
            // Each plan's booksName is split on commas and appended. For example, "A,B" and "C"
            // give spinner entries A, B, C, where position 2 is C.
            for (result in results) {
                bookNames += result.booksName!!.split(",")
            }
        }

        val adapter = ArrayAdapter(requireContext(), R.layout.list_item_string, bookNames)

        sfcSpinner?.adapter = adapter

        sfcSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                paramSelPlan = position
                paramBookName = bookNames[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
        // With no plans the spinner is empty, and paramSelPlan keeps its old value.
        if (results.size > 0) {
            sfcSpinner?.setSelection(0, false)
            paramSelPlan = 0
        }
    }

    fun initSpinnerStatus() {
        // Position 0 is "not uploaded" and 1 is "uploaded". The position itself is passed as the
        // status filter, and these values match the row status checks in onBindViewHolder.
        val taskNames = arrayListOf("未上传", "已上传")

        val adapter = ArrayAdapter(requireContext(), R.layout.list_item_string, taskNames)

        statusSpinner?.adapter = adapter

        statusSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                paramStatus = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Sets the default without animation and assigns paramStatus directly, so the first search
        // filters on status 0.
        statusSpinner?.setSelection(0, false)
        paramStatus = 0
    }

    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        val recycledViewPool = recyclerView.recycledViewPool
        // View type 0 is the adapter's only type. Capping its pool at 0 keeps no detached holders,
        // so rows that scroll back in get freshly created holders.
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                requireContext(), LinearLayoutManager.VERTICAL
            )
        )
        adapter = @SuppressLint("SetTextI18n") object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(
                parent: ViewGroup, viewType: Int
            ): ViewHolder {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_sjcl, parent, false)
                return ViewHolder(itemView)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                // The list is read on the UI thread, while searchData swaps in a new list on a
                // worker thread.
                val result = searchResult[position]

                holder.name.text = result.memberName
                holder.address.text = result.address
                holder.phone.text = result.memberPhone

                // A null entry means the row was never toggled, and it shows as unchecked.
                val checked = selSearchResult[result.id.toString()]
                if (checked == null || checked == false) {
                    holder.checkbox.isChecked = false
                } else {
                    holder.checkbox.isChecked = true
                }

                // Any status other than 0 or 1 leaves the status text as it was.
                if (result.status == 0) {
                    holder.status.text = "未上传"
                } else if (result.status == 1) {
                    holder.status.text = "已上传"
                }

                // The listener is attached after isChecked is restored, so restoring the state
                // does not fire this row's listener. Each toggle then writes under this row's id.
                holder.checkbox.setOnCheckedChangeListener { _, p1 ->
                    selSearchResult[result.id.toString()] = p1
                }

                // Opens the detail screen with the record id as the "id" extra.
                holder.item.setOnClickListener {
                    val intent = Intent(context, PlanUserInfoActivity::class.java)
                    intent.putExtra("id", result.id)
                    startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                return searchResult.size
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * Runs on the calling (UI) thread. The spinner is rebuilt right after the plans are replaced.
     */
    fun getData() {
        results = PlanDao.getInsterce(requireContext()).queryAll()
        initSpinnerSfc()
    }


    @SuppressLint("NotifyDataSetChanged")
    fun searchData() {
        dialog?.showLoading()
        val ctx = requireContext()

        Thread {
            // The filters are the user's name, the three text fields, the chosen charge book and
            // status, and a final 0. The two null arguments are passed without a value.
            searchResult = PlanUserInfoDao.getInsterce(ctx).query(
                user!!.username,
                null,
                memberName.text.toString(),
                paramBookName,
                memberCode.text.toString(),
                gasCode.text.toString(),
                null,
                paramStatus,
                0
            )
            // Clears selections so ids from an earlier result set are not uploaded with the new
            // one.
            selSearchResult = HashMap()

            activity?.runOnUiThread {
                dialog?.hideLoading()
                adapter.notifyDataSetChanged()

                // Shows the empty-data view only when the query returned no rows.
                if (searchResult.size > 0) {
                    dNull.visibility = View.GONE
                } else {
                    dNull.visibility = View.VISIBLE
                }

            }
        }.start()


    }

    @SuppressLint("NotifyDataSetChanged")
    fun selAllData() {
        if (searchResult.size > 0) {
            for (result in searchResult) {
                selSearchResult[result.id.toString()] = true
            }
            adapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun noSelAllData() {
        if (searchResult.size > 0) {
            for (result in searchResult) {
                selSearchResult[result.id.toString()] = false
            }
            adapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun uploadData() {
        if (selSearchResult.size <= 0) {
            Toast.makeText(requireContext(), "请选择要上传的", Toast.LENGTH_LONG).show()
            return
        }
        val params = ArrayList<HashMap<String, Any>>()
        // Walks searchResult in list order and keeps only rows whose map entry is true.
        for (result in searchResult) {
            val checked = selSearchResult[result.id.toString()]
            if (checked == null || !checked) {
                continue
            }
            val param = HashMap<String, Any>()
            // Every field read with !! throws if that field is null, which ends the method before
            // any upload starts.
            param["用户编号"] = result.userCode!!

            param["上次表数"] = result.lastChargePointer!!

            param["本次表数"] = result.currentGasPointer!!

            param["抄表日期"] = result.processDate!!

            // Money fields follow one rule: a value of zero or below is sent as integer 0,
            // otherwise as its Double value. For example, "-3.5" becomes 0 and "12.4" becomes
            // 12.4.
            if (result.arrears!!.toDouble() <= 0.0) {
                param["前期欠费"] = 0
            } else {
                param["前期欠费"] = result.arrears!!.toDouble()
            }

            // Reading volume is the current pointer, converted with toInt(), minus the last
            // pointer. For example, 1250 − 1200 gives 50. A fractional or non-numeric current
            // value throws.
            param["抄表气量"] = result.currentGasPointer!!.toInt() - result.lastChargePointer!!

            if (result.fee1!!.toDouble() <= 0.0) {
                param["一档单价"] = 0
            } else {
                param["一档单价"] = result.fee1!!.toDouble()
            }

            if (result.level1GasFee!!.toDouble() <= 0.0) {
                param["一档气费"] = 0
            } else {
                param["一档气费"] = result.level1GasFee!!.toDouble()
            }

            // Tier 2 and 3 prices and fees are added only when isLadder is 1. Otherwise the map
            // holds only tier 1.
            if (result.isLadder == 1) {

                if (result.fee2!!.toDouble() <= 0.0) {
                    param["二档单价"] = 0
                } else {
                    param["二档单价"] = result.fee2!!.toDouble()
                }

                if (result.level2GasFee!!.toDouble() <= 0.0) {
                    param["二档气费"] = 0
                } else {
                    param["二档气费"] = result.level2GasFee!!.toDouble()
                }

                if (result.fee3!!.toDouble() <= 0.0) {
                    param["三档单价"] = 0
                } else {
                    param["三档单价"] = result.fee3!!.toDouble()
                }

                if (result.level3GasFee!!.toDouble() <= 0.0) {
                    param["三档气费"] = 0
                } else {
                    param["三档气费"] = result.level3GasFee!!.toDouble()
                }

            }

            if (result.fee!!.toDouble() <= 0.0) {
                param["应缴金额"] = 0
            } else {
                param["应缴金额"] = result.fee!!.toDouble()
            }
            if (result.balance!!.toDouble() <= 0.0) {
                param["抄表前结余"] = 0
            } else {
                param["抄表前结余"] = result.balance!!.toDouble()
            }

            param["抄表员"] = result.username!!
            // The reading month comes from the device clock at upload time, not from the record.
            param["抄表年月"] = DateUtil.getDateTime("yyyyMM")

            param["抄表前总购"] = result.gasPurchaseCount!!

            // The charge-book id is also logged at verbose level.
            param["收费册"] = result.chargeBooksId!!
            LogUtils.v("......收费册:${result.chargeBooksId!!}")
            params.add(param)
        }

        dialog?.showLoading()

        val ctx = requireContext()
        // The upload call and the status updates run on one worker thread, in that order.
        Thread {
            // All selected rows go in one request, as a Gson-serialized JSON array of the maps
            // built above.
            PlanService.upLoadChaoBiaoInfo(ctx, GsonBuilder().create().toJson(params))
            // Repeats the selection filter, so exactly the rows that were put in the payload get
            // marked finished.
            for (result in searchResult) {
                val checked = selSearchResult[result.id.toString()]
                if (checked == null || !checked) {
                    continue
                }
                PlanUserInfoDao.getInsterce(ctx).editStatusFinish(result.id!!)
            }

            // searchData runs again, which clears selections and reloads with the current status
            // filter. The toast is shown once the thread reaches this point.
            activity?.runOnUiThread {
                dialog?.hideLoading()
                searchData()
                Toast.makeText(requireContext(), "上传成功", Toast.LENGTH_LONG).show()
            }
        }.start()
    }

    /**
     * Looks up each row's child views once when the holder is created.
     */
    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
        var name: TextView = itemView.findViewById(R.id.name)
        var address: TextView = itemView.findViewById(R.id.address)
        var phone: TextView = itemView.findViewById(R.id.phone)
        var status: TextView = itemView.findViewById(R.id.status)
        var item: LinearLayout = itemView.findViewById(R.id.item)
    }
}
