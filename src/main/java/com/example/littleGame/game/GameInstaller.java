/*
 * Copies a game's zip from the APK assets into games/<gameid>/ under internal files storage, on
 * one background thread, and reports through InstallHandler. A missing asset is reported as an
 * error. A missing target folder is unzipped and the zip's MD5 saved. An existing folder is
 * unzipped again only when PersistenceData says the saved MD5 differs; otherwise complete is
 * called at once. unzipGameFile reads the install's state from static fields, so installs run one
 * at a time on the executor.
 */
package com.example.littleGame.game;

import android.content.Context;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.ZipUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameInstaller {
    /**
     * Per-install state, set at the start of each run and read by unzipGameFile.
     */
    private static String mGameid = "";
    private static InstallHandler mHandler;

    private static WeakReference<Context> mContextReference;
    // 安装逐个进行，前一次安装用完静态状态后才开始下一次
    private static final ExecutorService mInstallExecutor = Executors.newSingleThreadExecutor();

    /**
     * Returns at once; the handler is called on the executor thread, not on the caller's.
     */
    public static void install(Context context, String gameid, InstallHandler handler) {
        mInstallExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mGameid = gameid;
                mHandler = handler;
                mContextReference = new WeakReference<>(context);
                // Example: gameid abc gives <filesDir>/games/abc/.
                String dest = String.format("%s/games/%s/", mContextReference.get().getFilesDir().getPath(), gameid);

                String gameZipName = gameid + ".zip";
                if (!FileInner.ExistsAsset(mContextReference.get(), gameZipName)) {
                    String msg = String.format("Apk内未包含游戏：%s", gameZipName);
                    // This path skips the reset at the end, so the static fields keep this run's
                    // values until the next run overwrites them.
                    handler.onError(msg);
                } else {
                    if (!FileInner.Exists(dest)) {
                        unzipGameFile(mContextReference.get(), gameZipName, dest);
                        // 首次安装也记下md5，下次启动不再解压
                        if (mHandler != null) {
                            // unzipGameFile sets mHandler to null when unzipping fails, so the
                            // check above skips saving the MD5 after a failed unzip.
                            try {
                                PersistenceData.getInstance().saveGameMd5(mContextReference.get(), FileInner.getFileMd5(mContextReference.get().getAssets().open(gameZipName)));
                            } catch (Exception ex) {

                            }
                        }
                    } else {
                        String md5 = null;
                        try {
                            md5 = FileInner.getFileMd5(mContextReference.get().getAssets().open(gameZipName));
                        } catch (Exception ex) {

                        }
                        // A null MD5 means reading the asset failed; that is reported instead of
                        // reinstalling.
                        if (md5 != null) {
                            if (PersistenceData.getInstance().isNeedUpdateInstall(mContextReference.get(), md5)) {
                                unzipGameFile(mContextReference.get(), gameZipName, dest);
                            } else {
                                mHandler.complete();
                            }
                            // Saved after an update too, so the next launch compares against the
                            // new zip; skipped when the unzip failed.
                            if (mHandler != null) {
                                PersistenceData.getInstance().saveGameMd5(mContextReference.get(), md5);
                            }
                        } else {
                            mHandler.onError("文件md5值获取失败！");
                        }
                    }
                    // Reset when the run ends so the next queued install starts from empty state.
                    mHandler = null;
                    mGameid = null;
                    mContextReference.clear();
                    mContextReference = null;
                }
            }
        });
    }

    /**
     * Deletes the game's games, caches and users folders before extracting, so an update leaves no
     * old files behind. On failure it reports the error and nulls mHandler, which install reads as
     * the failure signal.
     */
    private static void unzipGameFile(Context context, String gameZipName, String dest) {
        try {
            InputStream inputStream = context.getAssets().open(gameZipName);
            GameManager gameManager = new GameManager(context, mGameid);
            gameManager.clearGamePath(mGameid);
            gameManager.createDirs("games", mGameid);
            //解压到文件夹
            ZipUtils.unZipByStream(inputStream, dest);
            mHandler.complete();
        } catch (Exception ex) {
            mHandler.onError("解压失败！");
            mHandler = null;
        }
    }

    public interface InstallHandler {
        void complete();

        void onError(String msg);
    }
}
