/*
 * Turns the fragment's plan list into item_sc_temp rows, reading the fragment's result and
 * downloadNum on each bind instead of keeping its own copy. Tapping a row opens ScTempTaskActivity
 * for that plan, and the download button passes the plan id back to the fragment's _download.
 */
package com.pelsara.repair.activity.sc.temp.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.sc.temp.ScTempTaskActivity
import com.pelsara.repair.db.entiey.ScPlan

class TempDownloadFragmentInitRecyclerViewClosure(private val activity: FragmentActivity, private val fragment:TempDownloadFragment): RecyclerView.Adapter<TempDownloadFragment.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempDownloadFragment.ViewHolder {
        val v = LayoutInflater.from(activity).inflate(R.layout.item_sc_temp, parent, false)
        return TempDownloadFragment.ViewHolder(v)
    }

    override fun onBindViewHolder(holder: TempDownloadFragment.ViewHolder, position: Int) {
        // Rows are read from fragment.result at bind time, so a changed list appears only after
        // the adapter is notified.
        val item = fragment.result?.get(position) as ScPlan
        // The serial number is 1-based, so position 0 shows 1.
        holder.serial.text = (position+1).toString()
        holder.time.text = item.planDate.toString()
        holder.name.text = item.planName.toString()
        holder.downloadNum.text = fragment.downloadNum?.get(item.planId).toString()
        holder.planNum.text = item.huShu.toString()

        holder.item.setOnClickListener {
            val intent = Intent(activity, ScTempTaskActivity::class.java)
            // The task screen gets the plan id under the key "id".
            intent.putExtra("id",item.planId)
            fragment.startActivity(intent)
        }

        holder.downloading.setOnClickListener {
            fragment._download(item.planId!!)
        }
    }

    /**
     * A null result gives zero rows, so onBindViewHolder never runs against it.
     */
    override fun getItemCount()= fragment.result?.size ?: 0

}
