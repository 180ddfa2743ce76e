/*
 * Login screen with two sign-in paths that end in different home screens. The sub button resets
 * the CbApi, ScApi and RepairApi tokens, validates the form and the saved repair server address,
 * and waits on a worker thread for a JPush registration ID. It then calls the repair userLogin
 * endpoint. On success it stores the first RepairUser and the typed credentials in SystemConst and
 * opens HomeActivity. The scLogin button asks ScMemberService instead, rewrites the ScUserDao user
 * row and opens IndexActivity. savePassword is shared state: the checkbox sets it, and saveLocal
 * and checkValue read it.
 */
package com.pelsara.repair.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface

import com.google.gson.JsonParser
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.CompanyFactory
import com.pelsara.repair.activity.bean.LoginUser
import com.pelsara.repair.activity.network.api.CbApi
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseGsonObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.repair.bean.RepairUser
import com.pelsara.repair.config.Attribute
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.MD5Util
import com.pelsara.repair.core.util.MeterReaderUtils
import com.pelsara.repair.core.util.SnackbarUtil
import com.pelsara.repair.core.util.SystemConst
import com.pelsara.repair.db.dao.ScUserDao
import com.pelsara.repair.service.ScMemberService
import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.login.*

class LoginActivity: BaseActivity() {

