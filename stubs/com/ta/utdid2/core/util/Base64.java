// Stand-in for the UTDID SDK's Base64: Android's Base64 with the same flags.
package com.ta.utdid2.core.util;

public class Base64 {
    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
