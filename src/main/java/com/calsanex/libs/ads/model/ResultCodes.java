/*
 * Maps each rewarded-video outcome to the plain int that getCode hands to the page.
 */
package com.calsanex.libs.ads.model;

/**
 *  激励视频返回给页面的结果码
 */
public enum ResultCodes {
    Success(1),     //获得奖励
    Fail(0),        //未获得奖励（提前关闭）
    Error(-1);      //加载或播放错误

    private final int code;

    ResultCodes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
