/*
 * Runs FileInner.DeleteFile on params[0] in the background and hands the Boolean result to the
 * handler on the main thread.
 */
package com.example.littleGame.utils;

import wendu.dsbridge.CompletionHandler;

/**
 * 后台删除文件或文件夹，回调是否成功
 */
public class DeleteFile extends FileTask<Boolean> {

    public DeleteFile(CompletionHandler<Boolean> handler) {
        super(handler);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return FileInner.DeleteFile(params[0]);
    }
}
