package com.pelsara.repair.activity.bean

data class Dictionary(
        var Name: String?,
        var Value: String?,
        var MfName: String?,
        var MfID: String?
)
