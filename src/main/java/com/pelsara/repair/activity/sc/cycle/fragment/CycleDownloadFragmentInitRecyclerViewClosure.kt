/*
 * Shows each plan in the fragment's result list as an item_sc_cycle row, reading the fragment's
 * result and downloadNum when each row is bound. Tapping a row opens ScCycleTaskActivity with the
 * plan's id, and the download control passes the plan's id and village name to the fragment's
 * _download.
 */
package com.pelsara.repair.activity.sc.cycle.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.cycle.ScCycleTaskActivity
import com.pelsara.repair.core.util.LogUtils

class CycleDownloadFragmentInitRecyclerViewClosure(private val activity: FragmentActivity, private val fragment: CycleDownloadFragment): RecyclerView.Adapter<CycleDownloadFragment.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CycleDownloadFragment.ViewHolder {
        return CycleDownloadFragment.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_sc_cycle,parent,false))
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are bound before the fragment sets result.
        return if(fragment.result==null)0 else fragment.result.size
    }

    override fun onBindViewHolder(holder: CycleDownloadFragment.ViewHolder, position: Int) {

        val plan=fragment.result[position]
        // Serial numbers start at 1, so position 0 shows "1".
        holder.serial.text = (position+1).toString()
        holder.time.text = plan.planDate.toString()
        holder.village.text=plan.villageName.toString()
        holder.name.text=plan.planName.toString()


        // The downloaded count is looked up by planId in the fragment's downloadNum.
        holder.downloadNum.text=fragment.downloadNum.get(plan.planId).toString()
        holder.planNum.text=plan.huShu.toString()


        holder.item.setOnClickListener {
            val intent = Intent(activity, ScCycleTaskActivity::class.java)
            intent.putExtra("id", plan.planId)
            fragment.startActivity(intent)
        }

        holder.downloading.setOnClickListener {
            LogUtils.v("......"+plan.villageName!!)
            // The plan's id and village name must be non-null here, or the tap throws.
            val id = plan.planId!!
            fragment._download(id,plan.villageName!!)
        }
    }



}
