/*
 * Shows a flat list of beans as collapsible groups: a bean whose flag is 0 becomes a title row,
 * and any other flag becomes a checkable row. Tapping a title's arrow flips isShow on the title
 * and on the list entries whose contentId appears in its childList, then rebinds every row. A
 * checkable row whose isShow is false is collapsed to zero size. Checked rows are recorded in
 * selMap, keyed by contentName with correctiveWayName as the value, and callers read that map
 * through getCheckedMap. setData replaces the list but leaves selMap as it is, so selections carry
 * over to new rows with the same contentName.
 */
package com.pelsara.repair.activity.sc.cycle.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.ScCycleDangerBean

class ScCycleDangerAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Adapter positions index straight into this list, and title holders change its entries in
     * place.
     */
    var list = java.util.ArrayList<ScCycleDangerBean>()

    /**
     * 存放选中的map
     */
    private val selMap = HashMap<String, String>()
    var list1: MutableList<String> = java.util.ArrayList<String>()
    /**
     * Returns the live map rather than a copy, so later checks and unchecks change what the caller
     * holds.
     */
    fun getCheckedMap(): HashMap<String, String> {
        return selMap
    }

    fun setData(data: ArrayList<ScCycleDangerBean>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }


    companion object {
        val TYPE_TITLE = 0
        val TYPE_SELLER = 1
    }

    /**
     * Only flag 0 gives a title; every other value, including flags above 1, gives a checkable
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (list[position].flag) {
            0 -> TYPE_TITLE
            else -> TYPE_SELLER
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewtype: Int
    ): RecyclerView.ViewHolder {
        // An unknown view type falls back to the title layout.
        return if (viewtype == TYPE_TITLE) {
            TitleHolder(View.inflate(context, R.layout.item_sc_member_detail_title, null))
        } else if (viewtype == TYPE_SELLER) {
            SellerHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_sc_member_detail_danger, parent, false)
            )
        } else {
            TitleHolder(View.inflate(context,R.layout.item_sc_member_detail_title, null))
        }

    }


    override fun getItemCount(): Int {
        // Equal to list.size in every case, so an empty list gives 0.
        return if (list.size > 0) {
            list.size
        } else {
            0
        }
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The type is worked out again from the bean, so it matches the holder created for this
        // position.
        when (getItemViewType(position)) {
            ScCycleDangerAdapter.TYPE_TITLE -> {
                val holder = viewHolder as TitleHolder
                holder.bindData(list[position], position)
            }
            ScCycleDangerAdapter.TYPE_SELLER -> {
                val holder = viewHolder as SellerHolder
                holder.bindData(list[position])
            }
        }
    }

    inner class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        var img_down: ImageView = itemView.findViewById(R.id.img_down)
        /**
         * The click handler captures position at bind time and writes the title's isShow through
         * list[position].
         */
        fun bindData(
            data: ScCycleDangerBean,
            position: Int
        ) {
            title.text = data.contentName
            // Toggling a title expands or collapses its child items
            img_down.setOnClickListener {
                // Example: a shown title with childList ["a","b"] is tapped. The title and the
                // first entries with contentId "a" and "b" are set hidden, the arrow turns back to
                // 0, and the full rebind collapses those rows. Because of the break, only the
                // first matching entry for each id changes.
                if (data.isShow) {
                    list[position].isShow = false
                    img_down.rotation = 0f
                    for (s in data.childList!!) {
                        for (bean in list) {
                            if (s == bean.contentId) {
                                bean.isShow = false
                                break
                            }
                        }
                    }

                } else {
                    list[position].isShow = true
                    img_down.rotation = 180f
                    for (s in data.childList!!) {
                        for (bean in list) {
                            if (s == bean.contentId) {
                                bean.isShow = true
                                break
                            }
                        }
                    }
                }
                notifyDataSetChanged()
            }
        }
    }


    inner class SellerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These layout params are captured once, when the holder is built. The cast depends on the
         * row being inflated with the RecyclerView as its parent.
         */
        var param = itemView.layoutParams as RecyclerView.LayoutParams
        var checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
        var tv_title: TextView = itemView.findViewById(R.id.title)
        val view: LinearLayout = itemView.findViewById(R.id.view)

        fun bindData(
            data: ScCycleDangerBean
        ) {
            tv_title.text = data.contentName

            // This listener is set before the checked state is restored below, so that restore
            // runs through it. It only re-adds or removes the entry that selMap already has or
            // lacks. Two beans that share a contentName share one entry.
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    selMap[data.contentName!!] = data.correctiveWayName!!
                } else {
                    selMap.remove(data.contentName!!)
                }
            }

            // Hidden rows get zero width and height as well as GONE, so the list leaves no gap.
            // Shown rows get back wrap-content height and full width.
            if (data.isShow) {
                param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                param.width = LinearLayout.LayoutParams.MATCH_PARENT;
                itemView.visibility = View.VISIBLE
                itemView.layoutParams = param
            } else {
                itemView.visibility = View.GONE
                param.height = 0;
                param.width = 0;
                itemView.layoutParams = param
            }
            // The checked state comes from selMap by contentName, so a row keeps its state after
            // recycling or a rebind.
            checkBox.isChecked = selMap.containsKey(data.contentName)

        }
    }
}
