/*
 * Drives a percentage display by re-posting itself to a Handler, and keeps the shown percent only
 * as the text of the progress TextView. Each run parses that text, picks the band it falls in,
 * draws a random percent a little higher, and writes it to the bar, the percent label and a
 * derived item count. The climb stops at 96 to 99 until plan.downloadFinish turns true. The next
 * run then forces 100, and the run after that dismisses the alert. Every step touches views, so
 * the Handler must run on the thread that owns them.
 */
package com.pelsara.repair.activity.tab.logic

import android.app.AlertDialog
import android.os.Handler
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.ranges.random

// Advances a simulated progress display step by step until the download finishes, then dismisses the dialog.
class PlanDownloadShowLoadingRunnableClosure(
    private val progress:TextView,
    private val loading:ProgressBar,
    private val progressDownCount:TextView,
    private val count:Int,
    private val handler:Handler,
    private val plan:PlanDownload,
    private val alert:AlertDialog
):Runnable {
    /**
     * Each call performs one step and schedules at most one follow-up. The chain ends only through
     * the dismiss branch, so stopping it earlier means removing this callback from the handler.
     */
    override fun run() {
        // This is the starting state, so the caller must set the label to "0" before the first
        // post. Other non-numeric text would make the toInt calls below throw
        // NumberFormatException. This first step runs even if the download has already finished.
        if (progress.text.equals("0")) {
            // Each band draws from a range that starts at or above the previous band's upper
            // bound, so the percent never goes down from one step to the next.
            val randInt = (1..5).random()
            // setProgress with the animate flag is available from API level 24 onward.
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            // The derived count truncates toward zero. With count 250 and randInt 3, 250 * 0.03 =
            // 7.5, which shows as 7.
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            // The delay is drawn again on every step, between 1000 and 3000 ms inclusive.
            handler.postDelayed(this, ((1000..3000).random().toLong()))
        }
        else if(progress.text.toString().toInt() <=5 && !plan.downloadFinish){
            // This and every later band also require !plan.downloadFinish. Once the flag is set,
            // the next step falls through to the finish branch whatever the current percent, so a
            // label at 40 jumps straight to 100.
            val randInt = (6..10).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, ((1000..3000).random().toLong()))
        }
        else if(progress.text.toString().toInt() <=10 && !plan.downloadFinish){
            val randInt = (11..15).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, ((1000..3000).random().toLong()))
        }
        else if(progress.text.toString().toInt() <=15 && !plan.downloadFinish){
            val randInt = (16..20).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, ((1000..3000).random().toLong()))
        }
        else if(progress.text.toString().toInt() <=20 && !plan.downloadFinish){
            val randInt = (21..25).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, ((1000..3000).random().toLong()))
        }
        else if(progress.text.toString().toInt() <=25 && !plan.downloadFinish){

            val randInt = (26..30).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=30 && !plan.downloadFinish){

            // From this band on, each range starts at the band's own bound, so a draw can repeat
            // the current value. For example, 30 drawn from 30..35 leaves the label at 30, and
            // this same branch runs again on the next step.
            val randInt = (30..35).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=35 && !plan.downloadFinish){

            val randInt = (35..40).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=40 && !plan.downloadFinish){
            val randInt = (40..45).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=45 && !plan.downloadFinish){
            val randInt = (45..50).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=50 && !plan.downloadFinish){
            val randInt = (50..55).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=55 && !plan.downloadFinish){
            val randInt = (55..60).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=60 && !plan.downloadFinish){
            val randInt = (60..65).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=65 && !plan.downloadFinish){
            val randInt = (65..70).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=70 && !plan.downloadFinish){
            val randInt = (70..75).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=75 && !plan.downloadFinish){
            val randInt = (75..80).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=80 && !plan.downloadFinish){
            val randInt = (80..85).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=85 && !plan.downloadFinish){
            val randInt = (85..90).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=90 && !plan.downloadFinish){
            val randInt = (90..95).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(progress.text.toString().toInt() <=95 && !plan.downloadFinish){
            // The last climbing step tops out at 99. Only the finish branch ever writes 100, so
            // the dismiss branch cannot be reached before downloadFinish is true.
            val randInt = (96..99).random()
            loading.setProgress(randInt, true)
            progress.text=randInt.toString()
            progressDownCount.text=(count*(randInt.toFloat()/100)).toInt().toString()
            handler.postDelayed(this, (1000..3000).random().toLong())
        }
        else if(!progress.text.equals("100") && plan.downloadFinish){
            // This branch is reached once the flag is set and the label is not yet 100, whatever
            // band the percent was in.
            loading.setProgress(100, true)
            progress.text="100"
            // At 100 percent the derived count equals count itself.
            progressDownCount.text=(count*1.0f).toInt().toString()
            // The short 300 ms repost leaves the full bar shown briefly before the next run takes
            // the dismiss branch.
            handler.postDelayed(this,300)
        }else if (progress.text.equals("100")){
            // Dismissing does not re-post, which ends the chain of callbacks.
            alert.dismiss()
        }
        else {
            // This is reached while the label reads 96 to 99 and the download is not finished. The
            // display stays unchanged, and the runnable keeps checking plan.downloadFinish every 1
            // to 3 seconds.
            handler.postDelayed(this,((1000..3000).random().toLong()))
        }
    }
}
