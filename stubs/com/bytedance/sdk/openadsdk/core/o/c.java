// Stand-in for one of the Pangle SDK's obfuscated string tables: the real strings are not known, so it hands back what it is given.
package com.bytedance.sdk.openadsdk.core.o;

public class c {
    public static String c1629369969125dc(String s) {
        return s;
    }
}
