/*
 * A list cell that shows the icon of one navigation entry. The icon is cached as a PNG named after
 * the entry id in a jzs folder under the app's files directory, and it is downloaded there first
 * when the file is missing. The image stays invisible until the file is decoded on the UI thread,
 * and that step needs the context to be an Activity.
 */
package com.example.littleGame.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.calsanex.wdbbmnsj.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class Item extends RelativeLayout {
    private WeakReference<Context> mContextReference;

    private Map<String, String> navigateData;
    private ImageView imageView;

    public Item(Context context) {
        super(context);
        mContextReference = new WeakReference<>(context);

        // With attachToRoot true the returned view is this Item itself, so the icon is found among
        // its own children.
        RelativeLayout rel = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item, this, true);
        imageView = rel.findViewById(R.id.item_icon);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setNavigateData(Map<String, String> data) {
        // Hidden first, so no earlier icon shows while the new one loads or if loading fails.
        imageView.setVisibility(View.INVISIBLE);

        navigateData = data;
        String url = navigateData.get("imgurl");
        String id = navigateData.get("id");
        // Entries with the same id share one cache file; for example, id 12 maps to jzs/12.png
        // under the files directory.
        String path = mContextReference.get().getFilesDir().getPath() + "/jzs/" + id + ".png";
        if (!FileInner.Exists(path)) {
            Downloader.addLoadTask(path, url, new CompletionHandler<String>() {
                @Override
                public void complete(String ret) {
                    // Only a non-null result shows the icon; otherwise the icon stays hidden.
                    if (ret != null) {
                        setIcon(path);
                    }
                }

                @Override
                public void setProgressData(String value) {

                }

                @Override
                public void complete() {

                }
            }, false);
        } else {
            setIcon(path);
        }
    }

    private void setIcon(String path) {
        try {
            // The stream is opened on the calling thread. A missing or unreadable file throws
            // here, and the icon stays hidden.
            InputStream stream = new FileInputStream(path);
            ((Activity) (mContextReference.get())).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Decoding and closing both happen inside the posted runnable, which owns the
                    // stream from here on.
                    imageView.setImageBitmap(BitmapFactory.decodeStream(stream));
                    imageView.setVisibility(View.VISIBLE);
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
