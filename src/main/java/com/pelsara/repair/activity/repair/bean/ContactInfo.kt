package com.pelsara.repair.activity.repair.bean

data class ContactInfo(
    val DepartName: String,
    val TelePhone: String
)
