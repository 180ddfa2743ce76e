package com.pelsara.repair.service.vo

class PlanUserInfoVo {
     var address: String? = null
     var affiliatedBook: String? = null
     var arrears: Double? = null
     var balance: Double? = null
     var cateId: Int? = null
     var chaoBiaoOrder: Int? = null
     var chargeBooksId: String? = null
     var chargerId: String? = null
     var companyId: Int? = null
     /**
      * Fee, grand total and limit figures are strings, unlike the Double arrears, balance, price
      * and lateFee.
      */
     var fee1: String? = null
     var fee2: String? = null
     var fee3: String? = null
     var gasCode: String? = null
     var gasPurchaseCount: Int? = null
     var gasType: Int? = null
     var gasTypeId: Int? = null
     var grandTotal1: String? = null
     var grandTotal2: String? = null
     var grandTotal3: String? = null
     var huanbiaoGasCount: Int? = null
     /**
      * These flags are Int values, not Boolean.
      */
     var isJiKaConvert: Int? = null
     var isLadder: Int? = null
     var ladderType: String? = null
     var lastChargePointer: Int? = null
     var lastFeeDate: String? = null
     var lastReplaceGas: String? = null
     var lateFee: Double? = null
     var limited1: String? =null
     var limited2: String? = null
     var memberName: String? =null
     var memberPhone: String? = null
     var memberStatus: String? = null
     var openGasDate: String? = null
     var price: Double? = null
     var rdql: String? = null
     var rdqlRemaining: String? = null
     var useType: String? = null
     var userCode: String? = null
     var username: String? =null
}
