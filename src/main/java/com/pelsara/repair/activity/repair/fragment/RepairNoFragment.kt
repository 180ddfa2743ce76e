/*
 * Shows a vertical list of repair entries, each row numbered from 1 with two buttons that open the
 * finish and change screens. onCreateView inflates the layout, builds the RecyclerView and its
 * adapter, then fills the shared result list that the adapter reads by position. While filling, it
 * loads the logged-in user from ScUserDao and hides the empty-state view.
 */
package com.pelsara.repair.activity.repair.fragment

import android.content.Intent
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
import com.pelsara.repair.R
import com.pelsara.repair.activity.repair.RepairChangeActivity
import com.pelsara.repair.activity.repair.RepairFinishActivity
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScUser

class RepairNoFragment : BaseFragment() {
    private lateinit var scUser: ScUser
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<ViewHolder>
    private lateinit var nullView: LinearLayout
    /**
     * Backing list for the adapter: its size is the row count, and each row's position indexes
     * into it.
     */
    val result = ArrayList<Any>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_repair_no,container,false)
        recyclerView = view.findViewById(R.id.recyclerView)
        nullView = view.findViewById(R.id.nullView)
        // The adapter is attached before getData adds entries and no notify call follows, so the
        // rows rely on the list being filled before the first layout pass.
        initRecyclerView()
        getData()
        return view
    }

    fun getData() {
        // Both the host activity and the queried login user are force-unwrapped, so a detached
        // fragment or a missing logged-in user throws here.
        scUser = ScUserDao.getInsterce(activity!!).queryLoginOne()!!
        nullView.visibility = View.GONE
        // Placeholder entries so the list shows rows
        result.add { }
        result.add { }
        result.add { }
        result.add { }
        result.add { }
        result.add { }
    }

    fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(activity!!)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        val recycledViewPool = recyclerView.recycledViewPool
        // The adapter has only view type 0, since getItemViewType is not overridden, and a limit
        // of 0 keeps no detached rows for reuse, so rows scrolled back in are inflated anew.
        recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.setRecycledViewPool(recycledViewPool)
        val decoration = DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(decoration)
        // The captured host activity is the context for inflating rows and building both intents.
        val that = activity!!
        adapter = object : RecyclerView.Adapter<ViewHolder>(){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(LayoutInflater.from(that).inflate(R.layout.item_repair_no,parent,false))
            }
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = result[position]
                // The serial is 1-based, so position 0 shows "1" and position 5 shows "6".
                holder.serial.text = "${position+1}"
                // Listeners are set on every bind, replacing any set for an earlier row.
                holder.finish.setOnClickListener {
                    // 完成
                    startActivity(Intent(that,RepairFinishActivity::class.java))
                }
                holder.change.setOnClickListener {
                    // 转移
                    startActivity(Intent(that,RepairChangeActivity::class.java))
                }
            }
            override fun getItemCount(): Int {
                if (result==null) return 0
                return result.size
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets text and
     * listeners.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        var serial: TextView = view.findViewById(R.id.serial)
        var item: LinearLayout = view.findViewById(R.id.item)
        var change: Button = view.findViewById(R.id.change)
        var finish: Button = view.findViewById(R.id.finish)
    }
}
