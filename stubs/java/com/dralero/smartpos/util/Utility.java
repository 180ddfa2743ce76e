/* Stand-in for the Dralero SmartPOS SDK (com.dralero.smartpos.util.Utility), not served by any registry:
   isMoreParam(parcel) tells the in-tree Parcelables whether unread data (the optional extras map) is left. */
package com.dralero.smartpos.util;

import android.os.Parcel;

public final class Utility {
    private Utility() {
    }

    public static boolean isMoreParam(Parcel in) {
        return in != null && in.dataAvail() > 0;
    }
}
