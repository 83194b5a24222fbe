/*
 * Opens the zip at params[0] as a stream for ZipUtils in the background. On failure, the error
 * text is the IOException's toString, such as the exception class name followed by its message.
 */
package com.example.littleGame.utils;

import java.io.FileInputStream;
import java.io.IOException;

import wendu.dsbridge.CompletionHandler;

/**
 * 后台解压：execute(zip路径, 目标文件夹)，成功回调 complete(null)，失败回调 complete(错误信息)
 */
public class Unzip extends FileTask<String> {

    public Unzip(CompletionHandler handler) {
        super(handler);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            ZipUtils.unZipByStream(new FileInputStream(params[0]), params[1]);
            return null;
        } catch (IOException e) {
            return e.toString();
        }
    }
}
