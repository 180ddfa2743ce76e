package com.pelsara.repair.activity.bean

data class InstructDLL(var Name: String?, var Value: Int?)
