/*
 * Shows meter-reading plans in one RecyclerView under two tabs. The selected tab picks the item
 * layout and the logic object that binds rows and gives the item count: PlanDownload for tab 0 and
 * PlanNoDownload for tab 1. onCreateView builds the adapter before calling initLogic, because
 * initLogic copies the current adapter and recyclerView references into both logic objects. Data
 * is reloaded through getData when a tab is picked, on swipe-to-refresh and on each
 * MeterReadingBus event. selTab is the shared state that the adapter reads at every create, bind
 * and count call.
 */
package com.pelsara.repair.activity.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelsara.repair.R
import com.pelsara.repair.activity.tab.logic.PlanDownload
import com.pelsara.repair.activity.tab.logic.PlanNoDownload
import com.pelsara.repair.bus.MeterReadingBus
import com.pelsara.repair.core.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CbjhFragment : BaseFragment() {

    private lateinit var planNoDownload: PlanNoDownload
    private lateinit var planDownload: PlanDownload
    private var recyclerView: RecyclerView? = null
    private var adapter: RecyclerView.Adapter<ViewHolder>? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Holds 0 for tab1 and PlanDownload, or 1 for tab2 and PlanNoDownload. With any other value
     * getItemCount returns 0 and getData does nothing.
     */
    private var selTab = 0
    private lateinit var tab1: LinearLayout
    private lateinit var tab2: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_main_tab_cbjh, container, false)
        // Pairs with the unregister in onDestroy, so events keep reaching this fragment until it
        // is destroyed.
        EventBus.getDefault().register(this)
        settingTopBarHeighe(rootView)
        findView(rootView)
        tab1.setOnClickListener { settingSelTab(0) }
        tab2.setOnClickListener { settingSelTab(1) }
        initRecyclerView()
        // Must run after initRecyclerView. Otherwise both logic objects would be handed a null
        // adapter and recyclerView, since apply copies the fields as they are at this moment.
        initLogic()
        settingSelTab(0)
        getData()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, whichever thread posted it, so getData
     * can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMeterReadingBus(event: MeterReadingBus) {
        getData()
    }

    fun initLogic() {
        planNoDownload = PlanNoDownload().apply {
            adapter = this@CbjhFragment.adapter
            recyclerView = this@CbjhFragment.recyclerView
            fragment = this@CbjhFragment
        }
        planDownload = PlanDownload().apply {
            adapter = this@CbjhFragment.adapter
            recyclerView = this@CbjhFragment.recyclerView
            fragment = this@CbjhFragment
        }
    }

    fun findView(rootView: View) {
        tab1 = rootView.findViewById(R.id.tab1)
        tab2 = rootView.findViewById(R.id.tab2)
        recyclerView = rootView.findViewById(R.id.list)
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout)
        setDataNull(rootView.findViewById(R.id.dataNull))
    }

    fun initRecyclerView() {
        swipeRefreshLayout?.setOnRefreshListener {
            // Clears the spinner at once, before the reload starts, instead of waiting for getData
            // to finish.
            swipeRefreshLayout?.isRefreshing = false
            getData()
        }
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL))
        // The two tabs inflate different item layouts, so views of type 0 are never recycled
        val viewCach = recyclerView!!.recycledViewPool
        // getItemViewType is not overridden, so every holder has view type 0. A pool limit of 0
        // means no holder is kept for reuse. After a tab switch, onCreateViewHolder therefore
        // inflates fresh views that match the new selTab.
        viewCach.setMaxRecycledViews(0, 0)
        recyclerView!!.setRecycledViewPool(viewCach)
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                var layoutId: Int? = null
                when (selTab) {
                    0 -> {
                        layoutId = R.layout.item_jhxz_ok
                    }
                    1 -> {
                        layoutId = R.layout.item_jhxz_no
                    }
                }
                // Passes selTab so the holder knows whether the tab 0 layout's house fields exist
                // to look up.
                val viewHolder = ViewHolder(selTab, LayoutInflater.from(context).inflate(layoutId!!, parent, false))
                return viewHolder
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                when (selTab) {
                    0 -> {
                        // Binding is delegated, so the logic object of the current tab fills the
                        // holder from its own results at this position.
                        planDownload.bindViewHolder(holder, position)
                    }
                    1 -> {
                        planNoDownload.bindViewHolder(holder, position)
                    }
                }
            }

            override fun getItemCount(): Int {
                when (selTab) {
                    0 -> {
                        // A null results list counts as empty, so the list shows no rows until
                        // data arrives.
                        return planDownload.results?.size ?: 0
                    }
                    1 -> {
                        return planNoDownload.results?.size ?: 0
                    }
                }
                return 0
            }
        }
        recyclerView?.adapter = adapter
    }

    /**
     * Clears both tabs before setting one, so exactly one tab shows as selected for index 0 or 1.
     * It then loads data for the new tab.
     */
    fun settingSelTab(index: Int) {
        selTab = index
        tab1.isSelected = false
        tab2.isSelected = false
        when (index) {
            0 -> {
                tab1.isSelected = true
            }
            1 -> {
                tab2.isSelected = true
            }
        }
        getData()
    }

    fun getData() {
        when(selTab){
            0->{
                planDownload.getData()
            }
            1->{
                planNoDownload.getData()
            }
        }
    }

    /**
     * The first seven views are looked up for both layouts. Each of them must exist in both
     * item_jhxz_ok and item_jhxz_no, or the non-null assignment fails.
     */
    class ViewHolder(selTab: Int, view: View) : RecyclerView.ViewHolder(view) {
        var item: LinearLayout = view.findViewById<LinearLayout>(R.id.item)
        var serial: TextView = view.findViewById<TextView>(R.id.serial)
        var startDate: TextView = view.findViewById<TextView>(R.id.startDate)
        var planName: TextView = view.findViewById<TextView>(R.id.planName)
        var booksName: TextView = view.findViewById<TextView>(R.id.booksName)
        var totalRecords: TextView = view.findViewById<TextView>(R.id.totalRecords)
        var downloading: Button = view.findViewById<Button>(R.id.downloading)
        /**
         * These three fields are set only for tab 0 holders. Reading them from a tab 1 holder
         * throws UninitializedPropertyAccessException.
         */
        lateinit var houseCount: TextView
        lateinit var houseProcessed: TextView
        lateinit var houseNotProcess: TextView

        init {
            when (selTab) {
                0 -> {
                    houseCount = view.findViewById<TextView>(R.id.houseCount)
                    houseProcessed = view.findViewById<TextView>(R.id.houseProcessed)
                    houseNotProcess = view.findViewById<TextView>(R.id.houseNotProcess)
                }
            }
        }
    }
}
