package com.pelsara.repair.service.vo

import com.google.gson.annotations.SerializedName

class ScPlanUserInfoVo {
     /**
      * ajaddress, biaoxiang and rownumber lack annotations, so under Gson's default naming their
      * keys match the Kotlin names exactly.
      */
     val ajaddress: String? = null
     /**
      * accountBalance is the only var here, so it alone can be changed after parsing.
      */
     @SerializedName("AccountBalance") var accountBalance: Double? = null
     @SerializedName("Address") val address: String? = null
     @SerializedName("Biaomodel") val biaomodel: String? = null
     val biaoxiang: String? = null
     @SerializedName("FactoryName") val factoryName: String? = null
     @SerializedName("LastChangeMeterDate") val lastChangeMeterDate: String? = null
     @SerializedName("LastChargeDate") val lastChargeDate: String? = null
     /**
      * LastChargePointer is a Double here, while PlanUserInfoVo keeps lastChargePointer as an Int.
      */
     @SerializedName("LastChargePointer") val lastChargePointer: Double? = null
     @SerializedName("LastSafeDate") val lastSafeDate: String? = null
     @SerializedName("MeterNumber") val meterNumber: String? = null
     @SerializedName("MeterType") val meterType: Int? = null
     @SerializedName("MobilePhone") val mobilePhone: String? = null
     @SerializedName("OtherDanger") val otherDanger: String? = null
     @SerializedName("PlanID") val planID: Int? = null
     val rownumber: Int? = null
     @SerializedName("SongQiDate") val songQiDate: String? = null
     @SerializedName("TotalBuyGas") val totalBuyGas: Double? = null
     @SerializedName("UserID") val userID: String? = null
     @SerializedName("UserName") val userName: String? = null
     @SerializedName("VillageID") val villageID: Int? = null
     @SerializedName("VillageName") val villageName: String? = null
     @SerializedName("WaterType") val waterType: String? =null
}
