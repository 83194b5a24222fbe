// Stand-in for the AnyThink (TopOn) SDK: the network's native ad handed to the renderer (a blank placeholder here).
package com.anythink.nativead.unitgroup.api;

public class CustomNativeAd {
}
