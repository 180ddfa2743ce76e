/*
 * Carries one meter reading whose PascalCase JSON keys Gson maps onto camelCase properties through
 * SerializedName.
 */
package com.pelsara.repair.activity.bean

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so keys absent from the JSON stay null.
 */
data class HcDataBean(
    @SerializedName("CurrentTotalGas") var currentTotalGas: Double?,
    @SerializedName("MeterNumber") var meterNumber: String?,
    @SerializedName("MeterState") var meterState: String?,
    @SerializedName("TodayMeterPointer") var todayMeterPointer: Double?,
    @SerializedName("UploadDate") var uploadDate: String?,
    @SerializedName("YesterdayMeterPointer") var yesterdayMeterPointer: Double?
)
