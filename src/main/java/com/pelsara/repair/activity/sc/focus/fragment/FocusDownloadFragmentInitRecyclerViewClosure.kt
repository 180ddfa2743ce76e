/*
 * Adapts the fragment's list of ScPlan entries into rows of the item_sc_cycle layout for a
 * RecyclerView. Row count and row contents are read from fragment.result on every call, and each
 * row's download count comes from fragment.downloadNum looked up by planId. Tapping a row opens
 * ScFocusTaskActivity for that plan, and tapping its download view hands the plan back to the
 * fragment's _download.
 */
package com.pelsara.repair.activity.sc.focus.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.focus.ScFocusTaskActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.entiey.ScPlan

class FocusDownloadFragmentInitRecyclerViewClosure(
    private val activity: FragmentActivity,
    private val fragment: FocusDownloadFragment
) :
    RecyclerView.Adapter<FocusDownloadFragment.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FocusDownloadFragment.ViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.item_sc_cycle, parent, false)
        return FocusDownloadFragment.ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: FocusDownloadFragment.ViewHolder, position: Int) {
        val scPlan = fragment.result[position]

        // Serial numbers are one-based, so position 0 shows 1.
        holder.serial.text = (position + 1).toString()
        holder.time.text = scPlan.planDate.toString()
        holder.village.text = scPlan.villageName.toString()
        holder.name.text = scPlan.planName.toString()
        // If this lookup gives null, toString makes the row show the text null.
        holder.downloadNum.text = fragment.downloadNum[scPlan.planId].toString()
        holder.planNum.text = scPlan.huShu.toString()


        holder.item.setOnClickListener {
            val intent = Intent(activity, ScFocusTaskActivity::class.java)
            intent.putExtra("id", scPlan.planId)
            fragment.startActivity(intent)

        }

        holder.downloading.setOnClickListener {

            LogUtils.v("......" + scPlan.villageName!!)
            // The !! assertions throw if planId or villageName is null.
            fragment._download(scPlan.planId!!, scPlan.villageName!!)
        }
    }

    override fun getItemCount(): Int {
        // A null result list yields zero rows rather than throwing.
        return if (fragment.result == null) 0 else fragment.result!!.size
    }
}
