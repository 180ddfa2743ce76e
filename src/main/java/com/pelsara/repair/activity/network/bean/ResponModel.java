/*
 * Generic response envelope that Gson fills from the repair server: a success flag and message, a
 * typed data payload, a page count, and the file URL string that a photo upload returns.
 */
package com.pelsara.repair.activity.network.bean;

/**
 * 报修平台接口的返回结构
 */
public class ResponModel<T> {
    private boolean success;
    private String message;
    private T data;
    private int totalPage;
    private String fileurl;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public String getFileurl() {
        return fileurl;
    }
}
