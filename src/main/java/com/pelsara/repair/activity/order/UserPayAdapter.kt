/*
 * Lists PayRecordBean payment records in a RecyclerView, one item_user_pay row per record showing
 * GasUserID, date, user name, amount and payment method. No click handler is set during binding.
 * setList swaps in a new list and redraws.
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
import com.pelsara.repair.activity.bean.PayRecordBean

import java.util.ArrayList

class UserPayAdapter(private var context: Context,
                     private var result: ArrayList<PayRecordBean>,
                     val mOnItemClickLitener: OnItemClickListeren

):RecyclerView.Adapter<UserPayAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): UserPayAdapter.ViewHolder {
        var  view = LayoutInflater.from(context).inflate(R.layout.item_user_pay, viewGroup, false)
        return UserPayAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(p0: ViewHolder, p1: Int) {
        var data=result.get(p1)
        p0.tv_GasUserID.setText(data.GasUserID)
        p0.tv_date.setText(data.BusinessDate)
        p0.tv_UserName.setText(data.UserName)
        // The string template turns the amount into text and adds a fixed unit character after it,
        // e.g. a PayMoney of 25.5 gives "25.5元".
        p0.tv_PayMoney.setText("${data.PayMoney}元")
        p0.tv_PayWay.setText(data.PayWayName)
    }

    /**
     * Stores the caller's list itself, not a copy, then redraws every row.
     */
    public fun setList( result:ArrayList<PayRecordBean>){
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
     * Caches the five TextViews once per row; each cast throws if its id is missing or is not a
     * TextView.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_date: TextView = view.findViewById<View>(R.id.tv_date) as TextView
        var tv_GasUserID: TextView= view.findViewById<View>(R.id.tv_GasUserID) as TextView
        var tv_UserName: TextView= view.findViewById<View>(R.id.tv_UserName) as TextView
        var tv_PayMoney: TextView= view.findViewById<View>(R.id.tv_PayMoney) as TextView
        var tv_PayWay: TextView= view.findViewById<View>(R.id.tv_PayWay) as TextView
    }

    interface OnItemClickListeren {
        fun updateInstruct(type: Int, data: InstructData)

    }

}
