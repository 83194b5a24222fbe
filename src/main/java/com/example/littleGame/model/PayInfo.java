/*
 * Plain holder for a payment request: the order string, the app id, the user name and the type
 * that selects the payment channel.
 */
package com.example.littleGame.model;

/**
 * 支付信息，type 为 "1" 时走支付宝，否则走微信
 */
public class PayInfo {
    public String type;
    public String order_info;
    public String appId;
    public String userName;

    public String getType() {
        return type;
    }

    public String getOrder_info() {
        return order_info;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserName() {
        return userName;
    }
}
