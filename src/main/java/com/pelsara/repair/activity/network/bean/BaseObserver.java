/*
 * Delivers each RxJava item to onSuccess as tag-stripped text, or to onFailure when nothing is
 * left after stripping; stream errors also go to onFailure with code -1. onSubscribe saves the
 * Disposable used by cancleRequest. If a Context was supplied, it either disposes at once when
 * offline or shows a loading dialog on request. onError, onComplete and cancleRequest each finish
 * by hiding that dialog.
 */
package com.pelsara.repair.activity.network.bean;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {
    private final Context mContext;
    private final boolean mShowDialog;
    private Disposable disposable;

    public BaseObserver() {
        this.mContext = null;
        this.mShowDialog = false;
    }

    public BaseObserver(Context context) {
        this.mContext = context;
        this.mShowDialog = false;
    }

    public BaseObserver(Context context, boolean showDialog) {
        this.mContext = context;
        this.mShowDialog = showDialog;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        if (mContext == null)
            return;
        if (!isConnected(mContext)) {
            ToastUtils.toastInfo("未连接网络");
            if (!d.isDisposed())
                d.dispose();
        } else {
            // The context must be an Activity when showDialog is true, because of the cast below.
            if (mShowDialog)
                ToastUtils.toastLoading((Activity) mContext);
        }
    }

    @Override
    public void onNext(T t) {
        // Removes each <...> tag and each CRLF pair. For example, "<p></p>\r\n" leaves "", which
        // the check below sends to onFailure, while "<p>42</p>" yields "42".
        String response = t.toString().replaceAll("<.*?>|\r\n", "");
        if (!TextUtils.isEmpty(response)) {
            onSuccess((T) response);
        } else {
            // Empty text counts as a failure with a null throwable and code -1, without going
            // through onError.
            onFailure(null, -1, "获取数据失败");
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, -1, RxExceptionUtil.exceptionHandler(e));
        if (disposable != null && disposable.isDisposed()) {
            disposable.dispose();
        }
        hidDialog();
    }

    @Override
    public void onComplete() {
        if (disposable != null && disposable.isDisposed()) {
            disposable.dispose();
        }
        hidDialog();
    }

    public void hidDialog() {
        if (mShowDialog && mContext != null) {
            ToastUtils.dismissTipDialog();
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (net == null) {
            return false;
        }
        return net.isAvailable();
    }

    public void cancleRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            hidDialog();
        }

    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e, int errorCode, String msg);
}
