package com.pelsara.repair.activity.bean

data class InstructData(
    var CreateDate: String?,
    var Id: Int?,
    var IsCancelState: Int?,
    var IsRepeatSend: Int?,
    var Issued: Int?,
    var MeterNumber: String?,
    var TypeName: String?
)
