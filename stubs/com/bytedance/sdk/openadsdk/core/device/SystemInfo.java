// Stand-in for the Pangle SDK's system info: the kernel's name, version and architecture.
package com.bytedance.sdk.openadsdk.core.device;

class SystemInfo {
    static String getInfo() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
    }
}
