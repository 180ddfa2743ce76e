/*
 * Lazily builds one cached RepairApiService rooted at the getBxUrl address plus an "api/" segment,
 * decoding bodies with Gson and returning RxJava2 Observables. getApiUrl creates it once under a
 * class lock, and reSetApiToken clears the cache so the next call picks up a changed address.
 * Unlike CbApi and ScApi, it keeps the inherited initOkHttpClient.
 */
package com.pelsara.repair.activity.network.api;

import com.pelsara.repair.activity.network.apiservice.RepairApiService;
import com.pelsara.repair.activity.network.retrifit.RetrofitClient;
import com.pelsara.repair.core.util.SystemConst;
import com.orhanobut.logger.Logger;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RepairApi extends RetrofitClient {


    private static volatile RepairApiService mApiUrl;


    public static RepairApiService getApiUrl() {
        if (mApiUrl == null) {
            synchronized (RepairApi.class) {
                if (mApiUrl == null) {
                    mApiUrl = new RepairApi().getRetrofit();
                }
            }
        }
        return mApiUrl;
    }

    public static void reSetApiToken() {
        mApiUrl = null;
    }


    private RepairApi() {

    }

    @Override
    protected String getBaseUrl() {
        // The appended segment ends in a slash, as Retrofit requires of a base URL path; a value
        // of "h/" yields "h/api/".
        String baseUrl = SystemConst.getInstance().getBxUrl() + "api/";
        Logger.i(baseUrl);
        return baseUrl;
    }


    public RepairApiService getRetrofit() {
        return getRetrofit(initOkHttpClient()).create(RepairApiService.class);
    }


    @Override
    public synchronized Retrofit getRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

}
