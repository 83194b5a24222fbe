// Stand-in for the UTDID SDK's value transformer: decodes a stored Base64 UTDID to the hex of its bytes, null when it is not Base64.
package com.ta.utdid2.core.util;

public class StringTransformer {
    public static String transform(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : android.util.Base64.decode(value, android.util.Base64.NO_WRAP)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
