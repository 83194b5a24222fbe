// Stands in for DSBridge's (X5 fork) WriteHandlingWebViewClient: tells its WebviewPageFinishedCallBack when a
// page finishes, and hands the login-data callback the JSON a page gives by navigating to "logindata:<JSON>".
package wendu.dsbridge;

import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WriteHandlingWebViewClient extends WebViewClient {
    private static final String LOGIN_DATA = "logindata:";
    private CompletionHandler<String> loginDataCallback;
    private WebviewPageFinishedCallBack pageFinishedCallback;

    public WriteHandlingWebViewClient(DWebView webView) {
    }

    public void setLoginDataCallback(CompletionHandler<String> callback) {
        loginDataCallback = callback;
    }

    public void setPageFinishedCallback(WebviewPageFinishedCallBack callback) {
        pageFinishedCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(LOGIN_DATA)) {
            if (loginDataCallback != null) {
                loginDataCallback.complete(Uri.decode(url.substring(LOGIN_DATA.length())));
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageFinishedCallback != null) {
            pageFinishedCallback.onFinish(view, url);
        }
    }
}
