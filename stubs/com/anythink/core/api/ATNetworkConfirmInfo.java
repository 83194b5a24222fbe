// Stand-in for the AnyThink (TopOn) SDK: a network's download-confirm info (see GDTDownloadFirmInfo).
package com.anythink.core.api;

public abstract class ATNetworkConfirmInfo {
}
