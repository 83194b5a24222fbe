/*
 * A slide-out side panel of game shortcuts, added on top of a given view group. The constructor
 * adds a full-size touch layer and then inflates the panel into the same parent. After the first
 * layout pass it parks the panel off the left edge so only its title tab shows. Tapping the tab
 * toggles the panel through moveDrawer, dragging moves the tab up or down, and a tap on the touch
 * layer closes an open panel. isShowDrawer records which side the panel is on, and isMoveing
 * blocks a new slide until the current animation ends. setNavigateDatas fills the list with Item
 * views that launch a game on tap.
 */
package com.example.littleGame.ui.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.UIHelper;
import com.calsanex.wdbbmnsj.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class DrawerMatrix {
    private WeakReference<Context> mContextReference;
    private String TAG = "DrawerMatrix";
    public RelativeLayout matrix_parent;
    public RelativeLayout touchLayout;
    public LinearLayout matrix_list;
    public ImageView title;
    private View titleLabel;
    private boolean isShowDrawer = false;
    private boolean isMoveing = false;

    public DrawerMatrix(Context context, ViewGroup viewParent) {
        mContextReference = new WeakReference<>(context);

        touchLayout = new RelativeLayout(context);
        // Added before the panel is inflated, so it draws beneath it. While visible it covers the
        // screen and catches the taps that close the panel.
        viewParent.addView(touchLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Inflated with attachToRoot true, so the panel's views are found through viewParent.
        LayoutInflater.from(context).inflate(R.layout.drawer_matrix, viewParent, true);
        matrix_parent = viewParent.findViewById(R.id.matrix_parent);
        matrix_list = viewParent.findViewById(R.id.matrix_list);
        title = viewParent.findViewById(R.id.title);
        titleLabel = viewParent.findViewById(R.id.title_label);
        // Being long-clickable lets the tab consume ACTION_DOWN even though its listener returns
        // false, so MOVE and UP events keep arriving.
        title.setLongClickable(true);

        // Posted because widths and heights are still zero until the views have been laid out.
        matrix_parent.post(new Runnable() {
            @Override
            public void run() {
                initPostion();
                initEvents();
            }
        });
    }

    public void initPostion() {
        // For a 400 px panel with a 60 px tab, x becomes -340 and only the tab stays on screen.
        matrix_parent.setX(-(matrix_parent.getWidth() - title.getWidth()));
        title.setY(title.getHeight() / 2);
        titleLabel.setY(title.getY());
    }

    public void initEvents() {
        title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every release toggles the panel, including the end of a drag.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    moveDrawer();
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int parent_height = ((View) v.getParent()).getHeight();
                    // Clamped below to half the tab height and above to the parent height minus
                    // one and a half tab heights. With parent 1000, tab 100 and rawY 300, 300 -
                    // 500 + 100 = -100 is raised to 50, and the upper limit is 850.
                    int taget = (int) (event.getRawY() - parent_height / 2 + v.getHeight());
                    int height = v.getHeight();
                    if (taget < height / 2) {
                        taget = height / 2;
                    }
                    if (taget > parent_height - height - height / 2) {
                        taget = parent_height - height - height / 2;
                    }
                    v.setY(taget);
                    // Keeps the label aligned with the tab.
                    titleLabel.setY(taget);
                    Log.d(TAG, "onTouch: " + taget);
                }
                return false;
            }
        });
        touchLayout.setLongClickable(true);
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
        // Hidden until the panel opens, so it only takes taps while the panel is shown.
        touchLayout.setVisibility(View.INVISIBLE);
    }

    private void closeDrawer() {
        if (isShowDrawer) {
            moveDrawer();
        }
    }

    private void moveDrawer() {
        // Ignores taps while an animation runs; onAnimationEnd clears the flag.
        if (isMoveing) {
            return;
        }

        // No slide happens while the activity's loading layer is visible, and the context must be
        // a BaseActivity.
        if (mContextReference != null && mContextReference.get() != null) {
            BaseActivity activity = (BaseActivity) mContextReference.get();
            if (activity.findViewById(R.id.loading_layer) != null
                    && activity.findViewById(R.id.loading_layer).getVisibility() == View.VISIBLE) {
                return;
            }
        }

        // This is the same distance as the parked offset. With 400 and 60 it is 340, so target is
        // -340 when closing and 0 when opening.
        int slideDistance = matrix_parent.getWidth() - title.getWidth();
        int target = isShowDrawer ? -slideDistance : 0;

        Animation animation;
        // Closing starts from the current x, which is 0 while open. Opening moves 340 to the right
        // from the parked position.
        if (isShowDrawer) {
            animation = new TranslateAnimation(matrix_parent.getX(), -slideDistance, 0, 0);
        } else {
            animation = new TranslateAnimation(0, slideDistance, 0, 0);
        }
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        // Fill-after holds the moved frame until onAnimationEnd clears the animation and sets the
        // real x, so the panel does not jump back.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                matrix_parent.clearAnimation();
                matrix_parent.setX(target);
                isMoveing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        matrix_parent.startAnimation(animation);
        // Uses the state before the toggle: opening hides the tab and label and shows the touch
        // layer, and closing does the reverse.
        title.setVisibility(isShowDrawer ? View.VISIBLE : View.INVISIBLE);
        titleLabel.setVisibility(title.getVisibility());

        touchLayout.setVisibility(isShowDrawer ? View.INVISIBLE : View.VISIBLE);

        // Flipped at once, so closeDrawer sees the new state before the slide finishes.
        isShowDrawer = !isShowDrawer;
        isMoveing = true;
    }

    public void setNavigateDatas(List<Map<String, String>> navigateDatas) {
        for (Map<String, String> map : navigateDatas) {
            Item item = new Item(mContextReference.get());
            item.setNavigateData(map);
            item.setOnClickListener(v -> {
                // Closes the panel first, though moveDrawer ignores this while a slide is still
                // running.
                closeDrawer();

                String id = map.get("id");
                // Stores the entry, then records the game by its id in history and launches it.
                DataManager.getInstance().addGameInfo(map);
                GameManager gameManager = new GameManager(mContextReference.get(), id);
                gameManager.setGameHistory(id);
                gameManager.runGame();
            });

            // Each item is 80 dp square, with equal weight, centered in the list.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIHelper.dip2px(mContextReference.get(), 80),
                    UIHelper.dip2px(mContextReference.get(), 80), 1f);
            params.gravity = Gravity.CENTER;
            matrix_list.addView(item, params);
        }
    }
}
