/*
 * Builds one Device record per process and caches it. getDeviceInfo returns the cached record or,
 * given a context, calls createInfo. createInfo, under a lock, gets the utdid from UtdidManager,
 * reads the phone identifiers, stamps the current time and attaches an Adler-32 checksum.
 */
package com.ta.utdid2.device;

import android.content.Context;

import com.ta.utdid2.core.util.PhoneInfo;
import com.ta.utdid2.core.util.StringUtils;

import java.util.zip.Adler32;

public class DeviceInfoProvider {
	private static Device cachedInfo = null;
	final static Object lock = new Object();
	
	static long computeChecksum(Device device) {
		if (device != null) {
			String st = String.format("", device.getUtdid(), device.getDeviceId(), device.getTimestamp(),device.getImsi(), device.getImei());

			if (!StringUtils.isEmpty(st)) {
				Adler32 checksum = new Adler32();
				checksum.reset();
				checksum.update(st.getBytes());

				return checksum.getValue();
			}
		}

		return 0;
	}

	private static Device createInfo(Context context) {
		if (context == null) {
			return null;
		}

		synchronized(DeviceInfoProvider.lock) {
			String utdid = UtdidManager.getInstance(context).getValue();

			if (!StringUtils.isEmpty(utdid)) {		
				// Only one trailing newline is removed before the utdid goes into the record.
				if (utdid.endsWith("\n")) {
					utdid = utdid.substring(0, utdid.length() - 1);
				}	
				 
				Device device = new Device();
				String deviceId = null;
				String imsi = null;
				long nowTS = System.currentTimeMillis();
				
				deviceId = PhoneInfo.getDeviceId(context);
				imsi = PhoneInfo.getImsi(context);
				device.setDeviceId(deviceId);
				// The IMEI field gets the same value as the device id.
				device.setImei(deviceId);
				device.setTimestamp(nowTS);
				device.setImsi(imsi);	
				device.setUtdid(utdid);	
				device.setChecksum(computeChecksum(device));

				return device;
			}

			return null;
		}
	}

	public static synchronized Device getDeviceInfo(Context context) {
		if (cachedInfo != null) {
			return cachedInfo;
		}

		if (context != null) {
			// If createInfo returns null, cachedInfo stays null, so a later call with a context
			// tries again.
			cachedInfo = createInfo(context);

			return cachedInfo;
		}

		return null;
	}	
}
