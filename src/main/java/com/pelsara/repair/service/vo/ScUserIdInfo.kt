package com.pelsara.repair.service.vo

class ScUserIdInfo {
     val GasUserID: String? = null
}
