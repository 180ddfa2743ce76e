/*
 * Shows a list of RepairInfo records as rows in a RecyclerView and passes two row actions back to
 * a caller-supplied listener. onCreateViewHolder inflates the item layout, and ViewHolder looks up
 * each child view once. onBindViewHolder copies one record's fields into those views and wires the
 * phone icon and submit button to the listener. setList swaps in a new list and redraws every row,
 * and each later bind and count reads whichever list is current.
 */
package com.pelsara.repair.activity.repair.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.repair.bean.RepairInfo

class RepairOrdersAdapter(
    private var context: Context,
    private var result: ArrayList<RepairInfo>,
    val mOnItemClickLitener: OnItemClickListeren) : RecyclerView.Adapter<RepairOrdersAdapter.ViewHolder>() {

    /**
     * Both callbacks come from view click listeners: onCallPhone gets the record's repairPhone
     * string, and onReceiveOrder gets the whole record.
     */
    interface OnItemClickListeren {
        fun onCallPhone(phont: String)
        fun onReceiveOrder(repairInfo: RepairInfo)
    }

    /**
     * Views are found once when the holder is created, so binding a recycled row doesn't search
     * the layout again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_date:TextView=view.findViewById(R.id.tv_date)
        var tv_stint:TextView=view.findViewById(R.id.tv_stint)
        var tv_name:TextView=view.findViewById(R.id.tv_name)
        var tv_phone:TextView=view.findViewById(R.id.tv_phone)
        var tv_address:TextView=view.findViewById(R.id.tv_address)
        var tv_content:TextView=view.findViewById(R.id.tv_content)
        var tv_memo:TextView=view.findViewById(R.id.tv_memo)
        var img_phone:ImageView=view.findViewById(R.id.img_phone)
        var btn_submit:TextView=view.findViewById(R.id.btn_submit)
        var yy_data:TextView=view.findViewById(R.id.yy_data)
        var tv_xm:TextView=view.findViewById(R.id.tv_xm)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var mView = LayoutInflater.from(context).inflate(R.layout.item_repair_orders,parent,false)
        return ViewHolder(mView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val repairInfo= result.get(position)
        holder.tv_date.text=repairInfo.PGDate
        // The time limit is shown after a fixed label prefix.
        holder.tv_stint.text="时限："+repairInfo.repairLimitTime
        holder.tv_name.text=repairInfo.repairMan
        holder.tv_phone.text=repairInfo.repairPhone
        holder.tv_address.text=repairInfo.repairAddress
        // A null or empty projectType shows placeholder text rather than a blank field.
        holder.tv_xm.text= if (TextUtils.isEmpty(repairInfo.projectType)) "无" else repairInfo.projectType
        holder.tv_content.text=repairInfo.repairContent
        holder.tv_memo.text=repairInfo.memo
        holder.yy_data.text=repairInfo.appointmentDate
        // Listeners are set again on every bind, so a recycled row acts on the record it now shows
        // and not on an earlier one.
        holder.img_phone.setOnClickListener {
            mOnItemClickLitener.onCallPhone(repairInfo.repairPhone)
        }
        holder.btn_submit.setOnClickListener {
            mOnItemClickLitener.onReceiveOrder(repairInfo)
        }
    }

    /**
     * Stores the caller's list reference as given, and notifyDataSetChanged rebinds every row
     * because no per-item changes are worked out.
     */
    fun setList(result: ArrayList<RepairInfo>){
        this.result=result
       notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (result==null) 0 else result.size
    }
}
