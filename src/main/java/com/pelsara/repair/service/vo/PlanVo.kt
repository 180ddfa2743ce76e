package com.pelsara.repair.service.vo

class PlanVo {
     val ChargeBooksName: String? = null
     val ChargerID: Int? = null
     val CompanyID: Int? = null
     val IsDownLoad: Int? = null
     val PlanID: Int? = null
     val PlanName: String? = null
     val PlanStartDate: String? = null
     val TotalRecords: Int? = null
     val tyzid: Int? = null
}
