/*
 * Turns a request failure into a message for the user, chosen by exception type: host or
 * connection failures, timeouts, HTTP errors with their status code, and JSON or state parse
 * errors each get fixed text, and anything else shows its own message.
 */
package com.pelsara.repair.activity.network.bean;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 网络请求异常的提示文字
 */
public class RxExceptionUtil {

    public static String exceptionHandler(Throwable e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "网络连接失败，请检查服务器地址";
        } else if (e instanceof SocketTimeoutException) {
            return "请求超时";
        } else if (e instanceof HttpException) {
            return "服务器错误：" + ((HttpException) e).code();
        } else if (e instanceof JsonParseException || e instanceof IllegalStateException) {
            return "数据解析错误";
        }
        return "未知错误：" + e.getMessage();
    }
}
