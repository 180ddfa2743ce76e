package com.pelsara.repair.activity.sc

import android.text.TextUtils
import com.google.gson.Gson
import com.pelsara.repair.activity.network.api.ScApi
import com.pelsara.repair.activity.network.bean.BaseObserver
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.bus.MemberQueryBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.core.util.FileUtils
import com.pelsara.repair.core.util.ImageUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.db.constants.YesOrNo
import com.pelsara.repair.db.dao.ScPlanDao
import com.pelsara.repair.db.dao.ScPlanUserInfoDao
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class ScMemberDetailNewActivity : BasePrintActivity() {
    internal var scPlanUserInfo: ScPlanUserInfo? = null
    private lateinit var scUser: ScUser
    internal var checkType = -1 //检查类型
    private var autoList = ArrayList<String>()


    // Gathers the check fields, photos, signature, voice and location into a request and uploads it
    fun updateData() {
        val params = ArrayList<Any>()
        ToastUtils.toastLoading(this)
        val scPlan = ScPlanDao.getInsterce(this).queryByPlan(checkType, scPlanUserInfo?.planId!!)
        //隐患检查
        val map = HashMap<String, Any?>()
        map["checkType"] = checkType
        //用户Id
        map["userid"] = scPlanUserInfo?.userId!!
        //本次读数
        if (scPlanUserInfo?.lastChargePointer!=null && scPlanUserInfo?.lastChargePointer!!.isNotEmpty()) {
            map["thisMeterPointer"] = scPlanUserInfo?.lastChargePointer!!
        } else {
            map["thisMeterPointer"] = "0"
        }
        map["PlanDetialID"] = scPlanUserInfo?.planId!!
        //登录账号姓名
        map["safeChecker"] = scUser.realname!!
        //气量
        map["yl"] = scPlanUserInfo?.yl!!.toDouble()
        //安检日期
        if (TextUtils.isEmpty(scPlanUserInfo?.safeCheckDate)) {
            map["safeCheckDate"] = DateUtil.getDateTime("yyyy-MM-dd")
        } else {
            map["safeCheckDate"] = scPlanUserInfo?.safeCheckDate!!
        }

        //用户照片
        if (scPlanUserInfo?.imgs != null && scPlanUserInfo?.imgs!!.length > 0) {
            val imglist = scPlanUserInfo?.imgs!!.split(",")
            for (i in 1..imglist.size) {
                when (i) {
                    1 -> {
                        map["ZCphoto1"] = StringUtil.uuid()
                        map["ZCphoto1Bytestr"] = ImageUtils.encodeImage(imglist[i - 1])!!
                    }
                    2 -> {
                        map["ZCphoto2"] = StringUtil.uuid()
                        map["ZCphoto2Bytestr"] = ImageUtils.encodeImage(imglist[i - 1])!!
                    }
                    3 -> {
                        map["ZCphoto3"] = StringUtil.uuid()
                        map["ZCphoto3Bytestr"] = ImageUtils.encodeImage(imglist[i - 1])!!
                    }
                    4 -> {
                        map["ZCphoto4"] = StringUtil.uuid()
                        map["ZCphoto4Bytestr"] = ImageUtils.encodeImage(imglist[i - 1])!!
                    }
                    5 -> {
                        map["ZCphoto5"] = StringUtil.uuid()
                        map["ZCphoto5Bytestr"] = ImageUtils.encodeImage(imglist[i - 1])!!
                    }
                }
            }
        }
        //仪表照片
        if (scPlanUserInfo?.meterPhoto != null && scPlanUserInfo?.meterPhoto!!.length > 0) {
            map["MeterPhoto"] = StringUtil.uuid()
            map["MeterPhotoBytestr"] = ImageUtils.encodeImage(scPlanUserInfo?.meterPhoto)!!
        }
        //备注
        map["memo"] = if (scPlanUserInfo?.memo != null) scPlanUserInfo?.memo!! else ""
        //联系方式
        if (scPlanUserInfo?.mobilePhone != null) {
            map["Phone"] = scPlanUserInfo?.mobilePhone!!
        }
        //是否需要二次检查
        if (scPlanUserInfo?.isrecheck == null) {
            map["isrecheck"] = 0
        } else {
            map["isrecheck"] = scPlanUserInfo?.isrecheck!!
        }
        //隐患台账编号
        map["DangerTZNumber"] = ""
        map["IsCorrective"] = 0
        //检查结果
        map["SafeStateName"] = scPlanUserInfo?.planStatus!!
        //公司id
        map["CompanyID"] = scUser.corpId!!
        //用户类型
        map["RoleName"] = scUser.roleName!!
        //隐患内容
        if (scPlanUserInfo?.planStatus == "隐患") {
            if (scPlanUserInfo?.dangerContent != null)
                map["AllCheckContentName"] = scPlanUserInfo?.dangerContent!!
            else
                map["AllCheckContentName"] = ""
        } else {
            map["AllCheckContentName"] = ""//无隐患内容
        }
        //类型id
        map["SafeTypeID"] = scPlan.cycleId!!
        //计划id
        map["YPlanID"] = scPlan.yplanId!!
        //操作员id
        map["OptID"] = scUser.optUserId!!
        //受检人
        map["Receptionist"] = scPlanUserInfo?.receptionist!!
        //受检人关系
        map["Relationship"] = scPlanUserInfo?.relationship!!
        //燃气使用证书
        if (scPlanUserInfo?.checkEducationName != null) {
            map["CheckEducationName"] = "燃气使用证书"
        } else {
            map["CheckEducationName"] = ""
        }
        //以下参数默认值为空
        map["CorrectiveWayName"] = ""
        map["GasEquip"] = ""

        //可能为空
        if (scPlanUserInfo?.wcz != null) {
            map["NumProblem"] = scPlanUserInfo?.wcz!!
        }
        if (scPlanUserInfo?.dangerOther != null) {
            map["OtherDanger"] = scPlanUserInfo?.dangerOther!!
        } else {
            map["OtherDanger"] = ""
        }
        if (scPlanUserInfo?.yl != null) {

            map["MeterBalance"] = scPlanUserInfo?.yl!!
        }

        map["XianGouType"] = "否"
        //用户名
        map["UserName"] = scPlanUserInfo?.userName!!
        //用户地址
        if (scPlanUserInfo?.address != null) {
            map["UserAddress"] = scPlanUserInfo?.address!!
        } else {
            map["UserAddress"] = ""
        }
        LogUtils.v(".......autograph:" + scPlanUserInfo?.autograph)
        //签名
        if (scPlanUserInfo?.autograph != null && scPlanUserInfo?.autograph!!.length > 0) {
            map["SignPhoto"] = StringUtil.uuid()
            map["SignPhotoBytestr"] = ImageUtils.encodeImage(scPlanUserInfo?.autograph!!)!!
        } else {
            map["SignPhotoBytestr"] = ""
        }

        //隐患照片
        if (scPlanUserInfo?.dangerImages1 != null && scPlanUserInfo?.dangerImages1!!.length > 0) {

            val imagelist = scPlanUserInfo?.dangerImages1!!.split(",")
            for (i in 1..imagelist.size) {
                when (i) {
                    1 -> {
                        map["Photo1"] = StringUtil.uuid()
                        map["PhotoBytestr1"] = ImageUtils.encodeImage(imagelist[i - 1])!!
                    }
                    2 -> {
                        map["Photo2"] = StringUtil.uuid()
                        map["PhotoBytestr2"] = ImageUtils.encodeImage(imagelist[i - 1])!!
                    }
                    3 -> {
                        map["Photo3"] = StringUtil.uuid()
                        map["PhotoBytestr3"] = ImageUtils.encodeImage(imagelist[i - 1])!!
                    }
                    4 -> {
                        map["Photo4"] = StringUtil.uuid()
                        map["PhotoBytestr4"] = ImageUtils.encodeImage(imagelist[i - 1])!!
                    }
                    5 -> {
                        map["Photo5"] = StringUtil.uuid()
                        map["PhotoBytestr5"] = ImageUtils.encodeImage(imagelist[i - 1])!!
                    }
                }
            }
        }

        //语音文件
        if (autoList.size > 0) {
            val file_name = autoList[0].substring(autoList[0].lastIndexOf("/") + 1, autoList[0].lastIndexOf("."))
            map["Filename"] = file_name
            map["Bytestr"] = FileUtils.getVoiceList_one(scPlanUserInfo?.voicePath)!!
        }
        //安检定位
        map["LatitudeMemo"] = scPlanUserInfo?.latitudeMemo!!
        map["LongitudeMemo"] = scPlanUserInfo?.longitudeMemo!!


        params.add(map)
        val str = Gson().newBuilder().disableHtmlEscaping().create().toJson(params).toString()
        val requestMap = HashMap<String, String>()
        requestMap["info"] = str
        ScApi.getApiUrl().AddCheckDetailInfo(requestMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(result: String) {
                        if (result == "成功") {
                            scPlanUserInfo!!.dataUpdate = YesOrNo.yes.key
                            ScPlanUserInfoDao.getInsterce(this@ScMemberDetailNewActivity).edit(scPlanUserInfo!!, checkType)
                            ToastUtils.dismissTipDialog()
                            ToastUtils.toastSuccess("上传成功")
                            jumpNext() //----查询下一个用户
                            EventBus.getDefault().post(MemberQueryBus())//刷新首页
                        } else {
                            ToastUtils.dismissTipDialog()
                            ToastUtils.toastFail("上传失败,请查看数据是否正确")
                        }
                    }

                    override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                        ToastUtils.dismissTipDialog()
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils.toastFail(errorMsg!!)
                        } else {
                            ToastUtils.toastFail("未知错误")
                        }
                    }
                })
    }

}
