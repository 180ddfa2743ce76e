/*
 * Shows a vertical list with dividers, one row per entry in result, each row inflated from
 * item_repair_qi_records and labelled with its one-based position. onCreate builds the adapter in
 * initRecyclerView before getData fills result. That order matters because getData notifies the
 * lateinit adapter. The adapter reads result directly, so changes to it show only after a notify
 * call.
 */
package com.pelsara.repair.activity.repair

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.core.BaseActivity
import kotlinx.android.synthetic.main.activity_repair_qi_records.*

class RepairQiRecordsActivity : BaseActivity() {

    // The adapter reads this list by position, and its size is the row count.
    private var result = arrayListOf<Any>()
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_qi_records)
        toolbarBack.setOnClickListener { finish() }

        initRecyclerView()

        getData()
    }

    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        // Disable view recycling for the default view type
        val viewPool: RecyclerView.RecycledViewPool = recyclerView!!.recycledViewPool
        // The adapter does not override getItemViewType, so every row is type 0. With a limit of
        // zero, each row gets a freshly inflated holder.
        viewPool.setMaxRecycledViews(0, 0)
        recyclerView!!.setRecycledViewPool(viewPool)
        recyclerView!!.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view: View = LayoutInflater.from(this@RepairQiRecordsActivity).inflate(R.layout.item_repair_qi_records, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val record: Any = result[position]
                // Position 0 shows "1", position 5 shows "6".
                holder.serial.text = (position + 1).toString()
                holder.item.setOnClickListener{

                }
            }

            override fun getItemCount(): Int {
                if (result == null) return 0
                return result.size
            }
        }
        recyclerView.adapter = adapter
    }

    fun getData(){
        // Each entry is an empty lambda, so these six calls give six rows.
        result.add {}
        result.add {}
        result.add {}
        result.add {}
        result.add {}
        result.add {}
        // If this ran before initRecyclerView, reading the lateinit adapter would throw.
        adapter.notifyDataSetChanged()
    }

    private class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        var serial: TextView = view.findViewById(R.id.serial)
        var name: TextView = view.findViewById(R.id.name)
        var item: View = view.findViewById(R.id.item)
    }
}
