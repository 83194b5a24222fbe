// Stand-in for one of the Pangle SDK's obfuscated string tables: the real strings are not known, so it hands back what it is given.
package com.bytedance.sdk.component.utils;

public class h {
    public static String h1629369969114dc(String s) {
        return s;
    }
}
