// Stand-in for a string table of the Pangle SDK's bundled video player (bykv): the real strings are not known, so it hands back what it is given.
package com.bykv.vk.openvk.preload.a.b;

public class c {
    public static String c1629369969175dc(String s) {
        return s;
    }
}
