/*
 * Shows InstructData records as rows of a RecyclerView, each with a date, a type name, a status
 * label and two action buttons whose visibility comes from the record's flags. Taps on either
 * button go back through OnItemClickListeren.updateInstruct with a numeric type code, so the host
 * decides what to do. setList replaces the list and redraws.
 */
package com.pelsara.repair.activity.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.InstructData
import com.pelsara.repair.core.util.StringUtil

import java.util.ArrayList

class UserInstructAdapter(private var context: Context,
                          private var result: ArrayList<InstructData>?,
                          val mOnItemClickLitener: OnItemClickListeren

):RecyclerView.Adapter<UserInstructAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): UserInstructAdapter.ViewHolder {
        var  view = LayoutInflater.from(context).inflate(R.layout.item_user_instruct, viewGroup, false)
        return UserInstructAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(p0: ViewHolder, p1: Int) {
        // result is non-null here because getItemCount returns 0 for a null list, so no row is
        // bound in that case.
        var data=result!!.get(p1)
        p0.tv_date.setText(data.CreateDate)
        p0.tv_TypeName.setText(data.TypeName)
        // Issued must not be null, since !! throws; its value is the key for the label in
        // StringUtil.statusInstruct.
        p0.tv_state.setText(StringUtil.statusInstruct.get(data.Issued!!))
        // A null flag makes ?. yield null, and null != 0 is true, so the button shows; only a flag
        // of 0 hides it.
        p0.btn_chongfa.setVisibility(if (data.IsRepeatSend?.toInt()!=0) View.VISIBLE else View.GONE)
        p0.btn_chexiao.setVisibility(if (data.IsCancelState?.toInt()!=0) View.VISIBLE else View.GONE)
        // Passes 3 for this button and 0 for the other; the host receives that number as type.
        p0.btn_chexiao.setOnClickListener {
            // cancel button
            mOnItemClickLitener.updateInstruct(3,data)
        }
        p0.btn_chongfa.setOnClickListener {
            // resend button
            mOnItemClickLitener.updateInstruct(0,data)
        }
    }

    public fun setList( result:ArrayList<InstructData>){
        this.result=result
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        if (result == null) {
            return 0
        }
        return result!!.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_date: TextView = view.findViewById<View>(R.id.tv_date) as TextView
        var tv_TypeName: TextView= view.findViewById<View>(R.id.tv_TypeName) as TextView
        var tv_state: TextView= view.findViewById<View>(R.id.tv_state) as TextView
        var btn_chongfa: TextView= view.findViewById<View>(R.id.btn_chongfa) as TextView
        var btn_chexiao: TextView= view.findViewById<View>(R.id.btn_chexiao) as TextView
    }

    interface OnItemClickListeren {
        fun updateInstruct(type: Int, data: InstructData)

    }

}
