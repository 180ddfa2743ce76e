/* Stand-in for ImageSelector (com.donkingliang.imageselector.utils.StringUtils), not served by any registry. */
package com.donkingliang.imageselector.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }
}
