// Stand-in for the Pangle SDK's file helper: deletes a file, or a folder with everything in it.
package com.bytedance.sdk.component.utils;

import java.io.File;

public class FileUtils {
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
