/*
 * Holds a nullable code, message and typed result, each starting as null.
 */
package com.pelsara.repair.core.vo

class ResultVo<T> {
    val code: Int? = null
    val msg: String? = null
    val result: T? = null
}
