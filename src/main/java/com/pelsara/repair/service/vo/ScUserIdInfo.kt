package com.pelsara.repair.service.vo

import com.google.gson.annotations.SerializedName

/**
 * Wraps one "GasUserID" key, and gasUserID stays null when that key is absent.
 */
class ScUserIdInfo {
     @SerializedName("GasUserID") val gasUserID: String? = null
}
