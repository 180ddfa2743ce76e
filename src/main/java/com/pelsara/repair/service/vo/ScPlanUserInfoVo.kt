package com.pelsara.repair.service.vo

class ScPlanUserInfoVo {
     val ajaddress: String? = null
     var AccountBalance: Double? = null
     val Address: String? = null
     val Biaomodel: String? = null
     val biaoxiang: String? = null
     val FactoryName: String? = null
     val LastChangeMeterDate: String? = null
     val LastChargeDate: String? = null
     val LastChargePointer: Double? = null
     val LastSafeDate: String? = null
     val MeterNumber: String? = null
     val MeterType: Int? = null
     val MobilePhone: String? = null
     val OtherDanger: String? = null
     val PlanID: Int? = null
     val rownumber: Int? = null
     val SongQiDate: String? = null
     val TotalBuyGas: Double? = null
     val UserID: String? = null
     val UserName: String? = null
     val VillageID: Int? = null
     val VillageName: String? = null
     val WaterType: String? =null
}
