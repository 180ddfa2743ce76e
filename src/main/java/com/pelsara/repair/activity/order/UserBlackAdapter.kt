/*
 * Shows BlackData records as rows of item_user_black, with state, creation date, reason and
 * operator name per row. The list may be null, which gives zero rows. setList swaps in a new list
 * and redraws every row.
 */
package com.pelsara.repair.activity.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.BlackData
import com.pelsara.repair.activity.bean.InstructData

class UserBlackAdapter(
    private var context: Context,
    private var result: ArrayList<BlackData>?,
    val mOnItemClickLitener: OnItemClickListeren,
) : RecyclerView.Adapter<UserBlackAdapter.ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_user_black, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        // RecyclerView only asks for positions below getItemCount, which is 0 while result is
        // null, so the !! holds here.
        val data = result!![position]
        holder.tv_State.text = data.state
        holder.tv_date.text = data.createDate
        holder.tv_Reason.text = data.reason
        holder.tv_OptName.text = data.optName
    }

    fun setList(result: ArrayList<BlackData>) {
        this.result = result
        // Full refresh with no item-level diff, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (result == null) 0 else result!!.size
    }

    /**
     * Looks up the four TextViews once per inflated row so binding does not search the view tree
     * again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_date: TextView = view.findViewById(R.id.tv_date)

        var tv_Reason: TextView = view.findViewById(R.id.tv_Reason)

        var tv_OptName: TextView = view.findViewById(R.id.tv_OptName)

        var tv_State: TextView = view.findViewById(R.id.tv_State)
    }

    interface OnItemClickListeren {
        fun updateInstruct(
            type: Int,
            data: InstructData,
        )
    }
}
