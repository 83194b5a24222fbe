// Stand-in for the Pangle SDK's digest helper: the SHA-256 of a text as lower-case hex.
package com.bytedance.sdk.openadsdk.core.crypto.digest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestHelper {
    public static String digest(String text) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, sha));
        } catch (Exception e) {
            return null;
        }
    }
}
