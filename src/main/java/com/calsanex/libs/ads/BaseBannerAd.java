/*
 * Abstract base for banner-style ads: subclasses implement destroy, and they can size their views
 * with the shared dip2px helper.
 */
package com.calsanex.libs.ads;

import android.app.Activity;

/**
 *  横幅类广告基类（横幅、原生横幅）
 */
public abstract class BaseBannerAd {

    //摧毁广告
    public abstract void destroy();

    /**
     *  dp 转 px
     */
    int dip2px(float dpValue, Activity activity) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast so the result rounds to the nearest pixel: 50dp at density
        // 2.75 gives 137.5 + 0.5, which casts to 138.
        return (int) (dpValue * scale + 0.5f);
    }
}
