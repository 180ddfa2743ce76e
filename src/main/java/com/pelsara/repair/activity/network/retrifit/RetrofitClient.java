/*
 * Builds a Retrofit instance against the base URL that a subclass supplies. It sits on an OkHttp
 * client with 30-second read, connect and write timeouts and request logging. Callers create the
 * client with initOkHttpClient and pass it to getRetrofit.
 */
package com.pelsara.repair.activity.network.retrifit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit 基类：子类给出服务器地址
 */
public abstract class RetrofitClient {

    protected abstract String getBaseUrl();

    public Retrofit getRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public OkHttpClient initOkHttpClient() {
        return new OkHttpClient().newBuilder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new InterceptorLog())
                .build();
    }
}
