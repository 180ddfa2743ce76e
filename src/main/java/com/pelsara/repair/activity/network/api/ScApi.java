/*
 * Lazily builds one cached ScApiService on the getBxUrl address, which RepairApi also uses, but
 * without the "api/" suffix. getApiUrl creates it once under a class lock, and reSetApiToken
 * clears the cache so the next call rebuilds.
 */
package com.pelsara.repair.activity.network.api;

import com.pelsara.repair.activity.network.apiservice.ScApiService;
import com.pelsara.repair.activity.network.retrifit.InterceptorLog;
import com.pelsara.repair.activity.network.retrifit.RetrofitClient;
import com.pelsara.repair.core.util.SystemConst;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ScApi extends RetrofitClient {


    /**
     * Volatile so that a thread passing the unlocked null check in getApiUrl sees a fully built
     * service.
     */
    private static volatile ScApiService mApiUrl;


    public static ScApiService getApiUrl() {
        if (mApiUrl == null) {
            synchronized (ScApi.class) {
                if (mApiUrl == null) {
                    mApiUrl = new ScApi().getRetrofit();
                }
            }
        }
        return mApiUrl;
    }

    public static void reSetApiToken() {
        mApiUrl = null;
    }

    private ScApi() {

    }

    @Override
    protected String getBaseUrl() {
        String url = SystemConst.getInstance().getBxUrl();
        return url;
    }

    public ScApiService getRetrofit() {
        return getRetrofit(initOkHttpClient()).create(ScApiService.class);
    }

    /**
     * Uses the same 30-second timeouts and InterceptorLog as CbApi, with retry on connection
     * failure.
     */
    @Override
    public OkHttpClient initOkHttpClient() {
        //自定义Retrofit初始化OkHttpClient
        OkHttpClient OkHttpClient = new OkHttpClient().newBuilder().readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new InterceptorLog())
                .retryOnConnectionFailure(true)
                .build();

        return OkHttpClient;
    }

}
