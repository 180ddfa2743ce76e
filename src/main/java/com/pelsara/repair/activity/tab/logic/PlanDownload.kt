/*
 * Loads plans from the local plan store on a worker thread, adds per-user download counts to each,
 * and refreshes a RecyclerView adapter on the UI thread. bindViewHolder fills a row from results
 * and wires two clicks: opening the plan's user list, and, after confirmation, savePlan. savePlan
 * shows a non-cancelable progress dialog, then on a worker thread replaces this user's stored
 * records for the plan with freshly fetched ones and updates the plan state, reloading through
 * getData on success. fragment must be assigned before any method runs; results and downloadFinish
 * are written from worker threads and read on the UI thread.
 */
package com.pelsara.repair.activity.tab.logic

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.PlanUserActivity
import com.pelsara.repair.activity.tab.CbjhFragment
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.PlanDao
import com.pelsara.repair.db.dao.PlanUserInfoDao
import com.pelsara.repair.db.entiey.Plan
import com.pelsara.repair.service.PlanService

class PlanDownload {
    /**
     * Set to null when getData starts and reassigned by its worker thread; bindViewHolder and
     * savePlan index it by adapter position.
     */
    var results: java.util.ArrayList<Plan>? = null
    var adapter: RecyclerView.Adapter<CbjhFragment.ViewHolder>? = null
    var recyclerView: RecyclerView? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var fragment: BaseFragment
    /**
     * Cleared when savePlan starts and set in both outcome branches once the worker posts back;
     * nothing in this class reads it.
     */
    var downloadFinish = false

    /**
     * count is the plan's totalRecords, shown as the target next to progress counters that start
     * at zero.
     */
    fun showLoading(count: Int) {
        val mBuilder: AlertDialog.Builder = AlertDialog.Builder(fragment.getContext())
        val mView: View = fragment.requireActivity().layoutInflater.inflate(R.layout.common_progress_loading, null)
        mBuilder.setView(mView)
        val loading: ProgressBar = mView.findViewById<View>(R.id.loading) as ProgressBar
        val progressTxt: TextView = mView.findViewById<View>(R.id.progress) as TextView
        val progressDownTxt: TextView = mView.findViewById<View>(R.id.progressDownCount) as TextView
        val progressCountTxt: TextView = mView.findViewById<View>(R.id.progressCount) as TextView
        progressCountTxt.text = count.toString()
        progressTxt.text = "0"
        progressDownTxt.text = "0"
        mBuilder.setCancelable(false)
        val progressDialog: AlertDialog = mBuilder.show()
        // Handler() binds to the calling thread's looper, so this must run on the main thread, as
        // it does when called from a click listener through savePlan.
        val handlerProgress = Handler()
        // first progress update after a random delay of 1-3 seconds
        handlerProgress.postDelayed(PlanDownloadShowLoadingRunnableClosure(progressTxt, loading, progressDownTxt, count, handlerProgress, this, progressDialog), (1000..3000).random().toLong())
    }

    /**
     * The empty placeholder is hidden first and shown again only if the reload yields no plans.
     */
    fun getData() {
        if (fragment.getDataNull() != null) {
            fragment.getDataNull()!!.visibility = View.GONE
        }
        results = null
        Thread {
            results = PlanDao.getInsterce(fragment.requireContext()).queryAll()
            if (results != null) {
                if (results!!.size > 0) {
                    for (model in results!!) {
                        // Counts are keyed by plan id and the current username; both use !!, so a
                        // missing id or user throws on the worker thread.
                        val downloadNum: Int = PlanUserInfoDao.getInsterce(fragment.requireContext()).getCount(model.planId!!, fragment.getUser()!!.username!!)
                        val processCount: Int = PlanUserInfoDao.getInsterce(fragment.requireContext()).getprocessCount(model.planId!!, fragment.getUser()!!.username!!)
                        model.downloadNum = downloadNum
                        model.processCopiedNum = processCount
                        // The not-copied count is derived, e.g. downloadNum 10 and processCount 4
                        // give 6.
                        model.processNotCopiedNum = downloadNum - processCount
                    }
                }
            }
            // If the fragment has no activity, the UI block is skipped, so the adapter is not
            // notified and the loading dialog stays.
            if (fragment.getActivity() != null) {
                fragment.getActivity()!!.runOnUiThread(Runnable {
                    if (fragment.getDialog() != null) {
                        (fragment.getDialog())!!.hideLoading()
                    }
                    if (adapter != null) {
                        adapter!!.notifyDataSetChanged()
                    }

                    if (results == null || results!!.size <= 0) {
                        if (fragment.getDataNull() != null) {
                            fragment.getDataNull()!!.visibility = View.VISIBLE
                        }
                    }

                })
            }
        }.start()
    }

