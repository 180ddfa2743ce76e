/*
 * Binds ContactInfo entries to rows that show the department name in brackets and a phone number,
 * and passes taps on the phone icon to the listener the owner supplies. setList swaps in a new
 * backing list and redraws every row.
 */
package com.pelsara.repair.activity.repair.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.repair.bean.ContactInfo

class RepairContactAdapter(private var context: Context, private var result: ArrayList<ContactInfo>,val mOnItemClickLitener: OnItemClickListeren) :
    RecyclerView.Adapter<RepairContactAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_bm: TextView = view.findViewById(R.id.tv_bm)
        var tv_phone: TextView = view.findViewById(R.id.tv_phone)
        var img_phone: ImageView = view.findViewById(R.id.img_phone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_repair_contact, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info: ContactInfo = result.get(position)
        // For example, departName "Office" is shown as 【Office】.
        holder.tv_bm.text = "【" + info.departName + "】"
        holder.tv_phone.text = info.telePhone
        // The listener captures this position's info, so when a recycled holder is rebound, its
        // listener is replaced with the current row's number.
        holder.img_phone.setOnClickListener {//拨打电话
            mOnItemClickLitener.onCallPhone(info.telePhone)
        }

    }


    fun setList(result: ArrayList<ContactInfo>) {
        this.result = result
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return result?.size ?: 0
    }

    interface OnItemClickListeren {
        fun onCallPhone(phont: String)
    }

}
