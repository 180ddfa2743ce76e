/*
 * Older login screen that identifies a meter reader by user name alone. MemberService.getLogin
 * runs on a worker thread, and the reply comes back to the UI thread. A reply of "0" shows an
 * error. Any other reply opens a confirmation dialog. Confirming replaces the stored UserDao row
 * and opens IndexActivity.
 */
package com.pelsara.repair.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView

import com.pelsara.repair.R
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.SnackbarUtil
import com.pelsara.repair.db.dao.UserDao
import com.pelsara.repair.service.MemberService

import kotlinx.android.synthetic.main.login.*

class LoginActivityBak: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.login)
        setStatusBar()
        sub.setOnClickListener{
            login()
        }

        config.setOnClickListener {
            openConfig()
        }

        //已经有登录的直接进入首页
        if(UserDao.getInsterce(this).queryOne() != null) {
            startActivity(Intent(this, IndexActivity::class.java))
            finish()
        }
    }

    fun login() {
        //校验用户名密码非空
        hideKeyboard(sub)
        if (name.getText().trim().length <= 0) {
            SnackbarUtil.showError(name, "账号不允许为空")
           return
        }
        // The password must be filled in, although login never sends it.
        if (password.getText().trim().length <= 0) {
            SnackbarUtil.showError(password, "密码不允许为空")
            return
        }

        val dialog = getDialog()
        dialog?.showLoading()
        Thread(Runnable {

            // Only the untrimmed name is passed to the service.
            val result = MemberService.getLogin(this@LoginActivityBak, name.getText().toString())
            runOnUiThread {
                getDialog()?.hideLoading()
                checkValue(result)
            }
        }).start()
    }

    fun checkValue(value: String) {
        // Any reply other than "0" is shown as the reader's name beside the typed name, for the
        // user to confirm.
        if (value.equals("0")) {
            SnackbarUtil.showError(name, "无此抄表员")
        } else {
            val context = this;
            val v = LayoutInflater.from(context).inflate(R.layout.login_dialog, null)//自定义布局
            v.findViewById<TextView>(R.id.message).setText("请确认你是抄表员\r\n【" + value + "(" + name.text + ")】")
            AlertDialog.Builder(context)
                    .setView(v)
                    .setTitle("系统提示")
                    .setPositiveButton("确认") { _, _ ->
                        //清除用户信息并重写
                        UserDao.getInsterce(context).delAll()
                        UserDao.getInsterce(context).add(name.text.toString(), value)

                        context.startActivity(Intent(context, IndexActivity::class.java))
                        finish()
                    }
                    .setNeutralButton("取消", null)
                    .create()
                    .show()
        }
    }

    fun openConfig() {
        val configIntent = Intent(this, ConfigActivity::class.java)
        startActivity(configIntent)
    }
}
