package com.pelsara.repair.service.vo

import com.google.gson.annotations.SerializedName

class PlanVo {
     @SerializedName("ChargeBooksName") val chargeBooksName: String? = null
     @SerializedName("ChargerID") val chargerID: Int? = null
     @SerializedName("CompanyID") val companyID: Int? = null
     @SerializedName("IsDownLoad") val isDownLoad: Int? = null
     @SerializedName("PlanID") val planID: Int? = null
     @SerializedName("PlanName") val planName: String? = null
     @SerializedName("PlanStartDate") val planStartDate: String? = null
     @SerializedName("TotalRecords") val totalRecords: Int? = null
     /**
      * Without an annotation, tyzid uses its own name as the key under Gson's default naming.
      */
     val tyzid: Int? = null
}
