/*
 * Lays out up to count photo tiles whose size is computed once from the screen. Each path is
 * loaded through Glide scaled to that size, and an empty path shows an add placeholder instead.
 * Clicks and long clicks pass the row's path and position to the host listener, and setList swaps
 * the list and rebinds all rows.
 */
package com.pelsara.repair.activity.sc.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelsara.repair.R
import com.pelsara.repair.core.util.DimenUtils
import com.orhanobut.logger.Logger

class PhotoListAdapter constructor(
    private var context: Context, private var count: Int,
    private var list: MutableList<String>,
    val mOnItemClickLitener: OnItemClickListeren
) : RecyclerView.Adapter<PhotoListAdapter.MyHolder>() {

    /**
     * Takes the value DimenUtils.getScreenWH returns, subtracts 86dp converted to pixels, and
     * shares the rest evenly among count tiles.
     */
    private var width: Int =
        ((DimenUtils.getScreenWH(context) - DimenUtils.dp2px(context, 86f)) / count).toInt()
    /**
     * The integer division runs before the multiply, giving a 4:5 tile: a width of 250 gives 250/4
     * = 62, then 310.
     */
    private var height: Int = width / 4 * 5

    interface OnItemClickListeren {
        fun onItemClick(filePath: String, position: Int)
        fun onLongItemClick(filePath: String, position: Int)
    }


    inner class MyHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.img)
        /**
         * Built once per holder from the shared width and height, then applied to the image on
         * each bind.
         */
        val params = LinearLayout.LayoutParams(width, height)

        fun bind(filePath: String, position: Int) {
            Logger.i("width：" + width + " -----height: " + height)
            img.layoutParams = params
            // An empty path marks the slot for adding a photo, so the add icon is loaded instead
            // of a file. Both branches fall back to the error icon if loading fails.
            if (TextUtils.isEmpty(filePath)) {
                Glide.with(context)
                    .load(R.mipmap.icon_photo_add)
                    .error(R.mipmap.icon_photo_error)
                    .override(width, height)
                    .into(img)
            } else {
                Glide.with(context)
                    .load(filePath)
                    .override(width, height)
                    .error(R.mipmap.icon_photo_error)
                    .into(img)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_photo_list, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(list[position], position)
        holder.view.setOnClickListener { mOnItemClickLitener.onItemClick(list[position], position) }

        holder.view.setOnLongClickListener {  mOnItemClickLitener.onLongItemClick(list[position], position)
            true}
    }

    /**
     * Caps the rows at count: with count 4 and six paths only four tiles show, and with two paths
     * both show.
     */
    override fun getItemCount(): Int {
        return if (list.size >= count) count else list.size
    }


    fun setList(list: MutableList<String>) {
        this.list = list
        notifyDataSetChanged()
    }
}
