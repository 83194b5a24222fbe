/*
 * Static file helpers that work on paths and streams: recursive delete and size, existence checks
 * on disk and in assets, text read and write with a chosen encoding, the MD5 hex of a stream, and
 * a one-day age check. Reading and writing report failure by returning null or false instead of
 * throwing IOException. ReadFile reads its bytes through readAll.
 */
package com.example.littleGame.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 文件操作工具
 */
public class FileInner {
    // 文件超过一天视为过期
    private static final long FILE_EXPIRED_TIME = 24 * 60 * 60 * 1000;

    // 删除文件或文件夹（含子文件）
    public static boolean DeleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Children are deleted first, since File.delete fails on a non-empty directory. The results of
     * the child deletions are ignored, so the return value only says whether the top entry was
     * removed.
     */
    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean Exists(String path) {
        return new File(path).exists();
    }

    // assets 中是否有该文件
    public static boolean ExistsAsset(Context context, String assetName) {
        try {
            // Opening and closing the asset stream is the whole check. Any IOException, such as
            // the one for a missing asset, gives false.
            context.getAssets().open(assetName).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean MakeDir(String path) {
        File dir = new File(path);
        // mkdirs returns false when the directory already exists, so isDirectory makes an existing
        // directory count as success.
        return dir.mkdirs() || dir.isDirectory();
    }

    // 读取文本文件，失败返回 null
    public static String ReadFile(String path, String encoding) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return new String(readAll(in), encoding);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    // 写文本文件，目录不存在时创建
    public static Boolean WriteFile(String path, String data, String encoding) {
        try {
            File file = new File(path);
            // The result of mkdirs is not checked. If the folder could not be made, the
            // FileOutputStream throws IOException and the method returns false. An existing file
            // is truncated and overwritten.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data.getBytes(encoding));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // 文件或文件夹的总大小（字节）
    public static long getFileDirSize(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or a missing path, so those give their length(),
        // which is 0 for a missing path.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileDirSize(child.getPath());
        }
        return size;
    }

    public static String getFileMd5(InputStream in) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            digest.update(buffer, 0, len);
        }
        in.close();
        StringBuilder sb = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, so the result is always 32 characters
        // long.
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // 文件存在且修改时间超过一天
    public static boolean isFileTimeExpired(String path) {
        File file = new File(path);
        // A missing file counts as not expired. The age is the current time minus the last
        // modification time, compared with 86,400,000 ms.
        return file.exists() && System.currentTimeMillis() - file.lastModified() > FILE_EXPIRED_TIME;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