    // Mirrors the checkbox; it decides whether saveLocal keeps the password and whether checkValue
    // stores 1 or 0 as the last ScUserDao field.
    private var savePassword = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.login)
        setStatusBar()

        //回填用户名、密码
        var loginUser = SystemConst.getInstance().loginUser
        // With no saved LoginUser, both fields stay empty.
        if(loginUser != null) {
            name.setText(Editable.Factory.getInstance().newEditable(loginUser.userName))
            password.setText(Editable.Factory.getInstance().newEditable(loginUser.userPwd))
        }

        // The tokens are reset before repairLogincheck runs, so the reset happens even when
        // validation then stops the attempt.
        sub.setOnClickListener{
            //重新设置Api
            CbApi.reSetApiToken()
            ScApi.reSetApiToken()
            RepairApi.reSetApiToken()
            repairLogincheck()
        }

        config.setOnClickListener {
            openConfig()
        }

        scLogin.setOnClickListener { login() }

        checkBox.setOnCheckedChangeListener{ buttonView, isChecked ->
            LogUtils.v("......."+isChecked)
            savePassword = isChecked
        }
        // Runs after the listeners are set; an existing repair user goes straight to HomeActivity
        // and this screen finishes unseen.
        if(SystemConst.getInstance().repairUser != null) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()

        }
    }

    //报修前检测
    fun repairLogincheck() {
        //校验用户名密码非空
        hideKeyboard(sub)
        // Text is trimmed first, so a whitespace-only entry counts as empty.
        if (name.getText().trim().length <= 0) {
            SnackbarUtil.showError(name, "账号不允许为空")
            return
        }
        if (password.getText().trim().length <= 0) {
            SnackbarUtil.showError(password, "密码不允许为空")
            return
        }
        //检查用户配置情况
        if (TextUtils.isEmpty(SystemConst.getInstance().getBxUrl())) {
            ToastUtils.toastFail("请查看服务器地址是否保存？")
            return
        }

        // This dialog is dismissed only in repairLogin's onSuccess or onFailure callbacks.
        ToastUtils.toastLoading(this)

        //获取registrationId,并回调登陆
        val timer = Thread(Runnable {
            // 如果耗时操作，可以放在另一个线程，完成后再显示给用户
            var registrationId: String? = JPushInterface.getRegistrationID(this)
            Logger.i("registrationId", registrationId)
            // Polls JPush on the worker thread until it returns a non-null ID, then switches to
            // the UI thread, because repairLogin reads the views.
            while (registrationId == null) {
                registrationId = JPushInterface.getRegistrationID(this)
            }
            runOnUiThread {
                repairLogin(registrationId!!)
            }
        })
        timer.start()
    }

    fun repairLogin(registrationId:String) {

        val apiService = RepairApi.getApiUrl()
        // The trimmed name is sent as is, while the password is sent as MD5Util.digest2 of the
        // trimmed text.
        apiService.userLogin(name.getText().trim().toString(),MD5Util.digest2(password.getText().trim().toString()), registrationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :BaseGsonObserver<List<RepairUser>>() {
                    override fun onSuccess(result: List<RepairUser>?) {
                        ToastUtils.dismissTipDialog()

                        // Only the first returned user is kept; an empty list just closes the
                        // dialog and leaves the user on this screen without a message.
                        if(result!!.isNotEmpty()) {
                            SystemConst.getInstance().saveRepairUser(result[0])
                            //保存用户信息
                            var user: LoginUser = LoginUser(null, null)
                            user.userName = name.getText().trim().toString()
                            user.userPwd = password.getText().trim().toString()
                            SystemConst.getInstance().saveLoginUser(user)

                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()

                        }
                    }

                    override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                        ToastUtils.dismissTipDialog()
                        ToastUtils.toastFail(errorMsg!!)
                    }
                })
    }

    // Same field checks as repairLogincheck, but this path does not need a server address or a
    // registration ID.
    fun login() {
        //校验用户名密码非空
        hideKeyboard(sub)
        if (name.getText().trim().length <= 0) {
            SnackbarUtil.showError(name, "账号不允许为空")
            return
        }
        if (password.getText().trim().length <= 0) {
            SnackbarUtil.showError(password, "密码不允许为空")
            return
        }

        val dialog = getDialog()
        dialog?.showLoading()
        Thread(Runnable {
            // Untrimmed text is sent here, although checkValue stores the trimmed values.
            val result = ScMemberService.getLogin(this@LoginActivity, name.getText().toString(), password.getText().toString())
            runOnUiThread {
                getDialog()?.hideLoading()
                checkValue(result)
            }
        }).start()
    }

    fun checkValue(value: String) {
        // An empty reply means wrong credentials; any other reply is parsed as a JSON array whose
        // first element holds the user fields.
        if (value.length <= 0) {
            SnackbarUtil.showError(name, "账号或密码错误")
        } else {

            //save local
            saveLocal()

            val user = JsonParser().parse(value).asJsonArray[0].asJsonObject

            //清除用户信息并重写
            ScUserDao.getInsterce(this).delAll()
            ScUserDao.getInsterce(this).add(
                    name.getText().trim().toString(), //UserCode
                    password.getText().trim().toString(),//UserPwd
                    user.get("OptUserID").asInt,//OptUserID
                    user.get("RealName").asString,//RealName
                    user.get("RoleName").asString,//RoleName
                    user.get("CorpID").asInt,//ScCorpID
                    user.get("CorpName").asString,//CorpName
                    if (savePassword) 1 else 0
            )

            val loginIntent = Intent(this, IndexActivity::class.java)
            startActivity(loginIntent)
            finish()
        }
    }

    // Builds a company config from COMPANY_TYPE and the two stored URLs and saves it, then saves
    // the name, with the password only when savePassword is true and otherwise an empty string.
    private fun saveLocal(){
        val factory = CompanyFactory()
        val newCompany = factory.getCompany(MeterReaderUtils.COMPANY_TYPE, Attribute.getUrl(this), Attribute.getScUrl(this))

        SystemConst.getInstance().saveCompanyConfig(newCompany)

        // Reads the config back from SystemConst for logging; the !! throws if nothing was stored.
        val config = SystemConst.getInstance().companyConfig
        Logger.i(config!!.name + "+" + config.print + "+" + config.cbUrl + "+" + config.scUrl)

        //save input
        SystemConst.getInstance().saveLoginUser(LoginUser(name.getText().trim().toString(), if (savePassword) password.getText().trim().toString() else ""));
    }

    // Opens the settings screen without finishing, so Back returns to this form.
    fun openConfig() {
        val configIntent = Intent(this, ConfigActivity::class.java)
        startActivity(configIntent)
    }
}
