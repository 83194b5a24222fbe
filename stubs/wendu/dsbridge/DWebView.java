// Stands in for DSBridge's DWebView (wendu.dsbridge, X5 fork; not served by any registry): an X5 WebView whose
// pages call the @JavascriptInterface methods of objects added under a namespace, by name ("method" or "ns.method").
// Page side: _dsbridge.call(method, argJson, callbackName) returns {"code":0,"data":...} or {"code":-1,"message":...};
// an async method's progress and final values are sent back as callbackName(value, complete).
package wendu.dsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    public interface PageCallback {
        void onValue(Object data, boolean complete);
    }

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // 游戏页面从 file:// 加载，并读取自己目录下的文件
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(true);
        addJavascriptInterface(new PageEntry(), "_dsbridge");
    }

    /** 页面脚本的入口：_dsbridge.call(method, argJson, callbackName) */
    public class PageEntry {
        @JavascriptInterface
        public String call(String method, String argJson, final String callbackName) {
            return callFromPage(method, argJson, new PageCallback() {
                @Override
                public void onValue(Object data, boolean complete) {
                    evaluate(jsCall(callbackName, data, complete), null);
                }
            });
        }
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    /** 页面调用 Java 方法的入口（页面的 _dsbridge.call 也走这里） */
    public String callFromPage(String method, String jsonArg, final PageCallback cb) {
        JSONObject ret = new JSONObject();
        try {
            int dot = method.lastIndexOf('.');
            Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : method.substring(0, dot));
            // Methods are matched only by name and the JavascriptInterface annotation, and each is
            // handed as many of (argument, handler) as it declares, so a zero-parameter method
            // works here. DSBridge itself looks up only the (Object, CompletionHandler) and
            // (Object) signatures. With overloads, the last match found wins.
            Method m = null;
            if (target != null) {
                for (Method each : target.getClass().getMethods()) {
                    if (each.getName().equals(method.substring(dot + 1)) && each.isAnnotationPresent(JavascriptInterface.class)) {
                        m = each;
                    }
                }
            }
            if (m == null) {
                return ret.put("code", -1).put("message", "method not found: " + method).toString();
            }
            Object arg = jsonArg == null || jsonArg.isEmpty() ? null : new JSONTokener(jsonArg).nextValue();
            Object[] args = Arrays.copyOf(new Object[]{arg, new CompletionHandler<Object>() {
                @Override
                public void complete(Object retValue) {
                    cb.onValue(retValue, true);
                }

                @Override
                public void complete() {
                    cb.onValue(null, true);
                }

                @Override
                public void setProgressData(Object value) {
                    cb.onValue(value, false);
                }
            }}, m.getParameterTypes().length);
            return ret.put("code", 0).put("data", m.invoke(target, args)).toString();
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            try {
                return ret.put("code", -1).put("message", String.valueOf(cause)).toString();
            } catch (Exception ignored) {
                return "{\"code\":-1}";
            }
        }
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    /**
     * The stub calls a global page function of that name directly, and the handler receives the
     * raw evaluateJavascript result. DSBridge instead routes the call through its page-side
     * handler registry and returns the value to an OnReturnValue.
     */
    public void callHandler(String method, Object[] args, ValueCallback<String> handler) {
        String script = jsCall(method, args);
        evaluate(script, handler);
    }

    private static String jsCall(String function, Object... args) {
        String list = new JSONArray(Arrays.asList(args)).toString();
        return function + "(" + list.substring(1, list.length() - 1) + ")";
    }

    private void evaluate(final String script, final ValueCallback<String> handler) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, handler);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, handler);
                }
            });
        }
    }
}
