package com.pelsara.repair.activity.bean

import java.util.ArrayList

data class UserControlsBean(
    var Addr: String?,
    var BlackListData: ArrayList<BlackData>?,
    var BlackState: String?,
    var Code: Int?,
    var FactoryName: String?,
    var GasUserID: String?,
    var InstructDLL: ArrayList<InstructDLL>?,
    var InstructData: ArrayList<InstructData>?,
    var Message: String?,
    var MeterNumber: String?,
    var UserName: String?,
    var StatueName: String?,
    var Memo: String?,
    var MeterType: String?,
    var GasUserState: String?,
    var AccountBalance: Double?,
    var OwnFeeMoney: Double?,
)
