// Stand-in for the sign-in, payment and share services the app reaches through ReflectionCallUtil
// (Xiaomi, Huawei, WeChat, Alipay, one-click and third-party sign-in, share board, OPPO game centre).
// None is rebuilt: sign-in answers not signed in, pay and order checks answer unpaid, share answers not shared,
// each in the form the page reads ({"status":"fail","msg":...}, as JsApi.getAuth answers).
package standin;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class ThirdPartyServices {
    private static final String TAG = "ThirdPartyServices";

    public static void login(String platform, CompletionHandler<String> handler) {
        answer(handler, platform, "fail", "not signed in");
    }

    public static void logout(String platform, CompletionHandler<String> handler) {
        answer(handler, platform, "success", "signed out");
    }

    public static void pay(String platform, String order, CompletionHandler<String> handler) {
        answer(handler, platform, "fail", "unpaid: " + order);
    }

    public static void checkOrders(String order, CompletionHandler<String> handler) {
        answer(handler, "orders", "fail", "no paid order" + (order == null ? "" : ": " + order));
    }

    public static void share(String title, String content, String icon, CompletionHandler<Boolean> handler) {
        Log.d(TAG, "share not shared: " + title);
        if (handler != null) {
            handler.complete(false);
        }
    }

    public static void gameExit(String platform) {
        Log.d(TAG, platform + " game exit: no game centre");
    }

    private static void answer(CompletionHandler<String> handler, String platform, String status, String msg) {
        Log.d(TAG, platform + " " + status + ": " + msg);
        if (handler == null) {
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("status", status);
        result.put("platform", platform);
        result.put("msg", msg);
        handler.complete(JSON.toJSONString(result));
    }
}
