/*
 * Checks how DeviceInfoProvider and UtdidManager produce and keep a 24-character UTDID. Both hold
 * their result in static fields, so newAppStart clears them by reflection to imitate a process
 * restart while SharedPreferences survive. setUp runs it before every test, so no id carries over
 * between tests. The id is read back under the UTDID2 key from the preferences file named by the
 * empty string.
 */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtdidTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("", 0);
        newAppStart();
    }

    // the id holders are static: forget them as a new start of the app would
    private static void newAppStart() throws Exception {
        // With instance and cachedInfo set to null, the next getInstance or getDeviceInfo call
        // rebuilds from preferences. If either field is renamed, getDeclaredField throws
        // NoSuchFieldException here.
        for (Field field : new Field[]{UtdidManager.class.getDeclaredField("instance"),
                DeviceInfoProvider.class.getDeclaredField("cachedInfo")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void deviceInfoGivesUtdidOnceAndStoresIt() {
        Device info = DeviceInfoProvider.getDeviceInfo(context);
        String utdid = info.getUtdid();
        // 18 raw bytes encode to 18/3*4 = 24 base64 characters with no padding.
        assertEquals(24, utdid.length());
        assertSame(info, DeviceInfoProvider.getDeviceInfo(context));
        assertEquals(utdid, UtdidManager.getInstance(context).getValue());

        // 4 bytes start time, 4 random, the markers 3 and 0, 4 device id hash, 4 HMAC hash
        byte[] raw = Base64.decode(utdid, Base64.NO_WRAP);
        assertEquals(18, raw.length);
        // The first four bytes are read big-endian as a second count; masking with 0xffffffffL
        // keeps values of 2^31 and above positive.
        long seconds = ByteBuffer.wrap(raw).getInt() & 0xffffffffL;
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 60);
        assertEquals(3, raw[8]);
        assertEquals(0, raw[9]);

        // kept for the next start
        assertEquals(utdid, prefs.getString("UTDID2", null));
    }

    @Test
    public void nextStartKeepsStoredUtdidOnlyWhenValid() throws Exception {
        String first = UtdidManager.getInstance(context).getValue();
        newAppStart();
        assertEquals(first, UtdidManager.getInstance(context).getValue());

        // Three broken values: 24 characters that are not a valid id, the id one character short
        // (23), and four extra characters (28, which decodes to 21 bytes).
        String[] damaged = {"not a utdid, twenty-four", first.substring(1), first + "AAAA"};
        for (String stored : damaged) {
            // commit writes synchronously, so the damaged value is in place before the imitated
            // restart.
            prefs.edit().putString("UTDID2", stored).commit();
            newAppStart();
            String fresh = UtdidManager.getInstance(context).getValue();
            assertNotEquals(stored, fresh);
            assertEquals(24, fresh.length());
            // Each rejected value is replaced by a new 24-character id that is written back over
            // it.
            assertEquals(fresh, prefs.getString("UTDID2", null));
        }
    }
}
