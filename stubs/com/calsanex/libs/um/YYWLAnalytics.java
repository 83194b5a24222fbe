// Stand-in for the maker's analytics SDK (com.calsanex.libs.um, reached by reflection from DataStatistics):
// logs each event with its key and data and keeps them, in order, in a static list.
package com.calsanex.libs.um;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YYWLAnalytics {
    // "key data"
    public static final List<String> events = new ArrayList<>();

    public void onPushData(Context context, String key, Map data) {
        Log.d("YYWLAnalytics", key + " " + data);
        events.add(key + " " + data);
    }
}
