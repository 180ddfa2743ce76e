/*
 * Stores the Application for code that has no Context; initContext must run before getApplication,
 * which otherwise throws on the unset lateinit field.
 */
package com.pelsara.repair.core.util

import android.app.Application
import android.content.Context

/**
 * 全局Context
 */
object LeoUtils {

    private lateinit var context: Application

    @JvmStatic
    fun initContext(application: Application) {
        context = application
    }

    @JvmStatic
    fun getApplication(): Context = context
}
