/*
 * Holds the status code and message that Gson reads from a response body.
 */
package com.pelsara.repair.activity.network.bean;

/**
 * 物联网表指令、黑名单接口的返回结构：retCode 为 "00" 表示成功
 */
public class ResModel {
    private String retCode;
    private String message;

    public String getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }
}
