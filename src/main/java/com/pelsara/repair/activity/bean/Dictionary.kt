/*
 * A Gson-mapped dictionary entry: name and value plus MfName and MfID, all nullable.
 */
package com.pelsara.repair.activity.bean

import com.google.gson.annotations.SerializedName

data class Dictionary(
        @SerializedName("Name") var name: String?,
        @SerializedName("Value") var value: String?,
        @SerializedName("MfName") var mfName: String?,
        @SerializedName("MfID") var mfID: String?
)
