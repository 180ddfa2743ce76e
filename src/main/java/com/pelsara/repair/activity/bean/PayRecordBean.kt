/*
 * Describes one payment record; every property is nullable and named in PascalCase.
 */
package com.pelsara.repair.activity.bean

data class PayRecordBean(
    var BusinessDate: String?,
    var GasUserID: String?,
    var PayMoney: Double?,
    var PayWayName: String?,
    var UserName: String?
)
