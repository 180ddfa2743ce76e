/*
 * Shows repair records as history rows inflated from item_repair_history. Besides the basic record
 * details, each row shows the assigner, finish time, repairer, repair summary and a state label.
 * setList swaps the held list and redraws all rows, and onBindViewHolder copies one record's
 * fields into the views cached by ViewHolder. The row's single button passes the record to the
 * listener given at construction.
 */
package com.pelsara.repair.activity.repair.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.repair.bean.RepairInfo

class RepairHistoryAdapter(
        private var context: Context,
        private var result: ArrayList<RepairInfo>,
        val mOnItemClickLitener: OnItemClickListeren
) : RecyclerView.Adapter<RepairHistoryAdapter.ViewHolder?>(){


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // The row is inflated against parent for its layout params but not attached, because
        // RecyclerView adds the row itself.
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_repair_history, parent, false)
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

            // A null or empty project type falls back to the fixed placeholder text.
            tv_xm.text = if (TextUtils.isEmpty(item.projectType)) "无" else item.projectType

            tv_content.text =  item.repairContent
            tv_memo.text =  item.memo
            tv_pg_user.text = item.pgMan
            tv_date_finish.text = item.overTime
            tv_wx_user.text = item.repairUserName
            tv_wx_centent.text = item.repairSummary
            // Only a state of exactly "3" gets the first label. Every other value, including null,
            // an empty string or any new state code, shows the second label.
            tv_state.text = if (item.state  == "3") "待回访" else  "已完成"
            // The listener is reassigned on each bind so that a recycled row reports the record
            // now at its position.
            btn_submit.setOnClickListener {
                mOnItemClickLitener.onReceiveDetails(item)
            }

        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and redraws all rows.
     */
    fun setList(result: ArrayList<RepairInfo>){
        this.result=result
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return result?.size ?: 0
    }


    /**
     * Each child view is looked up once, when the row is inflated. Later binds only reuse these
     * references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_date: TextView = itemView.findViewById(R.id.tv_date)
        var tv_stint: TextView = itemView.findViewById(R.id.tv_stint)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_phone: TextView = itemView.findViewById(R.id.tv_phone)
        var tv_address: TextView = itemView.findViewById(R.id.tv_address)
        var tv_content: TextView = itemView.findViewById(R.id.tv_content)
        var tv_memo: TextView = itemView.findViewById(R.id.tv_memo)
        var tv_date_finish: TextView = itemView.findViewById(R.id.tv_date_finish)
        var tv_wx_user: TextView = itemView.findViewById(R.id.tv_wx_user)
        var tv_wx_centent: TextView = itemView.findViewById(R.id.tv_wx_centent)
        var tv_state: TextView = itemView.findViewById(R.id.tv_state)
        var tv_pg_user: TextView = itemView.findViewById(R.id.tv_pg_user)
        var btn_submit: TextView = itemView.findViewById(R.id.btn_submit)
        var tv_xm: TextView = itemView.findViewById(R.id.tv_xm)

    }
    /**
     * The caller implements this. onReceiveDetails receives the whole record of the row whose
     * button was tapped.
     */
    interface OnItemClickListeren {
        fun onCallPhone(phont:String)
        fun onReceiveDetails(repairInfo: RepairInfo)
    }
}
