/*
 * Binds a list of RepairInfo records into repair-history rows of a RecyclerView, one inflated
 * item_repair_history view per record. onCreateViewHolder inflates a row and ViewHolder caches its
 * fourteen views; onBindViewHolder copies one record's fields into them and wires the submit
 * button to the listener given at construction. setList swaps the whole list and redraws every
 * row.
 */
package com.pelsara.repair.activity.order

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.repair.bean.RepairInfo

import java.util.ArrayList

class UserInfoAdapter(private var context: Context,
                      private var result: ArrayList<RepairInfo>,
                      val mOnItemClickLitener: OnItemClickListeren
):RecyclerView.Adapter<UserInfoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): UserInfoAdapter.ViewHolder {
        // Inflates against the parent so the row gets its layout params, but with attachToRoot
        // false because RecyclerView attaches the view itself.
        var  view = LayoutInflater.from(context).inflate(R.layout.item_repair_history, viewGroup, false)
        return UserInfoAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        var item= result[position]
        viewHolder.tv_date.text=item.PGDate
        viewHolder.tv_stint.text = "时限："+item.RepairLimitTime
        viewHolder.tv_name.text=item.RepairMan
        viewHolder.tv_phone.text=item.RepairPhone
        viewHolder.tv_address.text=item.RepairAddress
        // Shows a fixed placeholder when projectType is null or empty; otherwise shows projectType
        // as is.
        viewHolder.tv_xm.text = if(TextUtils.isEmpty(item.projectType))  "无" else item.projectType
        viewHolder.tv_content.text=item.RepairContent
        viewHolder.tv_memo.text=item.Memo
        viewHolder.tv_pg_user.text=item.PGMan
        viewHolder.tv_date_finish.text=item.OverTime
        viewHolder.tv_wx_user.text=item.RepairUserName
        viewHolder.tv_wx_centent.text=item.RepairSummary
        // Only a state of exactly "3" gets the first label; any other value, including null or
        // "2", gets the second.
        viewHolder.tv_state.text=if(item.state=="3")"待回访" else  "已完成"
        // Set on every bind so a recycled holder reports the item it now shows, not the one it
        // held before.
        viewHolder.btn_submit.setOnClickListener {
            mOnItemClickLitener.onReceiveDetails(item)
        }

    }

    /**
     * Keeps the given list by reference rather than copying it, then redraws all rows.
     */
    public fun setList( result:ArrayList<RepairInfo>){
        this.result=result
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        if (result == null) {
            return 0
        }
        return result.size
    }

    /**
     * Looks each view up once per inflated row; a missing id or a view that is not a TextView
     * makes the cast throw.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_date: TextView = view.findViewById<View>(R.id.tv_date) as TextView
        var tv_stint: TextView = view.findViewById<View>(R.id.tv_stint) as TextView
        var tv_name: TextView = view.findViewById<View>(R.id.tv_name) as TextView
        var tv_phone: TextView = view.findViewById<View>(R.id.tv_phone) as TextView
        var tv_address: TextView = view.findViewById<View>(R.id.tv_address) as TextView
        var tv_content: TextView = view.findViewById<View>(R.id.tv_content) as TextView
        var tv_memo: TextView = view.findViewById<View>(R.id.tv_memo) as TextView
        var tv_date_finish: TextView = view.findViewById<View>(R.id.tv_date_finish) as TextView
        var tv_wx_user: TextView = view.findViewById<View>(R.id.tv_wx_user) as TextView
        var tv_wx_centent: TextView = view.findViewById<View>(R.id.tv_wx_centent) as TextView
        var tv_state: TextView = view.findViewById<View>(R.id.tv_state) as TextView
        var tv_pg_user:TextView=view.findViewById<View>(R.id.tv_pg_user) as TextView
        var btn_submit:TextView= view.findViewById<View>(R.id.btn_submit) as TextView
        var tv_xm: TextView = view.findViewById<View>(R.id.tv_xm) as TextView
    }

    /**
     * Callbacks the host supplies; rows forward the bound RepairInfo when the submit button is
     * tapped.
     */
    interface OnItemClickListeren {
        fun onCallPhone(phont:String)

        fun onReceiveDetails(repairInfo: RepairInfo)
    }

}
