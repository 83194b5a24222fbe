/*
 * Feeds a list of GameInfo into juzhen_item grid cells, showing each game's image through
 * Universal Image Loader and its name as text. Tapping a cell's icon passes that game's id to the
 * registered click listener.
 */
package com.example.littleGame.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.littleGame.model.GameInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.calsanex.wdbbmnsj.R;

import java.lang.ref.WeakReference;
import java.util.List;

class GridViewItemAdapter extends BaseAdapter {

    private List<GameInfo> mList;
    private JuzhenItemOnclickListener mListener;
    private WeakReference<Context> mContextReference;
    public GridViewItemAdapter(List<GameInfo> list , Context context){
        mList = list;
        mContextReference = new WeakReference<>(context);
        // The shared ImageLoader must be initialised before displayImage is called in getView, so
        // it is set up here with the default configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // attachToRoot is false because the GridView attaches the returned view itself.
        View view = LayoutInflater.from(mContextReference.get()).inflate(R.layout.juzhen_item, parent, false);
        ImageView item_icon = view.findViewById(R.id.itme_icon);
        TextView text = view.findViewById(R.id.text1);
        GameInfo gameInfo = (GameInfo) getItem(position);
        // The image is loaded asynchronously into the icon by the library.
        showImage(gameInfo.getImgurl(),item_icon);
        text.setText(gameInfo.getName());
        item_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the icon is clickable, and a listener must have been set before the first
                // tap.
                mListener.itemClick(gameInfo.getId());
            }
        });
        return view;
    }
    private void showImage(String url, ImageView iv_image) {
        ImageLoader.getInstance().displayImage(url, iv_image);
    }

    public void setOnJuzhenItemOnClickListener(JuzhenItemOnclickListener listener){
        mListener = listener;
    }
    interface JuzhenItemOnclickListener{
        void itemClick(String id);
    }
}
