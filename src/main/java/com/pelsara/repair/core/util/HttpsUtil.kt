/*
 * Holds one lazily created Retrofit instance built on a plain OkHttpClient with a Jackson
 * converter and an RxJava2 call adapter, created by getInstance on first use.
 */
package com.pelsara.repair.core.util

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

class HttpsUtil private constructor() {

    private var mRetrofit: Retrofit? = null

    private val client = OkHttpClient()

    init {
        initRetrofit()
    }


    private fun initRetrofit() {
        mRetrofit = retrofit2.Retrofit.Builder()
            .client(client)
            .addConverterFactory(JacksonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * Kotlin 双重校验锁单例
     *
     */
    companion object {
        @Volatile
        private var instance: HttpsUtil? = null

        fun getInstance() =
            instance ?: synchronized(HttpsUtil::class.java) {
                // The second null check, inside the lock, stops two threads that both saw null
                // from each building an instance; @Volatile makes the stored instance visible to
                // every thread.
                instance ?: HttpsUtil().also { instance = it }
            }
    }
}
