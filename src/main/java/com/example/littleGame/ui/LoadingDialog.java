/*
 * Shows a full-screen loading overlay inside a parent view group while a game package is
 * downloaded, unpacked and started. The constructor builds the overlay, starts its animations and
 * pauses the web view. load(url, path, gameid) queues the download, and progress updates drive the
 * bar on the UI thread. A successful download chains into an unzip to the app's games directory,
 * then startMiniGame launches the game and calls quit() two seconds later to tear the overlay
 * down. The quit flag is shared between quit() and the unzip callback, so quitting first stops the
 * launch.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.Unzip;
import com.example.littleGame.utils.ZipUtils;
import com.calsanex.wdbbmnsj.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import wendu.dsbridge.CompletionHandler;

public class LoadingDialog {

    private final String TAG = "LoadingDialog";

    /**
     * Held weakly so the overlay does not keep the activity alive; every method reads it through
     * get() at call time.
     */
    private WeakReference<Activity> mContextReference;
    private ProgressBar mBar = null;
    private TextView tx = null;
    private ImageView img = null;
    private View mView;
    private ViewGroup parent;
    private AnimationDrawable animationDrawable;
    /**
     * Image pair cycled by animation(); the index starts at -1 so the first pre-increment selects
     * element 0.
     */
    private int[] images = {R.drawable.icon_effect1, R.drawable.icon_effect2};
    private int effectImageIndex = -1;
    /**
     * Set by quit() and checked after unzipping, so closing the overlay mid-install stops the game
     * from starting.
     */
    private boolean isQuit = false;
    private String url;
    private String path;
    private String gameid;
    private final int MAX_TRY_LOAD_COUNT = 3;
    private int curLoadCount = 1;


    /**
     * Inflating with parent as the root attaches the layout to it, which is why initView can find
     * the overlay's views through the activity.
     */
    public LoadingDialog(Activity ctx, ViewGroup parent) {
        mContextReference = new WeakReference<>(ctx);
        mView = View.inflate(ctx, R.layout.loading_view_diakog, parent);
        mView.setVisibility(View.VISIBLE);
        this.parent = parent;
        initView();
    }

    private void initView() {
        Activity activity = mContextReference.get();
        img = activity.findViewById(R.id.loading_img);
        mBar = activity.findViewById(R.id.pb_main_download);
        tx = activity.findViewById(R.id.loading_label);
        View btnQuit = activity.findViewById(R.id.btn_game_panel_quit);
        View lading_view = activity.findViewById(R.id.lading_view);

        if (btnQuit != null) {
            btnQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
        }

        // Returning true consumes every touch on the overlay so taps never reach the views
        // underneath it.
        if (lading_view != null) {
            lading_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        //加载旋转动画
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim);
        //添加插值器  线性插值器 匀速旋转
        LinearInterpolator interpolator = new LinearInterpolator();
        //将插值器添加给animation
        animation.setInterpolator(interpolator);
        animation.setFillAfter(false);//动画执行完后是否停留在执行完的状态
        animation.setStartOffset(0);//执行前的等待时间
        //动画添加给控件
        if (animation != null) {
            // Local variable that shadows the img field; it targets the rotating effect image, not
            // the logo.
            ImageView img = activity.findViewById(R.id.loading_img_effect);
            if (img != null) {
                img.startAnimation(animation);//开始动画
            }
        }

        // Starts the endless crossfade loop on the second effect image.
        animation();

        ImageView logoImage = activity.findViewById(R.id.loading_img);
        // Moves the logo from 0 to -50 pixels on the Y axis; with REVERSE and INFINITE it bobs up
        // 50 px and back, one second each way.
        TranslateAnimation logoAnimation = new TranslateAnimation(0,0, 0, -50); //上下移动
        logoAnimation.setDuration(1000);
        logoAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        logoAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        //将插值器添加给animation
        logoAnimation.setInterpolator(new LinearInterpolator());
        // setAnimation only attaches the animation, so it begins when the view is next drawn.
        logoImage.setAnimation(logoAnimation);




        // Pauses the web view for as long as the overlay covers it.
        if (mContextReference.get() instanceof BaseActivity) {
            ((BaseActivity) mContextReference.get()).pauseWebview();
        }
    }

    /**
     * Fades the effect image from 1 to 0 over 800 ms. In its start callback it swaps the drawable
     * and starts a 0-to-1 fade-in, which replaces the fade-out on the view. The fade-in's end
     * callback calls animation() again, so the loop never stops. The index runs -1→0, then 0→1,
     * then 1 is reset to -1 and becomes 0 again, alternating the two images.
     */
    private void animation() {
        ImageView img = mContextReference.get().findViewById(R.id.loading_img_effect_ani);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(800);
        img.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (effectImageIndex >= 1) {
                    effectImageIndex = -1;
                }
                img.setImageResource(images[++effectImageIndex]);

                AlphaAnimation alphaAnima = new AlphaAnimation(0, 1);
                alphaAnima.setFillAfter(true);
                alphaAnima.setDuration(800);
                img.startAnimation(alphaAnima);
                alphaAnima.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Stores the target package so the later callbacks can use it; the url is recorded as a
     * finished download once unzipping succeeds.
     */
    public void load(String url, String path, String gameid) {
        this.gameid = gameid;
        this.url = url;
        this.path = path;
        curLoadCount = 0;
        load();
    }

    /**
     * Queues the download with a handler where a non-null result is the package's cache-relative
     * path and null means failure. Progress values are parsed as float and truncated, e.g. "45.7"
     * becomes 45.
     */
    private void load() {
        CompletionHandler download = new CompletionHandler<Object>() {
            @Override
            public void complete(Object retValue) {
                if (retValue != null) {
                    if (mContextReference.get() instanceof Activity && mContextReference.get() != null
                            && !mContextReference.get().isFinishing()) {
                        DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "下载游戏包完成");
                        downloadComplete(String.valueOf(retValue), gameid);
                    }
                } else {
                    DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "下载游戏包失败");
                    loadFail();
                }

            }

            @Override
            public void setProgressData(Object value) {
                float progress = Float.parseFloat(String.valueOf(value));
                updateLoadProgress((int) progress);
            }

            @Override
            public void complete() {

            }
        };

        Downloader.addLoadTask(path, url, download, true);
    }

    /**
     * Always touches the views through runOnUiThread, whatever thread reports progress. At 90 or
     * above the label switches to the unpacking text, e.g. 92 sets it.
     */
    private void updateLoadProgress(int progress) {
        mContextReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBar.setProgress(progress);
                if (progress >= 90) {
                    tx.setText(R.string.loadingbar_jieya);
                }
            }
        });
    }

    public void setText(String str) {
        tx.setText(str);
    }


    private void downloadComplete(String cachePath, final String gameid) {
        final GameUtil gameUtil = ((BaseActivity) mContextReference.get()).getGameUtil();

        CompletionHandler<Object> handler = new CompletionHandler<Object>() {
            @Override
            public void complete(Object retValue) {
                if (retValue != null) {
                    DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "解压游戏包失败");
                    unZipFail(String.valueOf(retValue));
                    return;
                }

                // Quitting during the unzip leaves the files in place but skips the launch, the
                // cache cleanup and the version record.
                if (isQuit) {
                    return;
                }
                //记录下载成功的地址
                PersistenceData.getInstance().updateQuietDownloadOkList(url);
                // The game starts before the caches directory is deleted and the version is
                // stored.
                startMiniGame(gameid);
                String gameCacheDir = gameUtil.getRealFilePath("caches");
                FileInner.DeleteFile(gameCacheDir);
                String version = DataManager.getInstance().getVersion(gameid);
                gameUtil.setGameVersion(gameid, version);
            }

            @Override
            public void setProgressData(Object value) {

            }

            @Override
            public void complete() {

            }
        };


        DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "解压游戏包");
        GameManager gameManager = new GameManager(mContextReference.get(), gameid);
        String gameZipPath = gameManager.parseRealPath("wx://cache/" + cachePath);
        String decompressionPath = mContextReference.get().getFilesDir().getPath() + "/games/" + gameid + "/";
        gameManager.createDirs("games", gameid);
        new Unzip(handler).execute(gameZipPath, decompressionPath);
    }

    public void showUnziping() {
        tx.setText(R.string.loadingbar_jieya);
    }

    /**
     * Unzips on the calling thread from an already-open stream. On IOException the trace is
     * printed and nothing else happens: no game start, no version record, and the overlay stays
     * up.
     */
    public void doUnzipRunGame(InputStream inputStream, final String gameid) {
        DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "解压游戏包");
        String decompressionPath = mContextReference.get().getFilesDir().getPath() + "/games/" + gameid + "/";
        final GameUtil gameUtil = ((BaseActivity) mContextReference.get()).getGameUtil();
        gameUtil.createDirs("games", gameid);
        try {
            ZipUtils.unZipByStream(inputStream, decompressionPath);
            startMiniGame(gameid);
            String version = DataManager.getInstance().getVersion(gameid);
            gameUtil.setGameVersion(gameid, version);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * No retry happens here. The toast uses the application context and is skipped once the
     * activity is finishing.
     */
    private void loadFail() {
        Log.e(TAG, "loadFail : ");

        if (mContextReference.get().isFinishing()) {
            return;
        }
        Toast.makeText(mContextReference.get().getApplicationContext(), "安装包下载失败", Toast.LENGTH_LONG).show();
    }


    private void unZipFail(String msg) {
        Log.e(TAG, "unZipFail : " + msg);
    }


    /**
     * Runs the game on the UI thread and records it in the history. It then schedules quit() on a
     * Timer thread after 2000 ms; cancelling inside the task ends that timer's thread after its
     * single run.
     */
    private void startMiniGame(final String gameid) {
        mContextReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameManager gameManager = new GameManager(mContextReference.get(), gameid);
                gameManager.setGameHistory(gameid);
                gameManager.runGame();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //两秒后隐藏加载层
                        quit();
                        timer.cancel();
                    }
                }, 2000);
            }
        });


    }

    /**
     * isQuit is set before any other check, so even a finishing activity blocks a pending launch.
     * Hiding loading_layer and removing all of parent's children takes the inflated overlay away;
     * any exception is only printed.
     */
    public void quit() {
        isQuit = true;

        try {
            if (mContextReference.get() != null) {
                if (mContextReference.get().isFinishing()) {
                    return;
                }
                mContextReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mContextReference.get() != null) {
                            View view = mContextReference.get().findViewById(R.id.loading_layer);
                            if (view != null) {
                                view.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (parent != null) {
                            parent.removeAllViews();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE also frees the operation layer's layout space, unlike the INVISIBLE used in quit().
     */
    public void hideOprationBtn(){
        View opView = mContextReference.get().findViewById(R.id.oprationLayer);
        if (opView != null) {
            opView.setVisibility(View.GONE);
        }
    }

    private void clearAnimations() {

    }


}
