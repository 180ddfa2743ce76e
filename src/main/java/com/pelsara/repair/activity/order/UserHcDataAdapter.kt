/*
 * Shows HcDataBean meter readings as rows of item_user_hc_data: meter number, upload date, today's
 * and yesterday's pointer, total gas and meter state. The constructor list is kept and can be
 * swapped through setList. Any swap redraws the whole list.
 */
package com.pelsara.repair.activity.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.HcDataBean
import com.pelsara.repair.activity.bean.InstructData

class UserHcDataAdapter(
    private var context: Context,
    result: ArrayList<HcDataBean>,
    val mOnItemClickLitener: OnItemClickListeren,
) : RecyclerView.Adapter<UserHcDataAdapter.ViewHolder>() {
    /**
     * Nullable even though the constructor takes a non-null list, so getItemCount and
     * onBindViewHolder still guard or assert against null.
     */
    private var result: ArrayList<HcDataBean>? = result

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_user_hc_data, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        // Called only for positions below getItemCount, so result is non-null whenever this runs.
        val bean = result!![position]
        holder.tv_MeterNumber.text = bean.meterNumber
        holder.tv_date.text = bean.uploadDate
        // The three numeric fields are converted with toString, so they appear exactly as their
        // default string form, with no rounding or units added.
        holder.tv_todayPointer.text = bean.todayMeterPointer.toString()
        holder.tv_yesterPointer.text = bean.yesterdayMeterPointer.toString()
        holder.tv_totalGas.text = bean.currentTotalGas.toString()
        holder.tv_MeterState.text = bean.meterState
    }

    fun setList(result: ArrayList<HcDataBean>) {
        this.result = result
        // Rebinds every row; no per-item change is reported.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (result == null) 0 else result!!.size
    }

    /**
     * Caches the six TextViews once per inflated row; every id must exist in item_user_hc_data or
     * construction throws.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_date: TextView = view.findViewById(R.id.tv_date)

        var tv_MeterNumber: TextView = view.findViewById(R.id.tv_MeterNumber)

        var tv_todayPointer: TextView = view.findViewById(R.id.tv_todayPointer)

        var tv_yesterPointer: TextView = view.findViewById(R.id.tv_yesterPointer)

        var tv_totalGas: TextView = view.findViewById(R.id.tv_totalGas)

        var tv_MeterState: TextView = view.findViewById(R.id.tv_MeterState)
    }

    interface OnItemClickListeren {
        fun updateInstruct(
            type: Int,
            data: InstructData,
        )
    }
}
