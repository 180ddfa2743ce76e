/*
 * Holds one customer's gas-meter inspection record as a flat set of nullable properties. It covers
 * identity and address, meter and purchase history, the inspection plan, hazard findings,
 * installed appliances, photo and signature references, and location notes. Every property is a
 * mutable var that defaults to null, so a record can start empty and be filled one field at a
 * time, and a missing value stays null rather than becoming zero or blank. Flags and categories
 * are stored as Int codes, and most dates and readings are stored as String; accountBalance is the
 * only Double.
 */
package com.pelsara.repair.activity.bean

import java.io.Serializable

/**
 * As a data class, equals, hashCode, toString, copy and the componentN functions all cover every
 * constructor property in declaration order. Inserting or reordering a property therefore shifts
 * componentN numbering and breaks positional constructor calls, while named arguments are
 * unaffected. Because every parameter has a default, the JVM class also gets a no-argument
 * constructor. No serialVersionUID is declared, so Java serialization derives one from the class's
 * structure, and changing the properties makes earlier serialized instances unreadable.
 */
data class TempUserInfo(
        var id: String? = null,              //ID
        var checkType:Int?=null,
        var userId: String? = null,          //用户编号,燃气卡号,其他情况下返回用户编号及状态
        var userName: String? = null,        //客户姓名
        var address: String? = null,         //详细地址,
        var ajaddress:String ?=null,
        var mobilePhone: String? = null,     //电话号码
        var totalBuyGas: String? = null, //总购气
        var lastChangeMeterDate: String? = null, //最后换表日
        var meterNumber: String? = null,     //燃气表ID，
        var meterType: Int? = null,           //燃气表类型
        var songQiDate: String? = null,      //最后送气日
        var lastChargePointer: String? = null, //上期表数
        var villageName: String? = null,     //小区名称
        var factoryName: String? = null,    //开户商名称
        var rownumber: Int? = null,          //记录号

        var lastChargeDate: String? = null,//最后一次购气日期
        var villageId: Int? = null, //小区编码
        var planId: Int? = null,    //任务计划id
        var lastSafeDate: String? = null,   //上次检查日期
        var biaoxiang: String? = null,  //表向
        var biaomodel: String? = null,   //燃气表型号
        var waterType: String? = null,  //热水器种类
        var otherDanger: String? = null,   //其他火灾隐患

        var planStatus: String? = null,//任务计划状态
        var status: Int? = null,     //用户状态
        var dataUpdate: Int? = null,   //数据更新
        var totalNum: Int? = null,       //用户总数

        var dangerClose: Int? = null,//表底阀关闭
        var dangerImmobility: Int? = null,  //热水器阀门固定
        var dangerChannelDamage: Int? = null,//个别通道破损
        var dangerOther: String? = null,//其他


        var dangerImages1: String? = null,//隐患照片
        var dangerContent: String? = null, //隐患情况
        var meterPhoto: String? = null,//表数照片
        var yl: String? = null,        //表内压力
        var meterBalance: String? = null,    //表内余量

        var gasEquipRql: Int? = null,        //燃气灶
        var gasEquipRqrsq: Int? = null,      //燃气热水器
        var gasEquipRqbgl: Int? = null,      //燃气壁挂炉
        var gasEquipBwrg: Int? = null,
        var gasEquipOther: Int? = null,
        var gasEquipOtherValue: String?= null,

        var imgs: String? = null,                //现场所有照片 一张全景  两张四张同灶向
        var memo: String? = null,                 //检查内容

        var isrecheck: Int? = null,
        var checkEducationName:String?=null,
        var autograph: String? = null,   //签字id

        var matter: Int? = null,
        var wcz: Int? = null,   //风复测值

        var xianGouType: Int?=null,   //1 燃气灶门关 膜片 锅盖  ,2 才购气  3 水关阀门

        var gasMeterSecurity: Int? = null,    //燃气表安全位置
        var receptionist: String? = null,     //接待人
        var relationship: String? = null ,     //接待人关系
        //余额
        var accountBalance: Double? = null,
        var latitudeMemo: String? = null,
        var voicePath: String? = null,
        var longitudeMemo: String? = null
) : Serializable
