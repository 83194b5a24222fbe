/*
 * Reads the file at params[0] as UTF-8 text through FileInner in the background and reports the
 * content to the handler.
 */
package com.example.littleGame.utils;

import wendu.dsbridge.CompletionHandler;

/**
 * 后台读取文本文件，回调文件内容，失败为 null
 */
public class ReadFile extends FileTask<String> {

    public ReadFile(CompletionHandler<String> handler) {
        super(handler);
    }

    @Override
    protected String doInBackground(String... params) {
        return FileInner.ReadFile(params[0], "utf-8");
    }
}
