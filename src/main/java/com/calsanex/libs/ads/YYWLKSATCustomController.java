package com.calsanex.libs.ads;

import com.anythink.network.ks.KSATCustomController;
import com.kwad.sdk.api.KsCustomController;

/**
 * Every flag returns a fixed false, so KS is never allowed ICCID, MAC or nearby Wi-Fi data.
 */
class YYWLKSATCustomController extends KSATCustomController {

    // 使用自定义控制往KS提供控制接口
    @Override
    public KsCustomController getKsCustomeController() {
        // A new controller is created on every call.
        return new YYWLKsCustomController();
    }
    // 获取是否能读取ICCID
    // false 不允许 true 允许
    @Override
    public boolean getCanReadICCID() {
        return false;
    }

    // 获取是否能读取设备mac信息
    // false 不允许 true 允许
    @Override
    public boolean getCanReadMacAddress() {
        return false;
    }

    // 获取是否允许读取附近wifi信息
    // false 不允许 true 允许
    @Override
    public boolean getCanReadNearbyWifiList() {
        return false;
    }

}
