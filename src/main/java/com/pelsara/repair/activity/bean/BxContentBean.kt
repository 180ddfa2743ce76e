/*
 * An immutable Serializable value holding hours, text and value strings.
 */
package com.pelsara.repair.activity.bean

import java.io.Serializable

data class BxContentBean(
        val hours: String,
        val text: String,
        val value: String
) : Serializable
