package com.pelsara.repair.activity.bean

data class BlackData(
        var CreateDate: String?,
        var OptName: String?,
        var Reason: String?,
        var State:String?
)
