/*
 * Declares the native operations the game can ask of the platform layer: banner ads, login and
 * payment for several providers, missed-order checks, webview pause and resume, and navigation
 * back to the game or to a mall. Operations with a result report it asynchronously as a string
 * through the given CompletionHandler.
 */
package com.example.littleGame.service;

import com.example.littleGame.model.PayInfo;

import wendu.dsbridge.CompletionHandler;

public interface SDKInterface {
    void showBannerAd(int gravity);

    void wechatPay(PayInfo info, CompletionHandler<String> handler);

    void miLogin(CompletionHandler<String> handler);

    void miAutoLogin(CompletionHandler<String> handler);

    void logout(CompletionHandler<String> handler);

    void alipay(String orderInfo, CompletionHandler<String> handler);

    void backToGameActivity();

    void wechatAppPay(String orderInfo, CompletionHandler<String> handler);

    void resumeWebview();

    void pauseWebview();

    void checkMissOrders(CompletionHandler<String> handler);

    void notifyOrderOver(String order, CompletionHandler<String> handler);

    void huaweiLogin(CompletionHandler<String> handler);

    void huaweiAutoLogin(CompletionHandler<String> handler);

    void huaweiLogout(CompletionHandler<String> handler);

    void huaweiPay(String productCode, String extra, CompletionHandler<String> handler);

    void openCommonMall();

    void oneClickLogin(CompletionHandler<String> handler);

    void xiaomiPay(String orderInfo, CompletionHandler<String> handler);
    
}
