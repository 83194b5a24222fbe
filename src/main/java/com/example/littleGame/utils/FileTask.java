/*
 * AsyncTask base for file jobs: subclasses compute a result in doInBackground from String params,
 * and onPostExecute passes that result to the stored handler on the main thread.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

/**
 * 后台文件操作，结果在主线程通过 handler 回调
 */
abstract class FileTask<Result> extends AsyncTask<String, Void, Result> {
    private CompletionHandler<Result> mHandler;

    FileTask(CompletionHandler<Result> handler) {
        mHandler = handler;
    }

    @Override
    protected void onPostExecute(Result result) {
        mHandler.complete(result);
    }
}
