// Stand-in for the maker's analytics SDK (com.calsanex.libs.um, reached by reflection from DataStatistics):
// logs each event with its key and data.
package com.calsanex.libs.um;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class YYWLAnalytics {
    public void onPushData(Context context, String key, Map data) {
        Log.d("YYWLAnalytics", key + " " + data);
    }
}
