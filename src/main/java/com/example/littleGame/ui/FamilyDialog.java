package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.view.Item;
import com.calsanex.wdbbmnsj.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Shows a centred dialog whose row holds one Item per random navigate entry from DataManager.
 * Tapping an Item records its data, launches the game by id and closes the dialog. The yes and no
 * buttons play a shrink animation on press and a grow animation on release, then pass clicks to
 * whichever optional listeners are set. The context must be an Activity, because getMetrics casts
 * it to one.
 */
public class FamilyDialog extends Dialog {

  private TextView message;
  private ImageView yes;
  private ImageView no;
  private WeakReference<Context> mContextReference;
  private String titleStr;
  private String messageStr;
  private String yesStr, noStr;
  private onYesOnClickListener yesOnClickListener;
  private onNoClickListener noOnClickListener;
  private Animation animation;
  public interface onYesOnClickListener {
    public void onYesClick();
  }

  public interface onNoClickListener {
    public void onNoClick();
  }

  public FamilyDialog(Context context) {
    super(context, R.style.CustomDialog);
    mContextReference = new WeakReference<>(context);
  }

  /**
   * Set by windowDeploy at the end of onCreate.
   */
  private Window window = null;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_dialog_family);
    setCanceledOnTouchOutside(false);
    initView();
    initData();
    initEvent();
    windowDeploy();
  }

  /**
   * The cast requires the dialog to have been created with an Activity context; any other context
   * throws ClassCastException.
   */
  private DisplayMetrics getMetrics() {
    DisplayMetrics metric = new DisplayMetrics();
    ((Activity) this.mContextReference.get()).getWindowManager().getDefaultDisplay().getMetrics(metric);
    return metric;
  }

  /**
   * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
   */
  public static int dip2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel: 33 dp at density 1.5 gives 49.5 +
    // 0.5 = 50 px.
    return (int) (dpValue * scale + 0.5f);
  }

  private void initView() {
    yes = findViewById(R.id.yes);
    no = findViewById(R.id.no);
    message = findViewById(R.id.message);
    LinearLayout item_container = findViewById(R.id.item_container);
    List<Map<String,String>> list = DataManager.getInstance().getRandomNavigateList(5,null);
    ViewGroup.LayoutParams params = item_container.getLayoutParams();
    DisplayMetrics metric = this.getMetrics();
    int orientation = mContextReference.get().getResources().getConfiguration().orientation;
    // In both orientations the row is 80 dp tall. In landscape its width is the screen's height in
    // pixels, the shorter side, so the row keeps roughly its portrait width.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = dip2px(mContextReference.get(),80);
      item_container.setLayoutParams(params);
    }else{
      params.width =  metric.heightPixels;
        params.height = dip2px(mContextReference.get(),80);
        item_container.setLayoutParams(params);
    }
    for (Map<String, String> map : list) {
      Item item = new Item(mContextReference.get());
      item.setNavigateData(map);
      // The lambda captures this entry's map, so each Item launches its own game; the data is
      // recorded in DataManager before GameManager runs it.
      item.setOnClickListener(v -> {
        String id = map.get("id");
        DataManager.getInstance().addGameInfo(map);
        GameManager gameManager = new GameManager(mContextReference.get(), id);
        gameManager.setGameHistory(id);
        gameManager.runGame();
        dismiss();
      });
      // Every Item gets weight 1 and the row's width value; in portrait that value is
      // MATCH_PARENT.
      item_container.addView(item,new LinearLayout.LayoutParams(params.width,ViewGroup.LayoutParams.WRAP_CONTENT,1));
    }
  }

  private void initData() {

  }

  private void initEvent() {
    yes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (yesOnClickListener != null) {
          yesOnClickListener.onYesClick();
        }
      }
    });
    yes.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the click listener set above still fires
        // after the animation starts.
        boolean ifconsume = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          // The animation field is shared by both buttons and is replaced on every press and
          // release.
          animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
          v.startAnimation(animation);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
          animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);

          v.startAnimation(animation);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
        }
        return ifconsume;

      }
    });

    no.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        boolean ifconsume = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
          v.startAnimation(animation);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
          animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);

          v.startAnimation(animation);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
        }
        return ifconsume;
      }
    });

    no.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (noOnClickListener != null) {
          noOnClickListener.onNoClick();
        }
      }
    });
  }

  private void windowDeploy() {
    window = getWindow(); // 得到对话框
    window.setGravity(Gravity.CENTER);
  }

  /**
   * 设置确定按钮的显示内容和监听
   */
  public void setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener) {
    // A null string keeps any text set earlier, while the listener is always replaced, including
    // by null.
    if (str != null) {
      yesStr = str;
    }
    this.yesOnClickListener = onYesOnClickListener;
  }

  /**
   * 设置取消按钮的显示内容和监听
   */
  public void setNoOnClickListener(String str, onNoClickListener onNoOnClickListener) {
    if (str != null) {
      noStr = str;
    }
    this.noOnClickListener = onNoOnClickListener;
  }

  /**
   * 设置标题
   */
  public void setTitle(String title) {
    this.titleStr = title;
  }

  /**
   * 设置主内容
   */
  public void setMessage(String message) {
    this.messageStr = message;
  }

}
