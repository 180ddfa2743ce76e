/*
 * Holds one instruction record; only id is renamed from the JSON key Id, while the other
 * properties already match their keys by name.
 */
package com.pelsara.repair.activity.bean

import com.google.gson.annotations.SerializedName

data class InstructData(
    var CreateDate: String?,
    @SerializedName("Id") var id: Int?,
    var IsCancelState: Int?,
    var IsRepeatSend: Int?,
    var Issued: Int?,
    var MeterNumber: String?,
    var TypeName: String?
)
