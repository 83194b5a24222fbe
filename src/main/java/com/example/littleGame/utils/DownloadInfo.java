/*
 * Holds one queued download's target path, URL, completion handler and autoName flag. The fields
 * are set once in the constructor and read only through getters, and autoName is a boxed Boolean
 * that may be null.
 */
package com.example.littleGame.utils;

import wendu.dsbridge.CompletionHandler;

/**
 * 排队等待的下载任务
 */
public class DownloadInfo {
    private String path;
    private String url;
    private CompletionHandler<String> handler;
    private Boolean autoName;

    public DownloadInfo(String path, String url, CompletionHandler<String> handler, Boolean autoName) {
        this.path = path;
        this.url = url;
        this.handler = handler;
        this.autoName = autoName;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public CompletionHandler<String> getHandler() {
        return handler;
    }

    public Boolean getAutoName() {
        return autoName;
    }
}
