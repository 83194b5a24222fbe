/*
 * Each public method tags an ad event with a fixed event name and action and passes it to report.
 * report merges the caller's extras with the ad fields and pushes one map to DataStatistics
 * together with the current activity.
 */
package com.calsanex.libs.ads.util;

import com.calsanex.libs.ads.AdsHelper;
import com.example.littleGame.service.DataStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 *  广告行为埋点：展示、点击、展示结束（关闭/错误/播放结束），上报到统计
 */
public class BehaviorAnalysis {

    //展示
    public static void onAdShow(String adType, String subType, String adId, Map<String, Object> extra) {
        report("广告展示", adType, subType, adId, "展示", extra);
    }

    //点击
    public static void onAdButtonClick(String adType, String subType, String adId, Map<String, Object> extra) {
        report("广告点击", adType, subType, adId, "点击", extra);
    }

    //展示结束，endType：关闭、错误、播放结束
    public static void onAdShowEnd(String adType, String subType, String adId, String endType, Map<String, Object> extra) {
        report("广告展示结束", adType, subType, adId, endType, extra);
    }

    private static void report(String key, String adType, String subType, String adId, String action, Map<String, Object> extra) {
        // A fresh map leaves the caller's extra map unchanged. The four fixed keys are put after
        // putAll, so an extra entry named type, subType, adId or action is overwritten; for
        // example, an extra adId of "x" is replaced by the adId argument.
        Map<String, Object> data = new HashMap<>();
        if (extra != null) {
            data.putAll(extra);
        }
        data.put("type", adType);
        data.put("subType", subType);
        data.put("adId", adId);
        data.put("action", action);
        DataStatistics.onPushData(AdsHelper.getCurrentActivity(), key, data);
    }
}
