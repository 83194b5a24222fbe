/*
 * Loads an agreement page into a WebView built in code, taking the URL from the protocol config
 * JSON that JsApi returns. protocolType 2 reads the "yinsi" key; any other value, including the
 * default 1, reads "user".
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.utils.JsApi;

import org.json.JSONException;

//协议页面 protocolType: 1 用户协议, 2 隐私政策
public class ProtocolWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        int protocolType = getIntent().getIntExtra("protocolType", 1);
        try {
            String config = new JsApi(this).getProtocolConfig(null);
            webView.loadUrl(JSON.parseObject(config).getString(protocolType == 2 ? "yinsi" : "user"));
        } catch (JSONException e) {
            Log.e("ProtocolWebView", "getProtocolConfig: ", e);
        }
    }
}
