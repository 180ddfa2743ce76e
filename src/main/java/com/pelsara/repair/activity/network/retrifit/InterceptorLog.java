/*
 * Wraps an OkHttp logging interceptor set to BODY level, so the request and response lines,
 * headers and bodies of each call go to HttpLogger while the call passes on through the chain.
 */
package com.pelsara.repair.activity.network.retrifit;

import com.pelsara.repair.core.util.HttpLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 请求日志
 */
public class InterceptorLog implements Interceptor {

    private final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY);

    @Override
    public Response intercept(Chain chain) throws IOException {
        return logging.intercept(chain);
    }
}
