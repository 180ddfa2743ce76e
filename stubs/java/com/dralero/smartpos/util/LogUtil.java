/* Stand-in for the Dralero SmartPOS SDK (com.dralero.smartpos.util.LogUtil), not served by any registry. */
package com.dralero.smartpos.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void print(String message) {
        Log.d("SmartPOS", String.valueOf(message));
    }
}
