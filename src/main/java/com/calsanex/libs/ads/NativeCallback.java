/*
 * Callback that is told when a native ad is closed or fails.
 */
package com.calsanex.libs.ads;

/**
 *  原生广告关闭/错误回调
 */
public interface NativeCallback {
    void onAdClose();

    void onAdError();
}
