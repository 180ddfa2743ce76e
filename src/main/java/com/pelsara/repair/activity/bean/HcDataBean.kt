package com.pelsara.repair.activity.bean

data class HcDataBean(
    var CurrentTotalGas: Double?,
    var MeterNumber: String?,
    var MeterState: String?,
    var TodayMeterPointer: Double?,
    var UploadDate: String?,
    var YesterdayMeterPointer: Double?
)
