/*
 * Backs the scripts' localStorage calls with LocalStorageHelp instances kept per game and per
 * user. Each bridge method reads its arguments from a JSONObject, gets the storage through
 * getStorage and delegates to it. The context is held weakly, so the bridge does not keep the
 * activity alive. getStorage reads the app and user ids from the activity's GameUtil on every
 * call, so a switch of game or user takes effect on the next call.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class JsLocalStorageApi {
    WeakReference<Context> mContextReference;

    public JsLocalStorageApi(Context context) {
        this.mContextReference = new WeakReference<>(context);
    }

    public LocalStorageHelp getStorage() {
        // Requires the referenced context to still exist and be a BaseActivity; otherwise the cast
        // or the getGameUtil call fails.
        BaseActivity activity = (BaseActivity) mContextReference.get();
        GameUtil gameUtil = activity.getGameUtil();
        return LocalStorageHelp.getInstance(mContextReference.get(), gameUtil.getAppId(), gameUtil.getUserId());
    }

    @JavascriptInterface
    public void setItem(Object msg) throws JSONException {
        JSONObject jsonObj = (JSONObject) msg;
        String key = jsonObj.getString("key");
        String val = jsonObj.getString("value");
        LocalStorageHelp storage = getStorage();
        storage.setItem(key, val);
    }

    @JavascriptInterface
    public String getItem(Object msg) throws JSONException {
        JSONObject jsonObj = (JSONObject) msg;
        String key = jsonObj.getString("key");
        LocalStorageHelp storage = getStorage();
        return storage.getItem(key);
    }

    @JavascriptInterface
    public void removeItem(Object msg) throws JSONException {
        JSONObject jsonObj = (JSONObject) msg;
        String key = jsonObj.getString("key");
        LocalStorageHelp storage = getStorage();
        storage.removeItem(key);
    }

    @JavascriptInterface
    public void clear(Object msg) {
        LocalStorageHelp storage = getStorage();
        storage.clear();
    }

    @JavascriptInterface
    public String key(Object msg) throws JSONException {
        JSONObject jsonObj = (JSONObject) msg;
        // The numeric index arrives under the field named key, and the key name stored at that
        // position is returned.
        int index = jsonObj.getInt("key");
        LocalStorageHelp storage = getStorage();
        return storage.getKey(index);
    }

    @JavascriptInterface
    public int getLength(Object msg) {
        LocalStorageHelp storage = getStorage();
        return storage.getLength();
    }
}
