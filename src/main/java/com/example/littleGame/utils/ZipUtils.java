/*
 * Extracts a zip stream into a folder entry by entry, making folders as needed. The zip stream is
 * closed at the end, even when an entry fails.
 */
package com.example.littleGame.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    // 把 zip 流解压到目标文件夹
    public static void unZipByStream(InputStream inputStream, String destDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(inputStream);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                // 条目路径须留在目标文件夹内
                if (!file.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    // zip.read returns -1 at the end of the current entry, not at the end of the
                    // archive, so each file gets only its own bytes.
                    while ((len = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
