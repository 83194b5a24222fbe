// Stand-in for a string table of the Pangle SDK's bundled video player (bykv): the real strings are not known, so it hands back what it is given.
package com.bykv.vk.component.ttvideo.mediakit.medialoader;

public class AVMDLDataLoader {
    public static String AVMDLDataLoader1629369969143dc(String s) {
        return s;
    }
}
