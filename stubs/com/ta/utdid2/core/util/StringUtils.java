// Stand-in for the UTDID SDK's string helpers: emptiness test and a 32-bit hash of a text.
package com.ta.utdid2.core.util;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }

    public static int hash(String str) {
        return str == null ? 0 : str.hashCode();
    }
}
