/*
 * Shows a vertical list of numbered rows, separated by dividers, in which tapping any row opens
 * ScCycleTaskActivity. onCreateView finds the views, attaches the adapter and then fills the
 * shared result list. The adapter reads that list for both its row count and its rows. Each row's
 * content comes only from its position.
 */
package com.pelsara.repair.activity.repair.fragment

import android.content.Intent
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
import com.pelsara.repair.activity.sc.cycle.ScCycleTaskActivity
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScUser

class RepairYesFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var nullView: LinearLayout

    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    private lateinit var scUser: ScUser
    /**
     * The adapter's only data source: getItemCount returns its size and onBindViewHolder indexes
     * it by position.
     */
    val result = ArrayList<Any>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_repair_yes, container, false)
        recyclerView = root.findViewById(R.id.recyclerView)
        nullView = root.findViewById(R.id.nullView)

        // getData runs after the adapter is attached but still inside onCreateView, before the
        // first layout, so the first count already sees its entries.
        initRecyclerView()
        getData()
        return root
    }

    fun getData() {
        // Throws if no logged-in user is stored, because the query result is forced non-null.
        scUser = ScUserDao.getInsterce(activity!!).queryLoginOne()!!

        // getData only appends, so calling it twice would show twelve rows.
        nullView.visibility = View.GONE
        // Placeholder entries; each row only shows its position
        result.add({})
        result.add({})
        result.add({})
        result.add({})
        result.add({})
        result.add({})
    }

    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(activity!!)

        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        val recycledViewPool = recyclerView.recycledViewPool
        // Capacity 0 for view type 0, the only type this adapter produces, so detached rows are
        // discarded and new ones are inflated rather than reused.
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool)
        recyclerView.addItemDecoration(DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL))

        val activity = activity!!
        adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(activity).inflate(R.layout.item_repair_yes, parent, false)

                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val bean = result[position]
                // One-based numbering: position 0 shows "1" and position 5 shows "6".
                holder.serial.text = (position + 1).toString()
                // Every row starts the same activity with no extras, so which row was tapped is
                // not passed on.
                holder.item.setOnClickListener {
                    startActivity(Intent(activity, ScCycleTaskActivity::class.java))
                }
            }

            override fun getItemCount(): Int {
                return result?.size ?: 0
            }
        }

        recyclerView.adapter = adapter
    }

    /**
     * Looks up the row's number text and clickable container once per inflated row.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView = view.findViewById(R.id.serial)
        var item: LinearLayout = view.findViewById(R.id.item)
    }
}
