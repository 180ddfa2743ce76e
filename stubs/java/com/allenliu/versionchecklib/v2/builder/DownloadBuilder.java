/* Stand-in for CheckVersionLib (com.allenliu.versionchecklib.v2.builder.DownloadBuilder), not served by any
   registry. executeMission(context): for requestVersion() it GETs the request url with OkHttp on a background
   thread and, on the main thread, calls onRequestVersionSuccess(this, body) (HTTP 2xx) or
   onRequestVersionFailure(message); a non-null UIData from the listener, or the UIData of downloadOnly(), is shown
   in an AlertDialog (title, content, download url). This stand-in for the update service does not download. */
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadBuilder {
    private static final String TAG = "AllenVersionChecker";

    private final RequestVersionBuilder requestVersionBuilder;
    private UIData uiData;
    private boolean showDownloadingDialog = true;

    public DownloadBuilder(RequestVersionBuilder requestVersionBuilder, UIData uiData) {
        this.requestVersionBuilder = requestVersionBuilder;
        this.uiData = uiData;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean show) {
        // In this stub the flag only changes the text logged when the update is accepted; the
        // library uses it to show a progress dialog while it downloads.
        this.showDownloadingDialog = show;
        return this;
    }

    public void executeMission(final Context context) {
        if (requestVersionBuilder == null) {
            showVersionDialog(context, uiData);
            return;
        }
        final String url = requestVersionBuilder.getRequestUrl();
        final RequestVersionListener listener = requestVersionBuilder.getListener();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String failure = null;
                try {
                    if (url == null) {
                        throw new IllegalArgumentException("no request url set");
                    }
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .build();
                    try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
                        ResponseBody rb = response.body();
                        String text = rb != null ? rb.string() : "";
                        if (response.isSuccessful()) {
                            body = text;
                        } else {
                            failure = "HTTP " + response.code() + " " + response.message();
                        }
                    }
                } catch (Exception e) {
                    failure = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final String okBody = body;
                final String failMsg = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (failMsg != null) {
                            listener.onRequestVersionFailure(failMsg);
                            return;
                        }
                        UIData data = listener.onRequestVersionSuccess(DownloadBuilder.this, okBody);
                        if (data != null) {
                            uiData = data;
                            showVersionDialog(context, data);
                        }
                    }
                });
            }
        }, "version-request").start();
    }

    private void showVersionDialog(Context context, UIData data) {
        if (data == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final String downloadUrl = data.getDownloadUrl();
        String message = data.getContent();
        if (downloadUrl != null && !downloadUrl.isEmpty()) {
            message = message + "\n\n" + downloadUrl;
        }
        // Accepting only logs the download url; the library downloads the file at that url.
        new AlertDialog.Builder(context)
                .setTitle(data.getTitle())
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) ->
                        Log.i(TAG, "update accepted, download url " + downloadUrl
                                + (showDownloadingDialog ? " (downloading dialog requested)" : "")
                                + ": the stand-in service does not download"))
                .show();
    }
}
