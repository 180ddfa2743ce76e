package com.pelsara.repair.db.entiey

/**
 * One household's safety-check record within a plan. Every field except status is nullable, so a
 * value that was never filled in stays null instead of becoming 0 or an empty string.
 */
class ScPlanUserInfo {

    var id: String? = null//用户id
    var userId: String? = null//用户编码值
    var userName: String? = null//用户姓名
    var mobilePhone: String? = null//手机号码
    var villageId: Int? = null//小区ID
    var villageName: String? = null//小区名字
    var address: String? = null//用气地址
    var safeCheckDate: String? = null//安检时间
    var receptionist: String? = null//受检人
    var checkType: Int? = null//检查类型
    var relationship: String? = null//与用户的关系
    var memo: String? = null//编号Id
    var factoryName: String? = null//厂商名称
    var gasEquipRqbgl: Int? = null//燃气报警器 1 合格 2 不合格
    var gasMeterSecurity: Int? = null//燃气表加封 1合格 2不合格
    var gasEquipBwrg: Int? = null//燃气表具 燃气管道 燃气阀门 燃气综合不完好率 1合格 2不合格
    var gasEquipRqrsq: Int? = null//燃气热水器
    var gasEquipRql: Int? = null//燃气 联动阀
    var gasEquipOther: Int? = null//燃气其他
    var gasEquipOtherValue: String? = null//燃气其他备注
    var dangerClose: Int? = null//隐患问题  门窗 1 合格 2不合格
    var dangerImmobility: Int? = null//隐患问题  不动火区
    var dangerChannelDamage: Int? = null//隐患问题  通道堵塞
    var dangerContent: String? = null//隐患问题  存在的问题
    var dangerImages1: String? = null//隐患问题  存在的问题图片
    var dangerOther: String? = null//隐患问题  其他
    var planStatus: String? = null//状态
    var biaomodel: String? = null//表厂
    var biaoxiang: String? = null//表箱
    var meterType: Int? = null//燃气表种类

    var wcz: Int? = null//ywc
    var planId: Int? = null//计划id
    var yl: Double? = null//用量
    var autograph: String? = null//签名ID
    var imgs: String? = null//相片ID
    var totalNum: Int? = null//总数
    var songQiDate: String? = null//提交流量时间
    var meterNumber: String? = null//表身码
    var lastChargePointer: String? = null//抄表指针
    var meterBalance: Double? = null//表余额
    var accountBalance: Double? = null//账户余额
    var meterPhoto: String? = null//表照片
    var waterType: String? = null//燃气表的类型
    var otherDanger: String? = null//其他危险源
    var rownumber: Int? = null//第几行
    var lastChargeDate: String? = null//最后操作日期
    var totalBuyGas: String? = null//总购气

    var xianGouType: Int? = null//是否限购

    var latitudeMemo: String? = null//纬度
    var longitudeMemo: String? = null//经度

    /**
     * The only non-null field. New records start at 0 (not submitted), so the status can be
     * compared without a null check.
     */
    var status: Int = 0//0未提交 1提交中 2提交完成 3提交失败
    var matter: Int? = null//燃气报警器 1合格 2不合格

    /**
     * This is the only storage for the flag; the repeat property below reads and writes this same
     * value.
     */
    var isRepeat: Int? = null
    // the check forms write it under the name without "is"
    var repeat: Int? get() = isRepeat
        /**
         * Both isRepeat and repeat would compile to a JVM setter named setRepeat and clash, so
         * this setter gets another name. The getters differ (isRepeat and getRepeat), so they need
         * no renaming.
         */
        @JvmName("setRepeatValue") set(value) { isRepeat = value }
    var isrecheck: Int? = null//是否复检

    var ajaddress: String? = null//安检地址

    var checkEducationName: String? = null//检查内容
    var voicePath: String? = null//录音地址
    var voiceName: String? = null//录音名称
    var lastChangeMeterDate: String? = null//上次换表时间
    var lastSafeDate: String? = null//上次安检时间
    var dataUpdate: Int? = null //是否需要同步到平台


}
