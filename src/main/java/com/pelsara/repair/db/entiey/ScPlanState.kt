/*
 * Pairs a result state's numeric id with its display name.
 */
package com.pelsara.repair.db.entiey

/**
 * 安检结果状态
 */
class ScPlanState {
    var id: Int? = null
    var stateName: String? = null
}
