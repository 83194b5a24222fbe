// Stand-in for the UTDID SDK's key helper: derives a 20-byte HMAC key (the SHA-1 of the seed), usable even for an empty seed.
package com.ta.utdid2.core.util;

import java.security.MessageDigest;

public class KeyUtils {
    public static byte[] deriveKey(byte[] seed) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(seed);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
