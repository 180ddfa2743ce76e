/* Stand-in for CheckVersionLib (com.allenliu.versionchecklib.v2.builder.RequestVersionBuilder), not served by any
   registry: the version request (a GET of the url); request(listener) gives the DownloadBuilder whose
   executeMission(context) sends it. */
package com.allenliu.versionchecklib.v2.builder;

import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

public class RequestVersionBuilder {
    private String requestUrl;
    private RequestVersionListener listener;

    public RequestVersionBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public DownloadBuilder request(RequestVersionListener listener) {
        this.listener = listener;
        return new DownloadBuilder(this, null);
    }

    String getRequestUrl() {
        return requestUrl;
    }

    RequestVersionListener getListener() {
        return listener;
    }
}
