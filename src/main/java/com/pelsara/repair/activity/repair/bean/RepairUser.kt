package com.pelsara.repair.activity.repair.bean

import java.io.Serializable

data class RepairUser(
    val DepartID: String,
    val DepartName: String,
    val Gender: String,
    val RoleNames: String,
    val TelePhone: String,
    val UserID: String,
    val UserName: String,
    var GasUserType: String,
) : Serializable
