/*
 * Holds one gas user's account and meter record as Gson parses it from JSON. Most fields bind to
 * capitalised keys through SerializedName; Code and Message have no annotation, so their Kotlin
 * names must match the JSON keys exactly.
 */
package com.pelsara.repair.activity.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * No parameter has a default, so Kotlin callers must pass all seventeen. Only instructDLL allows
 * null list elements.
 */
data class UserControlsBean(
    @SerializedName("Addr") var addr: String?,
    @SerializedName("BlackListData") var blackListData: ArrayList<BlackData>?,
    @SerializedName("BlackState") var blackState: String?,
    var Code: Int?,
    @SerializedName("FactoryName") var factoryName: String?,
    @SerializedName("GasUserID") var gasUserID: String?,
    @SerializedName("InstructDLL") var instructDLL: ArrayList<InstructDLL?>?,
    @SerializedName("InstructData") var instructData: ArrayList<InstructData>?,
    var Message: String?,
    @SerializedName("MeterNumber") var meterNumber: String?,
    @SerializedName("UserName") var userName: String?,
    @SerializedName("StatueName") var statueName: String?,
    @SerializedName("Memo") var memo: String?,
    @SerializedName("MeterType") var meterType: String?,
    @SerializedName("GasUserState") var gasUserState: String?,
    @SerializedName("AccountBalance") var accountBalance: Double?,
    @SerializedName("OwnFeeMoney") var ownFeeMoney: Double?,
)
