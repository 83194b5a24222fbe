/*
 * Computes the size of the folder at params[0] with FileInner.getFileDirSize off the main thread
 * and reports the Long to the handler.
 */
package com.example.littleGame.utils;

import wendu.dsbridge.CompletionHandler;

/**
 * 后台统计文件夹大小（字节）
 */
public class GetFileSizes extends FileTask<Long> {

    public GetFileSizes(CompletionHandler<Long> handler) {
        super(handler);
    }

    @Override
    protected Long doInBackground(String... params) {
        return FileInner.getFileDirSize(params[0]);
    }
}
