/*
 * Checks DeviceUtils. getIpAddress(true) must give a non-loopback IPv4 address bound to a local
 * interface. getIpAddress(false) must give either an empty string or an IPv6 address with no "%"
 * zone suffix. getDeviceType must give 1 by default, 2 for xlarge screens and 3 for television.
 */
package com.bytedance.sdk.openadsdk.core.device;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void ipAddressIsThisMachines() throws Exception {
        InetAddress v4 = InetAddress.getByName(DeviceUtils.getIpAddress(true));
        assertTrue(v4 instanceof Inet4Address);
        assertFalse(v4.isLoopbackAddress());
        assertTrue(NetworkInterface.getByInetAddress(v4) != null);

        String v6 = DeviceUtils.getIpAddress(false);
        assertFalse(v6.contains("%"));
        assertTrue(v6.isEmpty() || InetAddress.getByName(v6) instanceof Inet6Address);
    }

    @Test
    public void deviceTypeFollowsScreen() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, DeviceUtils.getDeviceType(context));
        // A "+" qualifier adds to the current qualifiers. The television step therefore still has
        // xlarge and must still give 3.
        RuntimeEnvironment.setQualifiers("+xlarge");
        assertEquals(2, DeviceUtils.getDeviceType(context));
        RuntimeEnvironment.setQualifiers("+television");
        assertEquals(3, DeviceUtils.getDeviceType(context));
    }
}
