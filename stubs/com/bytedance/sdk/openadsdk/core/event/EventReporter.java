// Stand-in for the Pangle SDK's event reporter: the SDK's own statistics are not sent anywhere, the report is logged.
package com.bytedance.sdk.openadsdk.core.event;

import com.bytedance.sdk.component.utils.Logger;

public class EventReporter {
    private static final EventReporter instance = new EventReporter();

    public static EventReporter getInstance() {
        return instance;
    }

    public void report() {
        Logger.debug("EventReporter", "report");
    }
}
