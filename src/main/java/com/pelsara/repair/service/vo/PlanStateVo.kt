package com.pelsara.repair.service.vo

class PlanStateVo {
     val ID: Int? = null
     val StateName: String? = null
}
