/*
 * Lists planned members as rows with a checkbox, serial number, codes, address, check date and a
 * status label. Tapping a row reports the member's id through onItemClick. Check states live in
 * selectMap, keyed by position rather than held on the recycled views, and only checked positions
 * are stored. The host replaces the data with setList, replaces the checks with setSelectMap, or
 * empties them with initSelectMap.
 */
package com.pelsara.repair.activity.sc.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.db.entiey.ScPlanUserInfo

class ScMemberAdapter(private var context: Context, private var result: ArrayList<ScPlanUserInfo>) :
    RecyclerView.Adapter<ScMemberAdapter.ViewHolder>() {

    /**
     * Holds only true values, because unchecking removes the key, so containsKey alone means
     * checked.
     */
    val selectMap = HashMap<Int, Boolean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        with(LayoutInflater.from(context)) {
            val inflate = inflate(R.layout.item_sc_data_handle_query, parent, false)
            return ViewHolder(inflate)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder) {
            val item = result[position]
            // The listener is replaced before isChecked is set. That way, restoring the state
            // below writes to this position and not to the position a recycled holder was bound to
            // before.
            serial.setOnCheckedChangeListener { _, b ->
                if (b) {
                    selectMap[position] = true
                } else {
                    selectMap.remove(position)
                }
            }
            if (selectMap.containsKey(position)){
                serial.isChecked = selectMap[position]!!
            } else {
                // A recycled row must not keep the previous item's check state
                serial.isChecked = false
            }
            number.text = (position + 1).toString()
            memberCode.text = item.userId.toString()
            name.text = item.userName.toString()
            gasCode.text = item.meterNumber ?: ""
            address.text = item.address ?: ""
            tvDate.text = if(TextUtils.isEmpty(item.safeCheckDate)) "" else item.safeCheckDate
            item.status
            // Status 0 and 1 each pick a label. With status 1, a dataUpdate of 1 replaces the
            // checked label with the uploaded one.
            if (item.status==0){
                status.text = "未安检"
            }else if (item.status == 1){
                status.text = "已安检"
                if (item.dataUpdate == 1){
                    status.text = "已上传"
                }
            }
            this.item.setOnClickListener {
                onItemClick(item.id.toString())
            }
        }
    }

    override fun getItemCount(): Int {
        return result.size
    }

    /**
     * selectMap is not cleared here, so checked positions carry over to the same row numbers of
     * the new list.
     */
    fun setList(result: ArrayList<ScPlanUserInfo>) {
        this.result = result
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectMap(selectMap:HashMap<Int,Boolean>){
        this.selectMap.clear()
        this.selectMap.putAll(selectMap)
        notifyDataSetChanged()

    }
    /**
     * Clears without notifying, so visible checkboxes keep their look until the rows are next
     * bound.
     */
    fun initSelectMap(){
        this.selectMap.clear()
    }
    /**
     * Must be assigned before any row is tapped, because reading an unassigned lateinit property
     * throws.
     */
    lateinit var onItemClick: (id: String) -> Unit

    /**
     * Looks up every row view once at creation, so binding only sets values and listeners.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var number: TextView
        var serial: CheckBox
        var memberCode: TextView
        var name: TextView
        var gasCode: TextView
        var address: TextView
        var tvDate: TextView
        var status: TextView
        var item:LinearLayout

        init {
            number = view.findViewById(R.id.number)
            serial = view.findViewById(R.id.serial)
            memberCode = view.findViewById(R.id.memberCode)
            name = view.findViewById(R.id.name)
            gasCode = view.findViewById(R.id.gasCode)
            address = view.findViewById(R.id.address)
            tvDate = view.findViewById(R.id.tv_date)
            status = view.findViewById(R.id.status)
            item = view.findViewById(R.id.item)
        }

    }


}
