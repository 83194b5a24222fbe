/*
 * Moves params[0] to params[1] in the background, creating any missing parent folders of the
 * target first; when File.renameTo returns false, the result is null.
 */
package com.example.littleGame.utils;

import java.io.File;

import wendu.dsbridge.CompletionHandler;

/**
 * 后台重命名（移动）文件：execute(源路径, 目标路径)，成功回调目标路径，失败为 null
 */
public class RenameFile extends FileTask<String> {

    public RenameFile(CompletionHandler<String> handler) {
        super(handler);
    }

    @Override
    protected String doInBackground(String... params) {
        File dest = new File(params[1]);
        dest.getParentFile().mkdirs();
        return new File(params[0]).renameTo(dest) ? params[1] : null;
    }
}
