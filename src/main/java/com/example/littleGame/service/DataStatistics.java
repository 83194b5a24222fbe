/*
 * Forwards statistics events to an analytics class loaded by name through reflection. Known
 * Chinese event names are first translated into short pinyin keys. Both onPushData overloads
 * normalise the key, log the payload and hand it to pushToSdk, which goes through the generic call
 * helper.
 */
package com.example.littleGame.service;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public  class DataStatistics {
    /**
     * Keys not listed here pass through unchanged.
     */
    private static Map<String, String> keyMapping = new HashMap<String, String>() {{
        put("短视频播放次数", "duanshipinbofangcishu");
        put("儿歌主进程", "erge");
        put("支付", "zhifu");
        put("按钮", "anniu");
        put("模式", "moshi");
        put("用户协议", "xieyi");
        put("登录", "denglu");
        put("会员视频", "huiyuanshipin");
        put("商城", "shangcheng");
        put("购买金额", "goumaijine");
        put("设备数据", "shebei");
        put("游戏进程", "youxi");
        put("下载任务", "xiazai");
        put("游戏激励视频播放次数", "youxijilishipin");
        put("游戏插屏次数", "youxichaping");
        put("游戏打开", "youxidakai");
        put("游戏时长100", "shichang100");
        put("游戏时长300", "shichang300");
        put("游戏时长500", "shichang500");
        put("游戏时长800", "shichang800");
        put("游戏时长1000", "shichang1000");
    }};

    /**
     * Looks up a public method, builds a fresh instance with the no-argument constructor on every
     * call and invokes it. Any failure, such as a missing class, method or constructor or an
     * exception inside the method, is logged and null is returned.
     */
    public static Object call(String className, String methodName, Class<?>[] parameterTypes, Object... params) {
        Object result = null;

        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, parameterTypes);
            Object obj = clazz.newInstance();

            result = method.invoke(obj, params);
        } catch (Exception e) {
            Log.e("ReflectionCall", "ERR: " + e.getMessage(), e);
            e.printStackTrace();
        }

        return result;
    }

    public static void onPushData(Context context, String key, Map<String, Object> data){
        if (keyMapping.containsKey(key)) {
            key = keyMapping.get(key);
        }
        // data must not be null, since toString is called on it here.
        Log.d("DataStatistics", "key: " + key + " onPushData: " + data.toString());
        pushToSdk(context,key,data);
    }

    public static void onPushData(Context context, String key, String data){
        if (keyMapping.containsKey(key)) {
            key = keyMapping.get(key);
        }
        Map<String, Object> param = new HashMap<>();
        // A plain string is wrapped as the single entry under key "1".
        param.put("1", data);
        Log.d("DataStatistics", "key: " + key + " onPushData: " + param.toString());
        pushToSdk(context,key,param);
    }

    public static void pushToSdk(Context context, String key, Map<String, Object> data){
        call("com.calsanex.libs.um.YYWLAnalytics","onPushData",new Class[]{Context.class,String.class,Map.class},context,key,data);
    }
}
