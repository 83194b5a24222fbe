/*
 * Robolectric test of ConfigUpdater against a local BackendServer, whose address is passed through
 * the pangle.config.host property. Callback answers go into a list and release a semaphore, and
 * tryAcquire with a timeout shows whether an answer came. One test covers the whole sequence. With
 * no user id nothing is sent, and with a user id one config comes back. A second call within the
 * interval does nothing, and a direct run after the server stops reports failure. The finally
 * block restores the property and the user id for other tests.
 */
package com.bytedance.sdk.openadsdk.core.config;

import com.bytedance.sdk.openadsdk.core.SdkConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterTest {
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final Semaphore answered = new Semaphore(0);

    // ConfigUpdater is a singleton with a static refresh time, so the whole sequence runs in one test
    @Test
    public void refreshPostsOncePerTenMinutesAndOnlyWithUserId() throws Exception {
        // Port 0 lets the server pick a free port, which port() reads back.
        BackendServer backend = BackendServer.start(0);
        System.setProperty("pangle.config.host", "http://127.0.0.1:" + backend.port());
        try {
            ConfigUpdater updater = ConfigUpdater.getInstance(new ConfigCallback() {
                @Override
                public void onSuccess(JSONObject config) {
                    results.add(config);
                    answered.release();
                }

                @Override
                public void onFailure() {
                    results.add("failure");
                    answered.release();
                }

                @Override
                public void loadLocalConfig() {
                }
            });

            // no user id: nothing is sent
            SdkConfig.getInstance().setUserId(null);
            updater.refreshIfDue();
            // Waiting one second with no release is how the test shows that no answer arrived.
            assertFalse(answered.tryAcquire(1, TimeUnit.SECONDS));

            SdkConfig.getInstance().setUserId("5123456");
            updater.refreshIfDue();
            assertTrue(answered.tryAcquire(10, TimeUnit.SECONDS));
            // The server answers with an empty JSON object, so the callback receives "{}".
            assertEquals("{}", results.get(0).toString());

            // again within 10 minutes: nothing
            updater.refreshIfDue();
            assertFalse(answered.tryAcquire(1, TimeUnit.SECONDS));
            assertEquals(1, results.size());

            // the config server is gone: the task reports a failure
            backend.stop();
            // Calling run directly sends a request even inside the ten minutes that refreshIfDue
            // waits.
            updater.run();
            assertTrue(answered.tryAcquire(10, TimeUnit.SECONDS));
            assertEquals("failure", results.get(1));
            assertTrue(ConfigUpdater.isInitialized());
        } finally {
            backend.stop();
            System.clearProperty("pangle.config.host");
            SdkConfig.getInstance().setUserId(null);
        }
    }
}
