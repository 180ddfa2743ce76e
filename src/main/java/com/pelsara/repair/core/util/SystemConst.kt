/*
 * Gives one shared instance through which the app saves and loads session data: the login user,
 * the repair-platform user, the company config, per-user temporary info and three service URLs.
 * Every method delegates to PreferenceUtil under a fixed key, or under the user id for temporary
 * info. Nothing is cached in this class, so each getter reads from PreferenceUtil again on every
 * access.
 */
package com.pelsara.repair.core.util

import com.pelsara.repair.activity.bean.CompanyBean
import com.pelsara.repair.activity.bean.LoginUser
import com.pelsara.repair.activity.bean.TempUserInfo
import com.pelsara.repair.activity.repair.bean.RepairUser

/**
 * 静态常量工具类
 */
class SystemConst {

    /**
     * holder is created when the companion initialises instance, so one SystemConst serves every
     * caller.
     */
    private object SingletonHolder{
        val holder = SystemConst()
    }

    companion object {
        @JvmField
        val instance : SystemConst = SingletonHolder.holder

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * These strings are the storage keys, so renaming one leaves data saved under the old key
     * unreachable through this class.
     */
    private val SC_URL = "sc_url"//手工抄表地址
    private val REPAIR_URL = "repair_url"//报修平台地址
    private val CB_URL = "cb_url"//采保系统地址
    private val COMPANY_CONFIG = "company_config"//公司配置信息
    private val LOGIN_USER = "login_user"//公共登录人信息
    private val REPAIR_USER = "repair_user"//报修平台用户信息


    /**
     * 获取某个人的临时信息
     * @userId 用户id
     */
    fun getTempUser(userId: String?) : TempUserInfo? {
        // The user id itself is the key, so each user has a separate entry; a null id is passed on
        // unchanged.
        return PreferenceUtil.getByClass(userId, TempUserInfo::class.java)
    }

    fun saveTempData(userId:String?, tempUserInfo: TempUserInfo){
        PreferenceUtil.putByClass(userId, tempUserInfo)
    }

    val loginUser: LoginUser? get() {
        return PreferenceUtil.getByClass(LOGIN_USER, LoginUser::class.java)
    }

    fun saveLoginUser(user: LoginUser) {
        PreferenceUtil.putByClass(LOGIN_USER, user)
    }

    val repairUser: RepairUser? get() {
        return PreferenceUtil.getByClass(REPAIR_USER, RepairUser::class.java)
    }

    fun delRepairUser() {
        PreferenceUtil.removeByClass(REPAIR_USER,RepairUser::class.java)
    }

    fun saveRepairUser(user: RepairUser) {
        PreferenceUtil.putByClass(REPAIR_USER, user)
    }

    /**
     * 获取公司配置或者设备鉴权信息
     */
    val companyConfig: CompanyBean? get() {
        return PreferenceUtil.getByClass(COMPANY_CONFIG, CompanyBean::class.java)
    }

    fun saveCompanyConfig(companyBean: CompanyBean) {
        PreferenceUtil.putByClass(COMPANY_CONFIG, companyBean)
    }

    /**
     * 删除某个人的临时信息
     */
    fun deleteTempData(userId: String?) {
        PreferenceUtil.removeByClass(userId, TempUserInfo::class.java)
    }

    fun saveScUrl(url:String){
        PreferenceUtil.put(SC_URL, url)
    }

    val scUrl: String get() {
        // The cast throws ClassCastException if the value stored under this key is not a String;
        // getCbUrl and getBxUrl cast the same way.
        return PreferenceUtil.get(SC_URL, "") as String
    }

    fun saveCbUrl(url:String) {
        PreferenceUtil.put(CB_URL, url)
    }

    fun getCbUrl():String {
        return PreferenceUtil.get(CB_URL, "") as String
    }

    fun saveBxUrl(url:String) {
        PreferenceUtil.put(REPAIR_URL, url)
    }

    fun getBxUrl():String {
        return PreferenceUtil.get(REPAIR_URL, "") as String
    }
}
