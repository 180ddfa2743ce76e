/*
 * Lets the user change their password through one of two paths, chosen on each click of the submit
 * button. When SystemConst holds a repair user, it sends MD5 digests of the stored login password
 * and the new one to RepairApi on an io thread. On success it saves the new plain password into
 * the stored login user. Otherwise it calls ScMemberService.editPassword on a plain thread for the
 * ScUser loaded from ScUserDao and reports the string result through checkValue. onCreate must run
 * first, since it fills the two fields both paths read.
 */
package com.pelsara.repair.activity.sc

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.LoginUser
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.bean.BaseGsonObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.MD5Util
import com.pelsara.repair.core.util.SnackbarUtil
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.db.entiey.ScUser
import com.pelsara.repair.service.ScMemberService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScEditPasswordActivity : BaseActivity(){


    /**
     * Read from SystemConst in onCreate; the repair path sets its userPwd and saves it back
     * through SystemConst.
     */
    private lateinit var logUser: LoginUser
    /**
     * Assigned only when the DAO returns a login row; _sub reads it, so that path needs a stored
     * row.
     */
    private lateinit var scUser: ScUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sc_edit_pwd)
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { _-> finish() }
        // The check runs at click time, so a repair user stored after onCreate still switches to
        // the repair path.
        findViewById<Button>(R.id.sub).setOnClickListener { _-> if (SystemConst.getInstance().repairUser != null) _subRepair() else _sub() }
        ScUserDao.getInsterce(this).queryLoginOne()?.let { scUser = it }

        // The !! throws when no login user is stored, so this screen needs a prior login.
        logUser = SystemConst.getInstance().loginUser!!

    }

    fun _subRepair() {

        if (findViewById<EditText>(R.id.password).text.trim().isEmpty()) {
            SnackbarUtil.showError(findViewById(R.id.password), "新密码不允许为空")
            return
        }

        if (findViewById<EditText>(R.id.confirmPassword).text.trim().isEmpty()) {
            SnackbarUtil.showError(findViewById(R.id.password), "确认新密码不允许为空")
            return
        }

        // Both sides are trimmed before comparing, so "abc " and "abc" count as equal.
        if(findViewById<EditText>(R.id.password).text.trim().toString() !=  findViewById<EditText>(R.id.confirmPassword).text.trim().toString()){
            SnackbarUtil.showError(findViewById(R.id.password), "密码不一致")
            return
        }

        val loginUser = SystemConst.getInstance().loginUser!!
        // The old password is not typed here; it is the stored plain value, digested on the spot.
        val userpwd = MD5Util.digest2(loginUser.userPwd)

        val newPwd = MD5Util.digest2(findViewById<EditText>(R.id.password).text.trim().toString())

        RepairApi.getApiUrl().changePassWord(SystemConst.getInstance().repairUser!!.userID,userpwd,newPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseGsonObserver<String>() {
                    override fun onSuccess(value: String?) {
                        // Saves the trimmed plain text, not the digest, so the next change digests
                        // it again at the step above.
                        logUser.userPwd = findViewById<EditText>(R.id.password).text.trim().toString()
                        SystemConst.getInstance().saveLoginUser(logUser)
                        ToastUtils.toastSuccess("修改成功")
                    }

                    override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                        ToastUtils.dismissTipDialog()
                        ToastUtils.toastFail(errorMsg!!)
                    }
                })
    }

    fun _sub() {

        if (findViewById<EditText>(R.id.password).text.trim().isEmpty()) {
            SnackbarUtil.showError(findViewById(R.id.password), "新密码不允许为空")
            return
        }
        if (findViewById<EditText>(R.id.confirmPassword).text.trim().isEmpty()) {
            SnackbarUtil.showError(findViewById(R.id.password), "确认新密码不允许为空")
            return
        }
        if(findViewById<EditText>(R.id.password).text.trim().toString() !=  findViewById<EditText>(R.id.confirmPassword).text.trim().toString()){
            SnackbarUtil.showError(findViewById(R.id.password), "密码不一致")
            return
        }
        Thread(Runnable {
            // Sends the untrimmed text, unlike the repair path: "abc " passes the checks as "abc"
            // but is sent with its space.
            val value = ScMemberService.editPassword(this@ScEditPasswordActivity, scUser.optUserId, findViewById<EditText>(R.id.password).text.toString())
            runOnUiThread {
                dialog?.hideLoading()
                checkValue(value)
            }
        }).start()
    }

    /**
     * Only the exact string "true" counts as success; then the screen closes, otherwise it stays
     * open for another try.
     */
    fun checkValue(value: String) {
        if ("true" == value) {
            Toast.makeText(this@ScEditPasswordActivity, "修改成功", Toast.LENGTH_LONG).show()
            finish()
        } else {
            Toast.makeText(this@ScEditPasswordActivity, "修改失败", Toast.LENGTH_LONG).show()
        }
    }
}
