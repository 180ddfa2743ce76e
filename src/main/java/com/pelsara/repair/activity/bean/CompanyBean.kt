/*
 * A mutable Serializable company record. All fields have defaults, so a no-argument construction
 * works.
 */
package com.pelsara.repair.activity.bean

import java.io.Serializable

data class CompanyBean(
        var name: String? = null,
        var print:Boolean = false,
        var cbUrl: String? = null,
        var scUrl :String? = null
): Serializable
