/*
 * Passes each line that OkHttp's logging interceptor emits to LogUtils.d.
 */
package com.pelsara.repair.core.util

import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger :HttpLoggingInterceptor.Logger{
    override fun log(message: String) {
        LogUtils.d(message)
    }

}
