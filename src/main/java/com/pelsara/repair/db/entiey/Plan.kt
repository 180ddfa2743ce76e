/*
 * Room entity mapped to the plan table; each property becomes a nullable column except the key.
 */
package com.pelsara.repair.db.entiey

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "plan")
class Plan {
    /**
     * Room makes this key column NOT NULL, so id must be set before insert.
     */
    @PrimaryKey
    @NonNull
    var id: String? = null
    var planId: Int? = null
    var companyId: Int? = null
    var planName: String? = null
    var booksName: String? = null
    var startDate: String? = null
    var chargerId: Int? = null
    var username: String? = null
    var totalRecords: Int? = null
    var downloadNum: Int? = null
    var processCopiedNum: Int? = null
    var processNotCopiedNum: Int? = null
}
