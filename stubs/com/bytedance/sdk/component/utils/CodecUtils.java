// Stand-in for the Pangle SDK's body codec: wraps a JSON body as Base64 under codec 3, and unwraps such text again.
package com.bytedance.sdk.component.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class CodecUtils {
    public static JSONObject encode(JSONObject obj) {
        JSONObject wrapped = new JSONObject();
        try {
            wrapped.put("codec", 3);
            wrapped.put("data", Base64.encodeToString(obj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        } catch (Exception e) {
            return obj;
        }
        return wrapped;
    }

    public static String decode(String text) {
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
