/*
 * Pairs a name with an integer value, read by Gson from the Name and Value keys.
 */
package com.pelsara.repair.activity.bean

import com.google.gson.annotations.SerializedName

data class InstructDLL(@SerializedName("Name") var name: String?, @SerializedName("Value") var value: Int?)
