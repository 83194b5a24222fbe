// Stand-in for a string table of the Pangle SDK's bundled video player (bykv): the real strings are not known, so it hands back what it is given.
package com.bykv.vk.openvk.preload.resources.strings;

public class PreloadStrings {
    public static String decode(String s) {
        return s;
    }
}
