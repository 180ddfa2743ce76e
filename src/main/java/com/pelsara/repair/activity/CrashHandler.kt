/*
 * Installs a process-wide uncaught-exception handler that logs each crash with its thread name,
 * then hands it to the default handler that was in place when init ran, so the usual crash
 * handling still follows.
 */
package com.pelsara.repair.activity

import android.content.Context
import com.orhanobut.logger.Logger

/**
 * 全局捕获异常：记录日志后交给系统默认处理
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init(context: Context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, e: Throwable) {
        Logger.e(e, "uncaught exception in " + thread.name)
        defaultHandler?.uncaughtException(thread, e)
    }

    companion object {
        private val instance = CrashHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
