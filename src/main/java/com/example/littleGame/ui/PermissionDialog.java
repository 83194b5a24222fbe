/*
 * A modal, centered dialog that shows one message and two image buttons and reports taps to
 * callbacks the caller supplies. Callers must set the message and listeners before the first show,
 * because onCreate inflates the layout and copies the message into the text view only once. Each
 * button shrinks on press and grows back on release, and its click then goes to the matching
 * listener if one is set. The dialog never dismisses itself.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanex.wdbbmnsj.R;

public class PermissionDialog extends Dialog {

    /**
     * Must be an Activity: the constructor casts the context, and getMetrics uses its window
     * manager.
     */
    private Activity mContext;
    private String yesStr;// 将这个确定键值传递过去
    private String noStr;// 将这个取消键值传递过去
    private String titleStr;// 决定当前的对话框标题是什么
    private String messageStr;// 决定当前的对话框内容是什么
    private Window window = null;
    private Animation animation;
    private ImageView yes, no;
    private TextView message;
    private onYesOnClickListener yesOnClickListener;
    private onNoClickListener noOnClickListener;

    public PermissionDialog(Context context) {
        super(context, R.style.CustomDialog);
        // Passing a context that is not an Activity throws ClassCastException here.
        mContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        // 按空白处不能取消对话框
        setCanceledOnTouchOutside(false);
        // initView must run first because initData and initEvent both use the views it looks up.
        initView();
        initData();
        initEvent();
        // 设置窗口的位置
        windowDeploy();
    }

    /**
     * Fills a fresh DisplayMetrics from the default display of the owning activity's window
     * manager.
     */
    private DisplayMetrics getMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 初始化界面的控件
     */
    private void initView() {

        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        message = findViewById(R.id.tips);
    }

    /**
     * 初始化界面控件的显示数据
     */
    private void initData() {
        // A null message leaves the text the layout defines, and calling setMessage after onCreate
        // does not reach the view.
        if (messageStr != null) {
            message.setText(messageStr);
        }
    }

    /**
     * 初始化界面控件的事件
     */
    private void initEvent() {
        // Both touch listeners return false, so the event still reaches the view's own handling
        // and the click listeners below fire after the press animation.
        yes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                }
                return false;
            }
        });
        no.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                }
                return false;
            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, a tap only plays the animation.
                if (noOnClickListener != null) {
                    noOnClickListener.onNoClick();
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (yesOnClickListener != null) {
                    yesOnClickListener.onYesClick();
                }
            }
        });

    }

    /**
     * 设置窗口的弹出位置
     */
    private void windowDeploy() {
        window = getWindow(); // 得到对话框的窗口
        window.setGravity(Gravity.CENTER); // 设置窗口弹出位置

    }

    /**
     * 设置确定按钮的文字和监听
     */
    public void setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener) {
        // A null label keeps the previous one, but the listener is replaced even when null, and
        // the button's taps then do nothing.
        if (str != null)
            yesStr = str;
        this.yesOnClickListener = onYesOnClickListener;
    }

    /**
     * 设置取消按钮的文字和监听
     */
    public void setNoOnClickListener(String str, onNoClickListener onNoOnClickListener) {
        if (str != null)
            noStr = str;
        this.noOnClickListener = onNoOnClickListener;
    }

    /**
     * Overloads Dialog's title setters rather than overriding them, so a String argument is only
     * stored and never reaches the window title.
     */
    public void setTitle(String title) {
        this.titleStr = title;
    }

    /**
     * Read only in onCreate, so call this before the dialog is first shown.
     */
    public void setMessage(String message) {
        this.messageStr = message;
    }

    public interface onYesOnClickListener {
        public void onYesClick();
    }

    public interface onNoClickListener {
        public void onNoClick();
    }
}
