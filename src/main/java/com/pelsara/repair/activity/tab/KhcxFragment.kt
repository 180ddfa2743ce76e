/*
 * Customer lookup screen: it shows a book-name spinner, a meter-reading status spinner and three
 * text filters, and lists matching PlanUserInfo records below them. On creation getData loads
 * every Plan on a worker thread and then builds the book spinner on the UI thread. Pressing search
 * runs searchData, which queries on a worker thread with the current filters. It then refreshes
 * the list and toggles the no-data view on the UI thread. The fields results, searchResult,
 * paramBookName and paramStatus are shared state: the spinner listeners and worker threads write
 * them, and the adapter and UI callbacks read them.
 */
package com.pelsara.repair.activity.tab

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
import com.pelsara.repair.activity.PlanUserInfoActivity
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.PlanDao
import com.pelsara.repair.db.dao.PlanUserInfoDao
import com.pelsara.repair.db.entiey.Plan
import com.pelsara.repair.db.entiey.PlanUserInfo

/**
 * 客户查询
 */
class KhcxFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    private var sfcSpinner: Spinner? = null
    private var statusSpinner: Spinner? = null
    private lateinit var search:Button
    private lateinit var dNull:TextView
    private lateinit var memberName:EditText
    private lateinit var memberCode:EditText
    private lateinit var gasCode:EditText

    /**
     * Holds the book name chosen in the book spinner; null or "全部" both mean no book filter in
     * searchData.
     */
    private var paramBookName:String?=null
    private var paramSelPlan:Int?=null
    /**
     * Holds the status spinner position (0, 1 or 2), which is passed to the query unchanged; 2
     * matches the spinner's default third entry.
     */
    private var paramStatus:Int=2

    /**
     * Rebuilt by initSpinnerSfc from the loaded plans; the spinner positions index into this
     * array.
     */
    private var bookNames:Array<String> = mutableListOf<String>().toTypedArray()
    private var results:ArrayList<Plan> = arrayListOf()
    /**
     * searchData replaces this list as a whole and the adapter reads it when it binds rows.
     */
    private var searchResult:ArrayList<PlanUserInfo> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_main_tab_khcx, container, false)
        // findView must run before the init calls because they use the lateinit views. getData
        // comes last because its callback fills sfcSpinner.
        settingTopBarHeighe(rootView)
        findView(rootView)
        initSpinnerStatus()
        initRecyclerView()
        getData()
        return rootView
    }

    fun findView(rootView: View){
        sfcSpinner= rootView.findViewById(R.id.sfcSpinner)
        statusSpinner= rootView.findViewById(R.id.statusSpinner)
        recyclerView= rootView.findViewById(R.id.recyclerView)
        search= rootView.findViewById(R.id.search)
        dNull= rootView.findViewById(R.id.dataNull)
        memberName= rootView.findViewById(R.id.memberName)
        memberCode= rootView.findViewById(R.id.memberCode)
        gasCode= rootView.findViewById(R.id.gasCode)

        search.setOnClickListener {
            searchData()
        }
    }

    /**
     * Builds the book spinner entries. For example, plans whose booksName are "A,B" and "C" give
     * [A, B, C, 全部]. When no plans are loaded the array stays empty and no catch-all entry is
     * added.
     */
    fun initSpinnerSfc(){
        bookNames = mutableListOf<String>().toTypedArray()
        results?.let {
            if (it.size>0){
                for (i in it){
                    bookNames += i.booksName!!.split(",")
                }
                bookNames += "全部"
            }
        }
        val adapter = ArrayAdapter(
            context!!,
            R.layout.list_item_string,
            bookNames
        )
        if (sfcSpinner != null) {
            sfcSpinner?.adapter = adapter
        }
        sfcSpinner?.let {
            it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    // Positions come from this same array, so the else branch only clears the
                    // filter for a position outside it.
                    if (pos<bookNames.size){
                        paramSelPlan = pos
                        paramBookName = bookNames[pos]
                    }else{
                        paramSelPlan = null
                        paramBookName = null
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
        // Preselects the last entry, which is "全部" whenever plans exist. Until the listener stores
        // a name, paramBookName may still be null, and searchData treats that the same as "全部".
        sfcSpinner?.setSelection(bookNames.size-1,false)
        paramSelPlan = bookNames.size-1
    }

    /**
     * The order of the options defines the status codes: position 0 is the first label, 1 the
     * second and 2 the third.
     */
    fun initSpinnerStatus(){
        val adapter = ArrayAdapter(
            context!!,
            R.layout.list_item_string,
            arrayListOf<String>("未抄表","已抄表","全部")
        )
        if (statusSpinner != null) {
            statusSpinner?.adapter = adapter
        }
        statusSpinner?.let {
            it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    paramStatus = pos
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            }
        }
        statusSpinner?.setSelection(2,false)
        paramStatus = 2
    }

    fun initRecyclerView(){
        val layoutManager = LinearLayoutManager(context)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        val pool = recyclerView.recycledViewPool
        // Keeps zero recycled views for view type 0, so rows that scroll off are dropped and new
        // rows are inflated instead of reused.
        pool.setMaxRecycledViews(0,0)
        recyclerView.setRecycledViewPool(pool)
        // 添加分割线
        recyclerView.addItemDecoration(DividerItemDecoration(
            context!!, DividerItemDecoration.VERTICAL
        ))

        adapter =object : RecyclerView.Adapter<ViewHolder>(){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.item_khcx,parent,false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val info = searchResult[position]
                // The serial number is one-based: position 0 shows "1".
                holder.serial.text = (position+1).toString()
                holder.name.text = info.memberName
                holder.address.text = info.address
                holder.phone.text = info.memberPhone
                // Only the values 0 and 1 set a label; any other isCopied value leaves the status
                // text as the layout or an earlier binding left it.
                if (info.isCopied==0){
                    holder.status.text = "未抄表"
                }else if(info.isCopied==1){
                    holder.status.text = "已抄表"
                }
                // Opens PlanUserInfoActivity for the tapped record and passes its id under the key
                // "id".
                holder.item.setOnClickListener {
                    val intent = Intent(context,PlanUserInfoActivity::class.java)
                    intent.putExtra("id",info.id)
                    startActivity(intent)
                }
            }

            override fun getItemCount(): Int {
                return if (searchResult==null) 0 else searchResult.size
            }

        }
        recyclerView.adapter = adapter
    }

    fun getData(){
        dialog?.showLoading()
        // The database read runs off the main thread, and the spinner is built only after the read
        // has finished.
        Thread {
            results = PlanDao.getInsterce(context!!).queryAll()
            // The view work is posted back to the UI thread. If the fragment is detached, activity
            // is null and the spinner is never built.
            activity?.runOnUiThread {
                dialog?.hideLoading()
                initSpinnerSfc()
            }
        }.start()
    }

    fun searchData(){
        dialog?.showLoading()
        Thread {
            LogUtils.v(".....paramBookName:$paramBookName")
            // An empty string stands for no book filter, both when no book has been selected and
            // when "全部" is selected.
            val searchBookName = if (paramBookName==null || paramBookName=="全部"){
                ""
            }else{
                paramBookName!!
            }

            // The username comes from the base fragment's user. The text filters are read from the
            // EditTexts on this worker thread at the moment of the search.
            searchResult = PlanUserInfoDao.getInsterce(context!!).query(user!!.username,
                null,
                memberName.text.toString(),
                searchBookName,
                memberCode.text.toString(),
                gasCode.text.toString(),
                paramStatus,null,0)
            activity?.runOnUiThread {
                dialog?.hideLoading()
                // Tells the adapter to redraw all rows from the newly assigned searchResult; it is
                // called on the UI thread after the worker has replaced the list.
                adapter.notifyDataSetChanged()
                LogUtils.v("......."+searchResult.size)
                // The no-data view is shown only when the query returned no rows.
                if (searchResult!=null && searchResult.size>0){
                    dNull.visibility = View.GONE
                }else{
                    dNull.visibility = View.VISIBLE
                }
            }
        }.start()
    }

    /**
     * Caches the row views from item_khcx once per inflation, so onBindViewHolder can fill them
     * without looking them up again.
     */
    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var serial: TextView = view.findViewById(R.id.serial)
        var name: TextView = view.findViewById(R.id.name)
        var address: TextView = view.findViewById(R.id.address)
        var phone: TextView = view.findViewById(R.id.phone)
        var status: TextView = view.findViewById(R.id.status)
        var item: LinearLayout = view.findViewById(R.id.item)
    }
}
