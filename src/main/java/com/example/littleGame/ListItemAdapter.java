/*
 * Binds a list of strings to rows inflated from list_item, each showing its string beside a
 * button. Tapping a row's button passes that row's string to the registered
 * InnerItemOnclickListener, if one is set. setList replaces the backing list without calling
 * notifyDataSetChanged, so callers must refresh the view themselves.
 */
package com.example.littleGame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calsanex.wdbbmnsj.R;

import java.util.List;

class ListItemAdapter extends BaseAdapter {

    /**
     * Must be non-null, since getCount and getView use it without a check.
     */
    private List<String> mList;
    private Context mContext;

    //自定义接口，用于回调按钮点击事件
    interface InnerItemOnclickListener {
        /**
         * Receives the text of the row whose button was tapped.
         */
        void itemClick(String msg);
    }

    private InnerItemOnclickListener mListener;

    public ListItemAdapter(List<String> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setList(List<String> mList) {

        this.mList = mList;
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
        // The id is simply the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call inflates a fresh row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
        TextView textView = view.findViewById(R.id.text1);
        // Captured as final so the click reports the text this row was built with, even if the
        // list is replaced later.
        final String textstr = mList.get(position);
        textView.setText(textstr);
        Button btn = view.findViewById(R.id.btn);
        //给button添加一个点击事件
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, taps are ignored.
                if (mListener != null) {
                    mListener.itemClick(textstr);
                }
            }
        });
        return view;
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

}
