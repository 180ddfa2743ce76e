/*
 * Shows a tappable checklist of BxContentBean items and tracks the selected ones in selectMap,
 * keyed by each bean's value. Tapping a row toggles its map entry and swaps the check icon at
 * once. Binding reads the map, so recycled rows show the right state. setList replaces the items
 * but leaves selectMap untouched, so selections made on an earlier list stay in it.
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
import com.pelsara.repair.activity.bean.BxContentBean

class RepairContentAdapter(private var context: Context, private var result: ArrayList<BxContentBean>) :
    RecyclerView.Adapter<RepairContentAdapter.ViewHolder>() {

    /**
     * Public so the owner can read the chosen items. Beans sharing the same value count as a
     * single selection, and the last one tapped is the one stored.
     */
    val selectMap = HashMap<String, BxContentBean>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_text: TextView = view.findViewById(R.id.tv_text)
        var img_select: ImageView = view.findViewById(R.id.img_select)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_repair_content, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean: BxContentBean = result.get(position)
        holder.tv_text.text = "【" + bean.text + "】"
        // The icon is set on every bind because holders are reused and may still show another
        // row's state.
        holder.img_select.setImageResource(if (selectMap.containsKey(bean.value)) R.mipmap.icon_cb_checked2 else R.mipmap.icon_cb_cancel)
        holder.itemView.setOnClickListener {
            // Updates this row's icon directly rather than notifying the adapter, so no other row
            // is redrawn.
            if (!selectMap.containsKey(bean.value)) {
                holder.img_select.setImageResource(R.mipmap.icon_cb_checked2)
                selectMap[bean.value] = bean
            } else {
                holder.img_select.setImageResource(R.mipmap.icon_cb_cancel)
                selectMap.remove(bean.value)
            }
        }
    }

    fun setList(result: ArrayList<BxContentBean>) {
        this.result = result
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return result?.size ?: 0
    }

}
