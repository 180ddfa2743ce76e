/*
 * Holds one private nullable id, null until something assigns it.
 */
package com.pelsara.repair.service.vo

class MemberVo {
     private var id: String? = null
}
