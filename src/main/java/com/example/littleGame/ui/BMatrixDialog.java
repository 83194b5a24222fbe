/*
 * Shows a dialog with a grid of games taken from DataManager's random matrix data. Tapping a game
 * with a non-empty id records it in the history, launches it through GameManager and closes the
 * dialog. The close button also dismisses it.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.calsanex.wdbbmnsj.R;

import java.lang.ref.WeakReference;

public class BMatrixDialog extends Dialog {
    private GridView gridView;
    private ImageView juzhen_close_btn;
    /**
     * A weak reference keeps the dialog from holding its context alive; get() returns null once
     * the context has been collected.
     */
    private WeakReference<Context> mContextReference;

    public BMatrixDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContextReference = new WeakReference<>(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juzhen_dialog);
        setCanceledOnTouchOutside(false);
        initView();
    }
    private void initView() {
        gridView = this.findViewById(R.id.juzhen_grid);
        juzhen_close_btn = this.findViewById(R.id.juzhen_close_btn);
        juzhen_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The grid data is fetched anew each time initView runs from onCreate.
        GridViewItemAdapter itemAdapter = new GridViewItemAdapter(DataManager.getInstance().randomJuzhenData(), mContextReference.get());
        itemAdapter.setOnJuzhenItemOnClickListener(new GridViewItemAdapter.JuzhenItemOnclickListener() {
            @Override
            public void itemClick(String id) {
                // A null or empty id skips the launch, and the dialog still closes.
                if(!TextUtils.isEmpty(id)){
                    GameManager gameManager = new GameManager(mContextReference.get(), id);
                    // The history is recorded before the game runs, using the same id.
                    gameManager.setGameHistory(id);
                    gameManager.runGame();
                }
                dismiss();
            }
        });
        gridView.setAdapter(itemAdapter);
    }

}
