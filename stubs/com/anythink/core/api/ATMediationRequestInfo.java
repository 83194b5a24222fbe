// Stand-in for the AnyThink (TopOn) SDK: the splash's default network request (the app passes null).
package com.anythink.core.api;

public abstract class ATMediationRequestInfo {
}
