/* Stand-in for CheckVersionLib (com.allenliu.versionchecklib.v2.callback.RequestVersionListener), not served by any
   registry: told the body of the version request (return the update to offer, or null for none) or the failure. */
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result);

    void onRequestVersionFailure(String message);
}
