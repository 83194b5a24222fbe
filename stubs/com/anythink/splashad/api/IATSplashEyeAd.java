// Stand-in for the AnyThink (TopOn) SDK: a splash "eye" ad left after dismiss (none here).
package com.anythink.splashad.api;

public interface IATSplashEyeAd {
}
