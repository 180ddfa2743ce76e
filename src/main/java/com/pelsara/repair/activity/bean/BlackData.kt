/*
 * A Gson-mapped record with creation date, operator name, reason and state, all nullable strings.
 */
package com.pelsara.repair.activity.bean

import com.google.gson.annotations.SerializedName

data class BlackData(
        @SerializedName("CreateDate") var createDate: String?,
        @SerializedName("OptName") var optName: String?,
        @SerializedName("Reason") var reason: String?,
        @SerializedName("State") var state:String?
)
