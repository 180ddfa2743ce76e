/*
 * Room entity for the plan_bean table with a caller-supplied string key; two extra properties
 * forward to the isDownload and isTemporaryPlan columns.
 */
package com.pelsara.repair.db.entiey

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "plan_bean")
class ScPlan
{
    @PrimaryKey(autoGenerate = false)
    @NonNull
    var id: String? = null
    var planName: String? = null
    var huShu: Int? = null
    var checkerName: String? = null
    var createDate: String? = null
    var createMan: String? = null
    var planDate: String? = null
    var villageName: String? = null
    var planId: Int? = null
    var yplanId: Int? = null
    var isTemporaryPlan: Int? = null
    var cycleId: Int? = null
    var corpId: Int? = null
    var checkType: Int? = null

    var isDownload: Int? = null
    // the plan screens and the sync write these two under the names without "is"
    var download: Int? get() = isDownload
        // Renamed because isDownload's setter already compiles to setDownload; Java callers use
        // setDownloadValue.
        @JvmName("setDownloadValue") set(value) { isDownload = value }
    var temporaryPlan: Int? get() = isTemporaryPlan
        @JvmName("setTemporaryPlanValue") set(value) { isTemporaryPlan = value }
}
