package com.pelsara.repair.activity.sc.cycle

import android.app.AlertDialog
import android.content.Intent
import android.os.RemoteException
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.bus.EditAddressBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScCycleMemberDetailActivity : BasePrintActivity() {
	private var scPlanUserInfo: ScPlanUserInfo? = null
	private var images1 = ArrayList<String>()
	private var images2 = ArrayList<String>()

	// Fills the form from a saved TempUserInfo record.
	private fun initData(tempUserInfo: TempUserInfo) {
		if (tempUserInfo.autograph != null && tempUserInfo.autograph!!.isNotEmpty()) {
			scPlanUserInfo!!.autograph = tempUserInfo.autograph
			showSignImage1(tempUserInfo.autograph!!)
		}
		if (!TextUtils.isEmpty(tempUserInfo.imgs)) {
			//回显用户图添加本地选择的图片
			images2.addAll(tempUserInfo.imgs!!.split(","))
			refImage2()
		}
		if (tempUserInfo.meterPhoto != null) {
			images1.addAll(tempUserInfo.meterPhoto!!.split(","))
			refImage1()
		}
		if (tempUserInfo.meterType != null) {
			if (tempUserInfo.meterType == 1) {
				findViewById<LinearLayout>(R.id.errorBtn).visibility = View.GONE
				findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.VISIBLE
			} else {
				findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
				findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
			}
		} else {
			findViewById<LinearLayout>(R.id.errorBtn).visibility = View.VISIBLE
			findViewById<LinearLayout>(R.id.errorBtn1).visibility = View.GONE
		}
		if (tempUserInfo.xianGouType != null) {
			if (tempUserInfo.xianGouType == 1) {
				findViewById<CheckBox>(R.id.limit).isChecked = true
			}
		}
		if (tempUserInfo.gasMeterSecurity != null) {
			if (tempUserInfo.gasMeterSecurity == 1) {
				findViewById<CheckBox>(R.id.gasMeterSecurityCheckBox).isChecked = true
			}
		}
		if (tempUserInfo.checkEducationName != null
			&& tempUserInfo.checkEducationName.toString().isNotEmpty()
		) {
			findViewById<CheckBox>(R.id.checkEducationName).isChecked = true
		}
		if (tempUserInfo.gasEquipRql != null) {
			if (tempUserInfo.gasEquipRql == 1) {
				findViewById<CheckBox>(R.id.rqzCheckBox).isChecked = true
			}
		}
		if (tempUserInfo.gasEquipRqrsq != null) {
			if (tempUserInfo.gasEquipRqrsq == 1) {
				findViewById<CheckBox>(R.id.rqrsqCheckBox).isChecked = true
			}
		}
		if (tempUserInfo.gasEquipRqbgl != null) {
			if (tempUserInfo.gasEquipRqbgl == 1) {
				findViewById<CheckBox>(R.id.rqbglCheckBox).isChecked = true
			}
		}
		if (tempUserInfo.gasEquipBwrg != null) {
			if (tempUserInfo.gasEquipBwrg == 1) {
				findViewById<CheckBox>(R.id.bwrgCheckBox).isChecked = true
			}
		}
		if (tempUserInfo.gasEquipOther != null) {
			if (tempUserInfo.gasEquipOther == 1) {
				findViewById<CheckBox>(R.id.qtCheckBox).isChecked = true
			}
		}
		if (tempUserInfo.gasEquipOtherValue != null) {
			findViewById<EditText>(R.id.qtText).setText(tempUserInfo.gasEquipOtherValue)
		}
		if (scPlanUserInfo?.isrecheck != null) {
			findViewById<CheckBox>(R.id.isrecheck).isChecked = tempUserInfo.isrecheck == 1
		}
		findViewById<EditText>(R.id.icAllowance).setText(tempUserInfo.yl ?: "")
		findViewById<EditText>(R.id.bjyl).setText(tempUserInfo.meterBalance?.toString() ?: "")
		findViewById<EditText>(R.id.lastChargePointer).setText(
			Editable.Factory.getInstance()
				.newEditable("${tempUserInfo.lastChargePointer}")
		)
		findViewById<EditText>(R.id.memo).setText(tempUserInfo.memo ?: "")
		if (tempUserInfo.meterType != null) {
			if (tempUserInfo.meterType == 0) {
				findViewById<TextView>(R.id.meterType).text = "机表"
			} else if (tempUserInfo.meterType == 1) {
				findViewById<TextView>(R.id.meterType).text = "卡表"
			} else if (tempUserInfo.meterType == 3) {
				findViewById<TextView>(R.id.meterType).text = "物联网表"
			}
		}
		if (tempUserInfo.planStatus != null && tempUserInfo.planStatus!!.isNotEmpty()) {
			var position = 0
			statusArray.forEachIndexed { index, s ->
				if (s == tempUserInfo.planStatus) {
					position = index
				}
			}
			initSpinnerSort(position)
		} else {
			initSpinnerSort(0)
		}


		scPlanUserInfo!!.dangerContent = tempUserInfo.dangerContent
		scPlanUserInfo!!.dangerOther = tempUserInfo.dangerOther
		scPlanUserInfo!!.dangerImages1 = tempUserInfo.dangerImages1
		var content = ""
		if (tempUserInfo.dangerContent != null && tempUserInfo.dangerContent!!.isNotEmpty()) {
			// Entries are comma separated; only the part before "|" is shown.
			tempUserInfo.dangerContent!!.split(",").forEach {
				if (content.isNotEmpty()) {
					content += ","
				}
				val mp = it.split("|").toTypedArray()
				content += mp[0]
			}
		}
		findViewById<TextView>(R.id.dangerText).text =
			content + (if (!TextUtils.isEmpty(content)) ";" + scPlanUserInfo!!.dangerOther else "")
		findViewById<EditText>(R.id.receptionist).setText(tempUserInfo.receptionist)
		if (tempUserInfo.relationship != null) {
			if (tempUserInfo.relationship == "本人") {
				findViewById<Spinner>(R.id.relation).setSelection(0)
			}
			if (tempUserInfo.relationship == "租赁") {
				findViewById<Spinner>(R.id.relation).setSelection(1)
			}
			if (tempUserInfo.relationship == "亲属") {
				findViewById<Spinner>(R.id.relation).setSelection(2)
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onDownloadBus(event: EditAddressBus) {
		getData()
	}

	fun getIsSafeCheck(userId: String, id: String, planId: Int) {
		ToastUtils?.toastLoading(this)
		val map = HashMap<String, Any>()
		map["userID"] = userId
		map["safePlanID"] = planId
		map["checkType"] = 2
		ScApi.getApiUrl().getIsSafeCheck(map)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(object : BaseObserver<String>() {
				override fun onSuccess(result: String) {
					LogUtils.d(result)
					ToastUtils.dismissTipDialog()
					if (result == "false") {
						jumpActivity(id)
					} else if (result == "true") {
						val info = ScPlanUserInfoDao.getInsterce(this@ScCycleMemberDetailActivity)
							.load(id, 2)
						info.status = 1
						info.dataUpdate = 1
						ScPlanUserInfoDao.getInsterce(this@ScCycleMemberDetailActivity)
							.edit(info, 2)
						AlertDialog.Builder(this@ScCycleMemberDetailActivity)
							.setTitle("该户已安检，是否重复安检?")
							.setPositiveButton("确认") { _, _ -> jumpActivity(id) }
							.setNeutralButton("取消", null)
							.create()
							.show()
					} else {
						ToastUtils.toastFail("获取数据失败")
					}
				}

				override fun onFailure(e: Throwable?, code: Int, errorMsg: String) {
					LogUtils.d("失败")
					ToastUtils.dismissTipDialog()
					if (!TextUtils.isEmpty(errorMsg)) {
						ToastUtils.toastFail(errorMsg)
					}
				}
			})
	}

	fun jumpActivity(id: String) {
		val intent = Intent(this, ScCycleMemberDetailActivity::class.java)
		intent.putExtra("id", id)
		startActivity(intent)
		finish()
	}

	private class PrinterCallback : AidlPrinterStateChangeListener.Stub() {
		@Throws(RemoteException::class)
		override fun onPrintFinish() {}
		@Throws(RemoteException::class)
		override fun onPrintError(errorCode: Int) {}
		@Throws(RemoteException::class)
		override fun onPrintOutOfPaper() {}
	}
}
