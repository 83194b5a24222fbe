package com.calsanex.libs.ads;

import com.bytedance.sdk.openadsdk.TTCustomController;

class YYWLTTCustomController extends TTCustomController {

    // 是否允许读取地址（定位信息）
    // false 不允许 true 允许
    @Override
    public boolean isCanUseLocation() {
        return false;
    }

    // 是否允许读取手机状态（imei等）
    // false 不允许 true 允许
    @Override
    public boolean isCanUsePhoneState() {
        return false;
    }

    // 是否允许读取wifi状态（mac地址等）
    // false 不允许 true 允许
    @Override
    public boolean isCanUseWifiState() {
        return false;
    }
}
