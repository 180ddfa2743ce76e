package com.pelsara.repair.activity.repair.bean

import java.io.Serializable

data class RepairInfo(
    val BusinessType: String/*工单类型*/,
    val ChangeMemo: String/*返修原因*/,
    val DispatchID: String/*派工ID*/,
    val Memo: String/*描述*/,
    val PGDate: String/*派工时间*/,
    val RepairAddress: String/*报修地址*/,
    val RepairContent: String/*报修内容*/,
    val RepairDate: String/*报修时间*/,
    val RepairID: String/*报修ID*/,
    val RepairLimitTime: String/*限制时间*/,
    val AppointmentDate: String/*预约时间*/,
    val RepairMan: String/*报修人员*/,
    val RepairPhone: String/*手机号码*/,
    val RepairUserName: String/*报修用户*/,
    val ReportWay: String/*报修方式*/,
    val Sign: String/*说明*/,
    val PGMan: String/*派工人员*/,
    val AfterPhoto1: String/*图一*/,
    val AfterPhoto2: String/*图二*/,
    val AfterPhoto3: String/*图三*/,
    val OverTime: String/*完成时间*/,
    val RepairSummary: String/*完结概述*/,
    val State: String,
    val ProjectType: String/*工程类型*/
) : Serializable
