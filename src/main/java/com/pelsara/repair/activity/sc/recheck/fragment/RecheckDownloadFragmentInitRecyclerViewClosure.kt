/*
 * Adapter that shows the fragment's plan list, with one row per plan, and sends row taps back to
 * the fragment to open a plan's tasks or start its download.
 */
package com.pelsara.repair.activity.sc.recheck.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.recheck.ScRecheckTaskActivity
import com.pelsara.repair.db.entiey.ScPlan

class RecheckDownloadFragmentInitRecyclerViewClosure(private val activity: FragmentActivity,
                             private val fragment: RecheckDownloadFragment) : RecyclerView.Adapter<RecheckDownloadFragment.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):  RecheckDownloadFragment.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_sc_temp, parent,
                false)
        return RecheckDownloadFragment.ViewHolder(view)
    }

    override fun onBindViewHolder(holder:  RecheckDownloadFragment.ViewHolder, position: Int) {
        // Rows are read from the fragment's live result list on every bind, so the adapter keeps
        // no copy of its own.
        val plan: ScPlan = fragment.result[position]
        // The serial number is one-based: position 0 shows "1".
        holder.serial.text = (position + 1).toString()
        holder.time.text = plan.planDate.toString()
        holder.name.text = plan.planName.toString()
        // The download count is looked up by the plan's id, not by its position in the list.
        holder.downloadNum.text = fragment.downloadNum[plan.planId].toString()
        holder.planNum.text = plan.huShu.toString()
        holder.item.setOnClickListener { _: View ->
            val intent = Intent(activity, ScRecheckTaskActivity::class.java)
            // The receiving activity reads the plan id under the key "id".
            intent.putExtra("id", plan.planId)
            fragment.startActivity(intent)
        }
        holder.downloading.setOnClickListener { _: View ->
            fragment._download(plan.planId!!)
        }
    }

    override fun getItemCount(): Int {
        // A null result list counts as empty, so the list shows no rows.
        return if (fragment.result == null) 0 else  fragment.result.size
    }

}
