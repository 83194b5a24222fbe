// Stand-in for one of the Pangle SDK's obfuscated string tables: the real strings are not known, so it hands back what it is given.
package com.bytedance.sdk.openadsdk.core.o;

public class o {
    public static String o1629369969107dc(String s) {
        return s;
    }
}
