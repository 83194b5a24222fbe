// Stand-in for one of the Pangle SDK's obfuscated string tables: the real strings are not known, so it hands back what it is given.
package com.bytedance.sdk.openadsdk.core.o;

public class r {
    public static String r1629369969131dc(String s) {
        return s;
    }
}
