package com.pelsara.repair.activity.bean

import com.google.gson.annotations.SerializedName

//历史安检数据-安检用户

class ScUserHistoryBean {
    /**
     * Annotated properties read the capitalised JSON key, so their Kotlin names can change without
     * breaking parsing.
     */
    @SerializedName("UserID") val userID: String? = null//用户号
    /**
     * Gson matches unannotated properties on their own name, so renaming any of them stops that
     * key being read. The codes stay strings and are never parsed into numbers.
     */
    val MeterYL: String? = null//压力（1：2500pa 2：3000pa 3：5000pa 4：2000pa 5：6000pa 6：10000pa 7:       8:3500pa）
    @SerializedName("CheckContentName") val checkContentName: String? = null//安检内容名称(111111)
    @SerializedName("OtherDanger") val otherDanger: String? = null//其他隐患
    val ThisMeterPointer: String? = null//读表数
    val Spare1: String? = null//已排除隐患描述
    val CheckEducationName: String? = null//安全教育内容(100001)
    @SerializedName("IsReCheck") val isReCheck: String? = null//是否复检
    val GasEquip: String? = null//燃气设备(1到14)
    val CheckType: String? = null//安检类型1,2,3
    @SerializedName("SafeCheckDate") val safeCheckDate: String? = null//检查日期
    @SerializedName("SafeChecker") val safeChecker: String? = null//安检人名称
    val Receptionist: String? = null//安检接待人名称
    val IsPG: String? = null//是否隐蔽工程
    val IsCorrective: String? = null//是否整改
    val IsInstallBGL: String? = null//是否安装报警
    val Relationship: String? = null//与安检人员关系
    val MeterBalance: String? = null//表内剩余气量
    @SerializedName("MeterNumber") val meterNumber: String? = null//表号
    val Memo: String? = null//备注
    @SerializedName("SafeStateName") val safeStateName: String? = null//安全状态
    val CannotBuyGas: String? = null//不能购气原因
}
