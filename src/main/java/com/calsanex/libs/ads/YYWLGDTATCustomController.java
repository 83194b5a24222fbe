package com.calsanex.libs.ads;

import com.anythink.network.gdt.GDTATCustomController;

/**
 * Both answers are fixed at false, so GDT gets neither consent nor location.
 */
class YYWLGDTATCustomController extends GDTATCustomController {

    // 获取是否同意个性化建议隐私政策
    // false 不同意 true 同意
    @Override
    public boolean getAgreePrivacyStrategy() {
        return false;
    }

    // 获取是否允许读取地址（定位信息）
    // false 不允许 true 允许
    @Override
    public boolean getAllowLocation() {
        return false;
    }
}
