/*
 * Shows ScUserHistoryBean records as rows of item_sc_data_history in a RecyclerView, one row per
 * past check, numbered from 1. The list is set in the constructor and replaced as a whole through
 * setList, which makes every row bind again. Each bind fills in the member code, meter number,
 * date, result, recheck flag and checker. The hazard detail block is shown only when the result
 * name equals "隐患". onItemClick holds a callback that takes a String and is assigned from outside.
 */
package com.pelsara.repair.activity.sc.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.ScUserHistoryBean

class ScMemberHistoryAdapter(private var context: Context, private var result: ArrayList<ScUserHistoryBean>) :
    RecyclerView.Adapter<ScMemberHistoryAdapter.ViewHolder>() {

    /**
     * Reading or calling this property before it has been assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onItemClick: (String) -> Unit

    @SuppressLint("NotifyDataSetChanged")
    fun setList(result: ArrayList<ScUserHistoryBean>) {
        this.result = result
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return result?.size ?: 0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sc_data_history, parent, false))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = result[position]
        holder.number.text = "${position + 1}"
        holder.memberCode.text = "${bean.userID}"
        // Only the meter number has an empty-text fallback. The other fields use plain templates,
        // so a null value there shows as "null".
        holder.gasCode.text = "${bean.meterNumber ?: ""}"
        // TextUtils.isEmpty is true for both null and a zero-length date, so either case gives
        // empty text.
        holder.tvDate.text = "${if (TextUtils.isEmpty(bean.safeCheckDate)) "" else bean.safeCheckDate}"
        holder.scResult.text = "${bean.safeStateName}"
        // This is an exact string match, and any other result name hides the block. The else
        // branch is needed because rows are reused, so a row that last showed a hazard would
        // otherwise keep the block visible.
        if (bean.safeStateName == "隐患") {
            // Joins the two parts with a comma: "A" and "B" give "A,B". A null part appears as
            // "null" through string concatenation.
            holder.scyhContent.text = bean.checkContentName + "," + bean.otherDanger
            holder.ll_yh.visibility = View.VISIBLE
        }else {
            holder.ll_yh.visibility = View.GONE
        }
        holder.isReCheck.text = "${bean.isReCheck}"
        holder.scUser.text = "${bean.safeChecker}"
    }

    //需要展现的item的布局
    class ViewHolder
        (view: View) : RecyclerView.ViewHolder(view) {
        var number: TextView = view.findViewById<View>(R.id.number) as TextView
        var memberCode: TextView = view.findViewById<View>(R.id.memberCode) as TextView
        var name: TextView = view.findViewById<View>(R.id.name) as TextView
        var gasCode: TextView = view.findViewById<View>(R.id.gasCode) as TextView
        var isReCheck: TextView = view.findViewById<View>(R.id.isReCheck) as TextView
        var tvDate: TextView = view.findViewById<View>(R.id.tv_date) as TextView
        var scResult: TextView = view.findViewById<View>(R.id.scResult) as TextView
        var scUser: TextView = view.findViewById<View>(R.id.scUser) as TextView
        var scyhContent: TextView = view.findViewById<View>(R.id.scyhContent) as TextView
        var item: LinearLayout = view.findViewById<View>(R.id.item) as LinearLayout
        var ll_yh: LinearLayout = view.findViewById<View>(R.id.ll_yh) as LinearLayout
    }
}
