// Stands in for DSBridge's (X5 fork) WebviewPageFinishedCallBack: told when a page has finished loading.
package wendu.dsbridge;

import com.tencent.smtt.sdk.WebView;

public interface WebviewPageFinishedCallBack {
    void onFinish(WebView view, String url);
}
