/* Stand-in for the Dralero SmartPOS SDK (com.dralero.smartpos.util.HexUtil), not served by any registry:
   the short <-> 2-byte big-endian ("high byte first") conversions the in-tree DRLParam uses. */
package com.dralero.smartpos.util;

public final class HexUtil {
    private HexUtil() {
    }

    public static byte[] shortToBytesHigh(short value) {
        return new byte[]{(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }

    public static short bytes2shortHigh(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            return 0;
        }
        return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }
}
