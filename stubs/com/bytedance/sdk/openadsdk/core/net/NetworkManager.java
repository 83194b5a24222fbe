// Stand-in for the Pangle SDK's network manager: one shared network client.
package com.bytedance.sdk.openadsdk.core.net;

import com.bytedance.sdk.component.net.NetClient;

public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private final NetClient client = new NetClient();

    public static NetworkManager getInstance() {
        return instance;
    }

    public NetClient getClient() {
        return client;
    }
}
