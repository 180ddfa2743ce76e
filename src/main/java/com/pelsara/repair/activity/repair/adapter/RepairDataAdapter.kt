/*
 * Binds a list of RepairInfo records to RecyclerView rows inflated from item_repair_data. Each
 * row's text fields are filled from one record, and taps on the phone icon and the two action
 * buttons go to the listener given at construction. The list is held by reference and replaced as
 * a whole through setList, which redraws every row. onBindViewHolder reads the list by position,
 * getItemCount reports its size, and ViewHolder finds each child view once per inflated row.
 */
package com.pelsara.repair.activity.repair.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.repair.bean.RepairInfo

class RepairDataAdapter(
        private var context: Context,
        private var result: ArrayList<RepairInfo>,
        val mOnItemClickLitener: OnItemClickListeren
) : RecyclerView.Adapter<RepairDataAdapter.ViewHolder?>(){


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // but leaves attaching the row to RecyclerView.
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_repair_data, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: RepairInfo = result.get(position)
        holder.apply {
            tv_date.text = item.pgDate
            tv_stint.text = "时限：${item.repairLimitTime}"
            tv_name.text = item. repairMan
            tv_phone.text = item.repairPhone
            tv_address.text = item.repairAddress
            // A null or empty project type shows the fixed placeholder text instead of a blank
            // field.
            tv_xm.text = if (TextUtils.isEmpty(item.projectType)) "无" else item.projectType
            tv_content.text =  item.repairContent
            tv_memo.text =  item.memo
            // Both branches set visibility explicitly because holders are recycled. Otherwise a
            // row that once showed a change memo would keep its change block and divider visible
            // for a record without one.
            if (TextUtils.isEmpty(item.changeMemo)){
                ll_change.visibility = View.GONE
                view2.visibility = View.GONE
            }else{
                view2.visibility = View.VISIBLE
                ll_change.visibility = View.VISIBLE
                tv_change.text =  item.changeMemo
            }


            yy_data.text = item.appointmentDate
            // Listeners are reassigned on every bind so that each lambda captures the record now
            // at this position, not the record a recycled holder was last bound to.
            img_phone.setOnClickListener {
                mOnItemClickLitener.onCallPhone(item.repairPhone)
            }
            btn_change.setOnClickListener {
                mOnItemClickLitener.onRepairChange(item)
            }
            btn_finish.setOnClickListener {
                mOnItemClickLitener.onRepairFinish(item)
            }
        }
    }

    /**
     * Stores the passed list itself, not a copy, and redraws every row, since no per-item change
     * is reported.
     */
    fun setList(result: ArrayList<RepairInfo>){
        this.result=result
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return result?.size ?: 0
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_date: TextView = itemView.findViewById(R.id.tv_date)
        var tv_stint: TextView = itemView.findViewById(R.id.tv_stint)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_phone: TextView = itemView.findViewById(R.id.tv_phone)
        var tv_address: TextView = itemView.findViewById(R.id.tv_address)
        var tv_content: TextView = itemView.findViewById(R.id.tv_content)
        var tv_memo: TextView = itemView.findViewById(R.id.tv_memo)
        var tv_change: TextView = itemView.findViewById(R.id.tv_change)
        var img_phone: ImageView = itemView.findViewById(R.id.img_phone)
        var btn_change: TextView = itemView.findViewById(R.id.btn_change)
        var btn_finish: TextView = itemView.findViewById(R.id.btn_finish)
        var ll_change: LinearLayout = itemView.findViewById(R.id.ll_change)
        var yy_data: TextView = itemView.findViewById(R.id.yy_data)
        var view2: View = itemView.findViewById(R.id.view2)
        var tv_xm: TextView = itemView.findViewById(R.id.tv_xm)

    }

    /**
     * The caller implements this. It receives the raw phone string or the whole record of the
     * tapped row.
     */
    interface OnItemClickListeren {
        fun onCallPhone(phont:String)
        fun onRepairChange(repairInfo: RepairInfo)
        fun onRepairFinish(repairInfo: RepairInfo)
    }
}
