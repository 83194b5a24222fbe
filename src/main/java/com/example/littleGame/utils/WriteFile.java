/*
 * Hands params[0], params[1] and params[2] to FileInner.WriteFile on a background thread and
 * passes its Boolean to the handler on the main thread.
 */
package com.example.littleGame.utils;

import wendu.dsbridge.CompletionHandler;

/**
 * 后台写文件：execute(路径, 内容, 编码)，回调是否成功
 */
public class WriteFile extends FileTask<Boolean> {

    public WriteFile(CompletionHandler<Boolean> handler) {
        super(handler);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return FileInner.WriteFile(params[0], params[1], params[2]);
    }
}
