/*
 * Shows a vertical, divider-separated list of contact rows. The number of rows comes from the
 * result list. onCreate wires the back button, builds the adapter in initRecyclerView and only
 * then fills result in getData, which refreshes the adapter. Each row is inflated from
 * item_repair_contacts.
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
import kotlinx.android.synthetic.main.activity_repair_contacts.*

/**
 * 通讯录
 */
class RepairContactsActivity : BaseActivity() {
    // Assigned in initRecyclerView. getData calls notifyDataSetChanged on it, so calling getData
    // first would throw because this lateinit property would still be unset.
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>

    private val result = ArrayList<Any>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_contacts)

        toolbarBack.setOnClickListener { finish() }
        initRecyclerView()
        getData()
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        recyclerView.recycledViewPool.apply {
            // Keeps zero recycled views for view type 0, the only type this adapter returns, so
            // rows that scroll off are dropped and new ones are inflated instead of reused.
            setMaxRecycledViews(0, 0)
            recyclerView.setRecycledViewPool(this)
        }
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(this@RepairContactsActivity).inflate(R.layout.item_repair_contacts, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val data = result[position]
                holder.item.setOnClickListener {

                }
            }

            override fun getItemCount(): Int {
                return result.size
            }
        }
        recyclerView.adapter = adapter
    }

    fun getData() {
        // Each {} is an empty Kotlin lambda. Only the number of entries matters here, so these six
        // calls make getItemCount return 6.
        result.add {}
        result.add {}
        result.add {}
        result.add {}
        result.add {}
        result.add {}
        adapter.notifyDataSetChanged()
    }

    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView = view.findViewById(R.id.name)
        var item: View = view.findViewById(R.id.item)
    }
}
