/* Stand-in for the Dralero SmartPOS SDK (com.dralero.smartpos.util.CompactUtil), not served by any registry:
   tells the in-tree Parcelables (EmvTransData, PinInfo, MacInfo) which parcel layout the installed SmartPOS
   service speaks. It reads the version of the package com.dralero.smartposservice when a Context is given
   and the package is installed; otherwise (instance(null), as those callers do) it assumes the current
   layout, version 3.1.0. */
package com.dralero.smartpos.util;

import android.content.Context;

public final class CompactUtil {
    public static final String SERVICE_PACKAGE = "com.dralero.smartposservice";
    private static final String DEFAULT_VERSION = "3.1.0";

    private static volatile CompactUtil instance;

    private final String versionName;

    private CompactUtil(String versionName) {
        this.versionName = versionName;
    }

    public static CompactUtil instance(Context context) {
        CompactUtil current = instance;
        if (current != null && (context == null || !DEFAULT_VERSION.equals(current.versionName))) {
            return current;
        }
        synchronized (CompactUtil.class) {
            String version = null;
            if (context != null) {
                try {
                    version = context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0).versionName;
                } catch (Exception e) {
                    version = null;
                }
            }
            if (instance == null || version != null) {
                instance = new CompactUtil(version != null ? version : DEFAULT_VERSION);
            }
            return instance;
        }
    }

    public String getVerionName() {
        return versionName;
    }

    /** EmvTransData layout: 1 = the old one (offline flag written twice), 2 = current. */
    public int choseTransData() {
        return versionName.compareTo("3.0.0") >= 0 ? 2 : 1;
    }

    /** PinInfo layout: 1 = without the V8 mask flag, 2 = with it. */
    public int chonsePinInfo() {
        return versionName.compareTo("3.0.0") >= 0 ? 2 : 1;
    }
}
