/*
 * Gson fills the department name and phone from the DepartName and TelePhone JSON keys.
 */
package com.pelsara.repair.activity.repair.bean

import com.google.gson.annotations.SerializedName

data class ContactInfo(
    @SerializedName("DepartName") val departName: String,
    @SerializedName("TelePhone") val telePhone: String
)
