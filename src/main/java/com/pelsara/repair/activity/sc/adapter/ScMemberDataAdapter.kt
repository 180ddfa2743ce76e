/*
 * Shows a list of ScPlanUserInfo records as rows in a RecyclerView, one row per record, numbered
 * from 1. The list comes in through the constructor and can be replaced as a whole with setList,
 * which makes every row redraw. getItemCount and onBindViewHolder both read the current list, so
 * the row count always matches the data being bound. Each row's status label and the visibility of
 * its date line are worked out from status and dataUpdate.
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
import com.pelsara.repair.db.entiey.ScPlanUserInfo

class ScMemberDataAdapter(private var context: Context, private var result: ArrayList<ScPlanUserInfo>) :
    RecyclerView.Adapter<ScMemberDataAdapter.ViewHolder>() {

    private var selectMap: HashMap<Int, Boolean> = HashMap<Int, Boolean>()

    @SuppressLint("NotifyDataSetChanged")
    fun setList(result: ArrayList<ScPlanUserInfo>) {
        this.result = result
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return result?.size ?: 0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sc_member_query, parent, false))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = result[position]
        // The serial number is 1-based, so position 0 shows "1".
        holder.serial.text =  "${position + 1}"
        holder.memberCode.text = "${bean.userId}"
        holder.name.text = "${bean.userName}"
        // The elvis fallback turns a null meter number or address into empty text instead of the
        // word "null".
        holder.gasCode.text = "${bean.meterNumber ?: ""}"
        holder.address.text = "${bean.address ?: ""}"
        // The date line is hidden by default and shown only for status 1, so a reused row that
        // last held a checked record does not keep its date.
        holder.ll_date.visibility = View.GONE
        if (bean.status == 0) {
            holder.status.text = "未安检"
        } else if (bean.status == 1) {
            holder.status.text = "已安检"
            // dataUpdate 1 replaces the checked label. For example, status 1 with dataUpdate 1
            // shows "已上传", while status 1 with any other dataUpdate keeps "已安检".
            if (bean.dataUpdate == 1) {
                holder.status.text = "已上传"
            }
            holder.ll_date.visibility = View.VISIBLE
            holder.tvDate.text = "${if (TextUtils.isEmpty(bean.safeCheckDate)) "" else bean.safeCheckDate}"
        }

    }

    //需要展现的item的布局
    class ViewHolder
        (view: View) : RecyclerView.ViewHolder(view) {
        var serial: TextView = view.findViewById<View>(R.id.serial) as TextView
        var memberCode: TextView = view.findViewById<View>(R.id.memberCode) as TextView
        var name: TextView = view.findViewById<View>(R.id.name) as TextView
        var gasCode: TextView = view.findViewById<View>(R.id.gasCode) as TextView
        var address: TextView = view.findViewById<View>(R.id.address) as TextView
        var tvDate: TextView = view.findViewById<View>(R.id.tv_date) as TextView
        var ll_date: LinearLayout = view.findViewById<View>(R.id.ll_date) as LinearLayout
        var status: TextView = view.findViewById<View>(R.id.status) as TextView
        var item: LinearLayout = view.findViewById<View>(R.id.item) as LinearLayout
    }
}
