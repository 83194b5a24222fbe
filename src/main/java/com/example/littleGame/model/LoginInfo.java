/*
 * Holds the login openId, which starts as an empty string rather than null.
 */
package com.example.littleGame.model;

/**
 * 登录信息
 */
public class LoginInfo {
    public String openId = "";

    public String getOpenId() {
        return openId;
    }
}
