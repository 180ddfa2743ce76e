/*
 * Runs as a self-reposting Runnable on the given Handler to animate a loading dialog. Each run
 * reads the current percentage back from the progress TextView, picks the next band and updates
 * the ProgressBar, the percent text and a derived count, then posts itself again. That TextView
 * text is the only state carried between runs, so it must hold "0" or a plain integer before the
 * first post. planNoDownload.downloadFinish is read on every run to choose between stepping and
 * finishing, and once the text reads "100" the next run dismisses the alert without reposting,
 * which ends the loop.
 */
package com.pelsara.repair.activity.tab.logic

import android.app.AlertDialog
import android.os.Handler
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Advances a simulated progress in random steps while the download runs,
 * jumps to 100 once it has finished and then dismisses the dialog.
 */
class PlanNoDownloadShowLoadingRunnableClosure internal constructor(
    private val progress: TextView,
    private val loading: ProgressBar,
    private val progressDownCount: TextView,
    private val count: Int,
    private val handler: Handler,
    private val planNoDownload: PlanNoDownload,
    private val alert: AlertDialog,
) :
    Runnable {

    /**
     * The when takes the first true branch, so each band only tests an upper bound; the bands are
     * checked from lowest to highest, and reordering them would let a higher band catch low
     * values.
     */
    override fun run() {
        when {
            // This branch ignores downloadFinish, so even a download that is already finished
            // shows one step of 1 to 5 before the jump to 100.
            progress.text == "0" -> {
                // Both ends of the range are inclusive, so the first step is one of 1, 2, 3, 4 or
                // 5.
                val number = (1..5).random()
                // The two-argument setProgress animates the bar toward the new value.
                loading.setProgress(number, true)
                progress.text = number.toString()
                // Derives the shown count as the same share of count, truncated toward zero; for
                // example count 250 at 3 percent gives 7.5, shown as 7.
                progressDownCount.text =
                    (count * (number.toFloat() / 100)).toInt().toString()
                // Waits a random 1000 to 3000 ms, both inclusive, before the next step.
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            // toInt throws if the text is not a plain integer, which holds only while this class
            // is the sole writer of the text. Every stepping branch requires the download to be
            // unfinished.
            progress.text.toString().toInt() <= 5 && !planNoDownload.downloadFinish -> {
                // Each band lifts the value into the next five-point range, so the bar only moves
                // forward while stepping.
                val number = (6..10).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 10 && !planNoDownload.downloadFinish -> {
                val number = (11..15).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 15 && !planNoDownload.downloadFinish -> {
                val number = (16..20).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 20 && !planNoDownload.downloadFinish -> {
                val number = (21..25).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 25 && !planNoDownload.downloadFinish -> {
                val number = (26..30).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 30 && !planNoDownload.downloadFinish -> {
                // From here the range includes the bound just tested, so a run can pick the same
                // value; at 30, picking 30 again keeps the text at 30 and this branch matches on
                // the next run.
                val number = (30..35).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 35 && !planNoDownload.downloadFinish -> {
                val number = (35..40).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 40 && !planNoDownload.downloadFinish -> {
                val number = (40..45).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 45 && !planNoDownload.downloadFinish -> {
                val number = (45..50).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 50 && !planNoDownload.downloadFinish -> {
                val number = (50..55).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 55 && !planNoDownload.downloadFinish -> {
                val number = (55..60).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 60 && !planNoDownload.downloadFinish -> {
                val number = (60..65).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 65 && !planNoDownload.downloadFinish -> {
                val number = (65..70).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 70 && !planNoDownload.downloadFinish -> {
                val number = (70..75).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 75 && !planNoDownload.downloadFinish -> {
                val number = (75..80).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 80 && !planNoDownload.downloadFinish -> {
                val number = (80..85).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 85 && !planNoDownload.downloadFinish -> {
                val number = (85..90).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            progress.text.toString().toInt() <= 90 && !planNoDownload.downloadFinish -> {
                val number = (90..95).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            // The ceiling is 99, so stepping alone never reaches 100. At 96 or above no stepping
            // branch matches, because the highest bound is 95.
            progress.text.toString().toInt() <= 95 && !planNoDownload.downloadFinish -> {
                val number = (96..99).random()
                loading.setProgress(number, true)
                progress.text = number.toString()
                progressDownCount.text = (count * (number.toFloat() / 100)).toInt().toString()
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
            // Once the download has finished, any value other than "100" jumps straight to full.
            // The short 300 ms delay keeps 100 on screen briefly before the dismissing run.
            progress.text != "100" && planNoDownload.downloadFinish -> {
                loading.setProgress(100, true)
                progress.text = "100"
                // Multiplying by 1.0f and truncating yields count itself, so the full total is
                // shown.
                progressDownCount.text = (count * 1.0f).toInt().toString()
                handler.postDelayed(this, 300)
            }
            // Dismisses the dialog without posting again, so no further runs are scheduled from
            // here.
            progress.text == "100" -> {
                alert.dismiss()
            }
            else -> {
                // Reached only at 96 to 99 while the download is still running: nothing on screen
                // changes, and the runnable keeps polling downloadFinish every one to three
                // seconds until the jump to 100.
                handler.postDelayed(this, (1000..3000).random().toLong())
            }
        }
    }
}
