/*
 * Room entity for the plan_user_info table, one row per id, with every other property stored as a
 * nullable column; amounts and dates are kept as text, and counts and flags as integers.
 */
package com.pelsara.repair.db.entiey

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "plan_user_info")
class PlanUserInfo {
    @PrimaryKey
    @NonNull
    var id: String? = null
    /**
     * Unlike in Plan, planId and chargerId are strings here, so joining or filtering against
     * Plan's integer columns needs a conversion.
     */
    var planId: String? = null
    var cateId: Int? = null
    var address: String? = null
    var memberPhone: String? = null
    var memberName: String? = null
    var userCode: String? = null
    var memberStatus: String? = null
    var chargeBooksId: String? = null
    var isJiKaConvert: Int? = null
    var isLadder: Int? = null
    var processDate: String? = null
    var gasCode: String? = null
    var cbyUsername: String? = null
    var useType: String? = null
    var ladderType: String? = null
    var arrears: String? = null
    var price: String? = null
    var level1GasFee: String? = null
    var level2GasFee: String? = null
    var level3GasFee: String? = null
    var limited1: String? = null
    var limited2: String? = null
    var huanbiaoGasCount: Int? = null
    var rdqlRemaining: String? = null
    var balance: String? = null
    var lastFeeDate: String? = null
    var grandTotal1: String? = null
    var grandTotal2: String? = null
    var grandTotal3: String? = null
    var openGasDate: String? = null
    var lastReplaceGas: String? = null
    var isCopied: Int? = null
    var status: Int? = null


    /**
     * Fees are strings stored as TEXT, so sums or comparisons need parsing first; comparing them
     * as text would order "10" before "9".
     */
    var fee: String? = null

    var fee1: String? = null
    var fee2: String? = null
    var fee3: String? = null
    var rdql: String? = null

    var lateFee: String? = null
    var gasPurchaseCount: Int? = null
    var gasType: Int? = null
    var currentGasPointer: Int? = null
    var lastChargePointer: Int? = null
    var chargerId: String? = null
    var username: String? = null
    var affiliatedBook: String? = null
    var gasTypeId: Int? = null
    var companyId: Int? = null
    var chaoBiaoOrder: Int? = null

}