    fun bindViewHolder(holder: CbjhFragment.ViewHolder, position: Int) {
        val model = if (results != null) results!![position] else null
        // Serial numbers are 1-based: position 0 shows "1".
        holder.serial.text = (position + 1).toString() //序号
        holder.startDate.text = model?.startDate
        holder.planName.text = model?.planName
        holder.booksName.text = model?.booksName
        // With a null model the safe calls give null, and toString renders the text "null".
        holder.totalRecords.text = model?.totalRecords.toString()
        holder.houseCount.text = model?.downloadNum.toString()
        holder.houseProcessed.text = model?.processCopiedNum.toString()
        holder.houseNotProcess.text = (model?.processNotCopiedNum).toString()

        //点击抄表户
        holder.item.setOnClickListener {
            var intent: Intent = Intent(fragment.getContext(), PlanUserActivity::class.java)
            // The plan id travels as a String extra under key "planId".
            intent.putExtra("planId", model?.planId.toString())
            fragment.getContext()?.startActivity(intent)

        }

        //更新计划
        holder.downloading.setOnClickListener {
            var mView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.login_dialog, null)
            val message = mView.findViewById<View>(R.id.message) as TextView
            message.text = "确认要更新此计划？"
            // The confirm button calls savePlan with the position captured when this row was
            // bound.
            var mBuilder = android.app.AlertDialog.Builder(fragment.getContext())
                .setView(mView)
                .setTitle("系统提示")
                .setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which ->
                    savePlan(position)
                })
                .setNeutralButton("取消", null)
            mBuilder.create().show()

        }
    }

    /**
     * Requires results to be non-null with a valid position and a non-null totalRecords, otherwise
     * !! throws before any download starts.
     */
    fun savePlan(position: Int) {
        downloadFinish = false
        val model = if (results != null) results!![position] else null
        val downloadNum: Int = model!!.totalRecords!!
        showLoading(downloadNum)
        Thread {
            LogUtils.v(".........下载开始")
            // Fetch first, then delete this user's stored records for the plan before adding the
            // new ones, so repeated updates do not accumulate duplicates.
            val user = PlanService.getPlanUserInfo(fragment.requireContext(), results!![position].planId!!)
            LogUtils.v(".........已下载完成......" + user.size)
            PlanUserInfoDao.getInsterce(fragment.requireContext()).delByPlan(results!![position].planId!!, fragment.getUser()?.username!!)
            PlanUserInfoDao.getInsterce(fragment.requireContext()).add(results!![position].planId!!, fragment.getUser()?.username!!, user)
            // The plan state is updated only after the local save has run.
            val updateSuccess = PlanService.updatePlanState(fragment.requireContext(), results!![position].planId!!)

            if (fragment.getActivity() != null) {
                fragment.getActivity()!!.runOnUiThread(Runnable {
                    // Only success reloads the list; failure just shows a toast.
                    if (updateSuccess) {
                        downloadFinish = true
                        getData()
                    } else {
                        downloadFinish = true
                        Toast.makeText(fragment.getContext(), "更新状态失败", Toast.LENGTH_LONG).show()
                    }
                })
            }
        }.start()
    }
}
