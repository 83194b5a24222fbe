// Stand-in for the UTDID SDK's int helper: the four bytes of an int, big-endian.
package com.ta.utdid2.core.util;

public class IntUtils {
    public static byte[] getBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
