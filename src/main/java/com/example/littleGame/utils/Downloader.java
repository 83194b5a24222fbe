/*
 * Wraps FileDownloader in a static throttle: at most MAX_DOWNLOAD_COUNT tasks run, and further
 * requests wait in a first-in, first-out list. Each task carries its bridge CompletionHandler as
 * tag 3, so the listener can report progress percentages, the file name on completion, or null on
 * error. Completion, error, a size rejection and stopDownloadTask all pass through
 * cleanDownloadTask, which frees the slot and starts the oldest waiting request. Both lists are
 * static and shared by all callers.
 */
package com.example.littleGame.utils;

import android.util.Log;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.PersistenceData;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.DownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.exception.PathConflictException;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

public class Downloader {

    /**
     * Once six tasks are in downloadList, further requests wait in loadTaskInfo.
     */
    private static final int MAX_DOWNLOAD_COUNT = 6;
    private static final String TAG = "Downloader";
    private static List<DownloadInfo> loadTaskInfo = new ArrayList<DownloadInfo>();
    private static List<com.liulishuo.filedownloader.DownloadTask> downloadList = new ArrayList<>();

    public static void addLoadTask(String path, String url, CompletionHandler<String> handler, Boolean autoName) {

        load(path, url, handler, autoName);
    }

    public static void load(String path, String url, CompletionHandler<String> handler, Boolean autoName) {
        // With all slots taken, the request is queued with its handler intact, to be replayed by
        // cleanDownloadTask.
        if (downloadList.size() >= MAX_DOWNLOAD_COUNT) {
            loadTaskInfo.add(new DownloadInfo(path, url, handler, autoName));
            return;
        }
        DownloadTask download = (DownloadTask) FileDownloader.getImpl().create(url);
        // Tag key 3 is how every listener callback below finds the handler again; the key must
        // match in all of them.
        download.setTag(3, handler);
        // The boolean is FileDownloader's path-as-directory flag: when true, path is a folder and
        // the file name comes from the download.
        download.setPath(path, autoName);
        // Progress callbacks are throttled to at least 15 ms apart.
        download.setCallbackProgressMinInterval(15);
        download.setListener(new FileDownloadListener() {

            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d(TAG, "pending: " + soFarBytes + " " + totalBytes);
            }

            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                Log.d(TAG, "connected: " + totalBytes + "bytes");
                // Files of 5 * 1024 * 1024 = 5,242,880 bytes or more must pass
                // GameUtil.checkDownload; a rejected one is paused and its slot released.
                if (totalBytes>=5*1024*1024) {
                    // 大文件需通过检查后才继续下载
                    if (!GameUtil.checkDownload(task, totalBytes)) {
                        task.pause();
                        cleanDownloadTask(task);
                        return;
                    }
                }
            }

            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Percentage as a float, e.g. 1,310,720 of 5,242,880 bytes gives 25.0, sent to the
                // page as "25.0".
                float percent = ((float) soFarBytes / totalBytes) * 100;
                CompletionHandler<String> taskHandler = (CompletionHandler<String>) task.getTag(3);
                if (taskHandler != null) {
                    taskHandler.setProgressData(String.valueOf(percent));
                }
                Log.e(TAG, "progress: " + percent);
            }

            protected void blockComplete(BaseDownloadTask task) {
                Log.e(TAG, "blockComplete:  " + task.toString());
            }

            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                Log.e(TAG, "retry: " + task.toString());
            }

            protected void completed(BaseDownloadTask task) {
                task.getTargetFilePath();
                // Only the bare file name is reported, not the full target path.
                String fileName = task.getFilename();
                CompletionHandler<String> taskHandler = (CompletionHandler<String>) task.getTag(3);
                if (taskHandler != null) {
                    taskHandler.complete(fileName);
                }
                cleanDownloadTask(task);
                Log.e(TAG, "completed: ");
            }

            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.e(TAG, "paused: " + task.toString());
            }

            protected void error(BaseDownloadTask task, Throwable e) {

                // The failure type is recorded as a code: 4 for network policy, 3 for out of
                // space, 2 for path conflict, 1 for HTTP errors together with the url captured
                // from load; other exceptions record nothing.
                if(e instanceof FileDownloadNetworkPolicyException) {
                    PersistenceData.getInstance().saveDownLoadFailInfo(4);
                }else if( e instanceof FileDownloadOutOfSpaceException) {
                    PersistenceData.getInstance().saveDownLoadFailInfo(3);
                }else if( e instanceof PathConflictException) {
                    PersistenceData.getInstance().saveDownLoadFailInfo(2);
                }else if( e instanceof FileDownloadHttpException) {
                    PersistenceData.getInstance().saveDownLoadFailInfo(1,url);
                }
                CompletionHandler<String> taskHandler = (CompletionHandler<String>) task.getTag(3);
                if (taskHandler != null) {
                    // Completing with null tells the page the download failed.
                    taskHandler.complete(null);
                }
                cleanDownloadTask(task);
            }

            protected void warn(BaseDownloadTask task) {
                Log.e(TAG, "warn: " + task.toString());
            }
        });
        download.start();
        // Added after start so the list holds running tasks; cleanDownloadTask finds it again with
        // indexOf.
        downloadList.add(download);
    }

    private static void cleanDownloadTask(BaseDownloadTask task) {
        int index = downloadList.indexOf(task);
        if (index > -1) {
            downloadList.remove(index);
        }

        // The oldest waiting request is replayed through load, which queues it again if the slots
        // are still full.
        if (loadTaskInfo.size() > 0) {
            DownloadInfo info = loadTaskInfo.remove(0);
            load(info.getPath(), info.getUrl(), info.getHandler(), info.getAutoName());
        }
    }

    public static boolean isDownloading(String url) {
        for (com.liulishuo.filedownloader.DownloadTask down : downloadList) {
            // Only started tasks are checked; a url still waiting in loadTaskInfo reports false.
            if (down.getUrl().equals(url)) {
                return true;
            }
        }

        return false;
    }

    public static void stopDownloadTask(String url) {
        com.liulishuo.filedownloader.DownloadTask download = null;
        // If the same url runs more than once, the last match in the list is the one stopped.
        for (com.liulishuo.filedownloader.DownloadTask down : downloadList) {
            if (down.getUrl().equals(url)) {
                download = down;
            }
        }

        if (download != null) {
            // Pausing stops the transfer, then cleanup frees the slot for the next queued request.
            download.pause();
            cleanDownloadTask(download);
        }
    }
}
