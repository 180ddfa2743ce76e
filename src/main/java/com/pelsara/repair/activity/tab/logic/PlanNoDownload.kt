/*
 * Lists plans the server reports as not yet downloaded for the fragment's user, and lets the user
 * download one after confirming. getData fills results on a worker thread, then refreshes the
 * adapter and the empty-state view on the UI thread. bindViewHolder shows one result per row and
 * wires its download button to savePlan. savePlan stores the plan and its details locally, reports
 * the download to the server, and uses downloadFinish and showLoading's dialog to track progress.
 */
package com.pelsara.repair.activity.tab.logic

import android.app.AlertDialog
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.tab.CbjhFragment.ViewHolder
import com.pelsara.repair.core.BaseFragment
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.db.dao.PlanDao
import com.pelsara.repair.db.dao.PlanUserInfoDao
import com.pelsara.repair.service.PlanService
import com.pelsara.repair.service.vo.PlanVo

class PlanNoDownload {

    /**
     * Must be assigned before any method runs, because every method reads its context, user,
     * activity or views.
     */
    lateinit var fragment: BaseFragment
    var adapter: RecyclerView.Adapter<ViewHolder>? = null
    var recyclerView: RecyclerView? = null
    /**
     * Shared by the worker threads and the UI thread; getData replaces it on each reload.
     */
    var results: ArrayList<PlanVo>? = null
    /**
     * Set back to false at the start of savePlan and to true once the worker finishes, whether or
     * not the server update succeeded.
     */
    var downloadFinish = false

    fun showLoading(count: Int) {
        val builder = AlertDialog.Builder(fragment.context)
        val inflater = fragment.requireActivity().layoutInflater
        val dialog_view: View = inflater.inflate(R.layout.common_progress_loading, null)
        builder.setView(dialog_view)
        val loading = dialog_view.findViewById<ProgressBar>(R.id.loading)
        val progress = dialog_view.findViewById<TextView>(R.id.progress)
        val progressDownCount = dialog_view.findViewById<TextView>(R.id.progressDownCount)
        val progressCount = dialog_view.findViewById<TextView>(R.id.progressCount)
        progressCount.text = count.toString()
        progress.text = "0"
        progressDownCount.text = "0"
        builder.setCancelable(false)
        // The dialog cannot be cancelled, so the posted runnable is the only code here that holds
        // it.
        val alertDialog : AlertDialog = builder.show()
        val handler = Handler()
        val runnable = PlanNoDownloadShowLoadingRunnableClosure(progress, loading, progressDownCount, count, handler, this, alertDialog)
        // The first run is delayed by a random 1000 to 3000 ms.
        val sleeps = (1000..3000).random()
        handler.postDelayed(runnable, sleeps.toLong())
    }

    fun getData() {
        fragment.dialog?.showLoading()
        fragment.dataNull?.visibility = View.GONE
        // The list is cleared and the adapter notified before the fetch starts, so old rows
        // disappear straight away.
        results = ArrayList<PlanVo>()
        adapter?.notifyDataSetChanged()
        Thread {
            val user = PlanService.getNoDownload(fragment.requireContext(), fragment.user?.username!!)
            if (user != null && user.size > 0) {
                for (planVo in user) {
                    // A plan flagged as downloaded is skipped only if a local record with its
                    // planID already exists; otherwise it is listed again.
                    if (planVo.isDownLoad == 1 && PlanDao.getInsterce(fragment.requireContext()).queryByPlanId(planVo.planID!!) != null) {
                        continue
                    }
                    results!!.add(planVo)
                }
            }
            fragment.activity?.runOnUiThread { // 结束loading
                fragment.dialog?.hideLoading()
                // An empty fetch, or a null or empty server reply, shows the dataNull view.
                if (results == null || results!!.size <= 0) {
                    fragment.dataNull?.visibility = View.VISIBLE
                }
                adapter?.notifyDataSetChanged()
            }
        }.start()
    }

    fun bindViewHolder(holder: ViewHolder, position: Int) {
        val planVo = results?.get(position)
        // The row number is one-based, so position 0 shows "1".
        holder.serial.text = (position + 1).toString()
        holder.startDate.text = planVo?.planStartDate
        holder.planName.text = planVo?.planName
        holder.booksName.text = planVo?.chargeBooksName
        holder.totalRecords.text = planVo?.totalRecords.toString()
        holder.downloading.setOnClickListener {
            val inflate = LayoutInflater.from(fragment.context).inflate(R.layout.login_dialog, null)
            val message = inflate.findViewById<View>(R.id.message) as TextView
            message.text = "确认下载此计划？"

            val builder = AlertDialog.Builder(fragment.context).setView(inflate)

            // 更改弹出框的 standardTitle
            builder.setTitle("系统提示")
            // The position is captured when the row is bound and is then used to index results
            // inside savePlan.
            builder.setPositiveButton("确认") { _, _ -> savePlan(position) }
            builder.setNeutralButton("取消", null)
            builder.create().show()

        }
    }

    fun savePlan(position: Int) {
        downloadFinish = false
        // This total becomes the count shown in the loading dialog.
        val totalRecords = results?.get(position)!!.totalRecords!!
        showLoading(totalRecords)
        // Each record is deleted before it is added, so downloading the same plan again replaces
        // its local rows instead of duplicating them. The server state is updated only after both
        // local saves.
        Thread {
            //删除数据库中已经存在的计划信息
            PlanDao.getInsterce(fragment.requireContext()).delByPlan(fragment.user!!.username!!, results?.get(position)!!.planID!!)

            //保存计划到本地数据库中
            PlanDao.getInsterce(fragment.requireContext()).add(StringUtil.uuid(), fragment.user!!.username!!, results?.get(position)!!)

            //获取服务器计划的详情
            val planUserInfo = PlanService.getPlanUserInfo(fragment.requireContext(), results?.get(position)!!.planID!!)
            //删除数据库中已经存在的计划详情
            PlanUserInfoDao.getInsterce(fragment.requireContext()).delByPlan(results?.get(position)!!.planID!!, fragment.user!!.username!!)

            //保存计划详情
            PlanUserInfoDao.getInsterce(fragment.requireContext()).add(results?.get(position)!!.planID!!, fragment.user!!.username!!, planUserInfo)

            //修改服务器状态
            val updatePlanState = PlanService.updatePlanState(fragment.requireContext(), results?.get(position)!!.planID!!)
            fragment.activity?.runOnUiThread {
                if (updatePlanState) {
                    downloadFinish = true
                    // On success the list reloads, so this plan drops out when the server flags it
                    // as downloaded, because its local record now exists.
                    getData()
                } else {
                    downloadFinish = true
                    // On failure the local copy stays saved, and the list is not reloaded.
                    Toast.makeText(fragment.context, "更新状态失败", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }
}
