/*
 * Lazily builds one cached CbApiService whose base address is read from the company configuration.
 * getApiUrl creates it once under a class lock and hands a client from initOkHttpClient to the
 * inherited getRetrofit(OkHttpClient). reSetApiToken clears the cache, so the next call rebuilds
 * against whatever address is configured then.
 */
package com.pelsara.repair.activity.network.api;

import com.pelsara.repair.activity.network.apiservice.CbApiService;
import com.pelsara.repair.activity.network.retrifit.InterceptorLog;
import com.pelsara.repair.activity.network.retrifit.RetrofitClient;
import com.pelsara.repair.core.util.SystemConst;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CbApi extends RetrofitClient {


    /**
     * Volatile so that a thread passing the unlocked null check in getApiUrl sees a fully built
     * service.
     */
    private static volatile CbApiService mApiUrl;


    public static CbApiService getApiUrl() {
        if (mApiUrl == null) {
            synchronized (CbApi.class) {
                if (mApiUrl == null) {
                    mApiUrl = new CbApi().getRetrofit();
                }
            }
        }
        return mApiUrl;
    }

    public static void reSetApiToken() {
        mApiUrl = null;
    }

    private CbApi() {

    }

    @Override
    protected String getBaseUrl() {
        String url = SystemConst.getInstance().getCompanyConfig().getCbUrl();
        return url;
    }

    public CbApiService getRetrofit() {
        return getRetrofit(initOkHttpClient()).create(CbApiService.class);
    }

    /**
     * Read, connect and write each time out after 30 seconds, and every request passes through
     * InterceptorLog.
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
