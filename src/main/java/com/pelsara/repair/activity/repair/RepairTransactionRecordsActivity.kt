/*
 * Shows a vertical list, with dividers between rows, in which each row displays only its 1-based
 * position. onCreate wires the back button, then initRecyclerView sets up the layout manager and
 * an inline adapter that reads the shared result list, and only then does getData fill that list
 * and notify the adapter. getData must run after initRecyclerView because adapter is lateinit and
 * would throw if read before it is assigned.
 */
package com.pelsara.repair.activity.repair

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.core.BaseActivity

class RepairTransactionRecordsActivity : BaseActivity() {

    /**
     * Backing list for the adapter, read by position in onBindViewHolder and getItemCount. Any
     * change to it must be followed by a notify call so the RecyclerView reads it again.
     */
    private var result = ArrayList<Any>()
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_transaction_records)
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { finish() }
        initRecyclerView()
        getData()
    }

    fun initRecyclerView() {
        val lm = LinearLayoutManager(this)
        lm.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = lm
        // Keep no recycled views of view type 0
        val pool = findViewById<RecyclerView>(R.id.recyclerView).recycledViewPool
        // The adapter does not override getItemViewType, so every row has type 0. Each row that
        // scrolls in is therefore inflated afresh rather than reused.
        pool.setMaxRecycledViews(0, 0)
        findViewById<RecyclerView>(R.id.recyclerView).setRecycledViewPool(pool)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )

        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(this@RepairTransactionRecordsActivity)
                    .inflate(R.layout.item_repair_transaction_records, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = result[position]
                // The serial is the position plus one, so the first row reads 1 and the sixth
                // reads 6.
                holder.serial.text = (position + 1).toString()
                holder.item.setOnClickListener {
                }
            }

            override fun getItemCount(): Int {
                return if (result == null) {
                    0
                } else {
                    result.size
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Adds six entries, so getItemCount returns 6. notifyDataSetChanged then makes the
     * RecyclerView rebind every row, because no finer-grained change is reported.
     */
    fun getData() {
        result.add {}
        result.add {}
        result.add {}
        result.add {}
        result.add {}
        result.add {}
        adapter.notifyDataSetChanged()
    }

    /**
     * Caches the views looked up once per inflated row. onBindViewHolder sets serial and the click
     * listener on item.
     */
    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView = view.findViewById(R.id.serial)
        var name: TextView = view.findViewById(R.id.name)
        var item: View = view.findViewById(R.id.item)
    }

}
