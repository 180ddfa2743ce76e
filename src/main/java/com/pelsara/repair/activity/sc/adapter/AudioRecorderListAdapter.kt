/*
 * Shows up to count audio recordings as rows labelled with a fixed prefix and their 1-based
 * position, and plays a frame animation on the one selected row. The host passes in the paths and
 * a click listener. It calls setSelectIndex to move the highlight and setList to swap the data.
 * Both rebind every row, which also refreshes the click lambdas that capture each row's position
 * at bind time.
 */
package com.pelsara.repair.activity.sc.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R

class AudioRecorderListAdapter constructor(
    private var context: Context, private var count: Int,
    private var list: MutableList<String>,
    val mOnItemClickLitener: OnItemClickListeren
) : RecyclerView.Adapter<AudioRecorderListAdapter.MyHolder>() {

    /**
     * A value of -1 matches no position, so at first every row shows the static voice icon.
     */
    private var selectIndex = -1

    interface OnItemClickListeren {
        fun onItemClick(filePath: String, position: Int)
        fun onLongItemClick(filePath: String, position: Int)
    }


    inner class MyHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val tv_name: TextView = view.findViewById(R.id.tv_name)
        val frameAnim: AnimationDrawable

        var ll_voice: LinearLayout = view.findViewById(R.id.ll_voice)
        var img_voice: ImageView = view.findViewById(R.id.img_voice)

        /**
         * Each holder loads its own AnimationDrawable, so starting it on the selected row does not
         * animate the icon of any other row.
         */
        init {
            frameAnim = context.resources.getDrawable(
                R.drawable.animation_player_imgframg,
                null
            ) as AnimationDrawable
        }

        fun bind(filePath: String, position: Int) {
            tv_name.setText("录音"+(position + 1))
            // Only the selected row gets the animated drawable. The isRunning check keeps a rebind
            // of that row from restarting the animation.
            if (position == selectIndex){
                img_voice.setImageDrawable(frameAnim)
                if (frameAnim != null && !frameAnim.isRunning) {
                    frameAnim.start()
                }
            }else{
                img_voice.setImageResource(R.mipmap.voice_four)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_audio_recorder, parent, false)
        return MyHolder(view)
    }

    /**
     * The lambdas capture position, so they stay correct only because every data or selection
     * change goes through notifyDataSetChanged.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(list[position], position)
        holder.view.setOnClickListener { mOnItemClickLitener.onItemClick(list[position], position) }

        holder.view.setOnLongClickListener {  mOnItemClickLitener.onLongItemClick(list[position], position)
            true}
    }

    fun setSelectIndex(selectIndex: Int){
        this.selectIndex = selectIndex
        notifyDataSetChanged()
    }
    /**
     * Caps the rows at count: with count 3 and five paths only the first three show, and with two
     * paths both show.
     */
    override fun getItemCount(): Int {
        return if (list.size >= count) count else list.size
    }


    fun setList(list: MutableList<String>) {
        this.list = list
        notifyDataSetChanged()
    }
}
