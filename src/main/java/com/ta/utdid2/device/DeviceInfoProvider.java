package com.ta.utdid2.device;

import android.content.Context;

import com.ta.utdid2.core.util.PhoneInfo;
import com.ta.utdid2.core.util.StringUtils;

import java.util.zip.Adler32;

public class DeviceInfoProvider {
	private static Device cachedInfo = null;
	final static Object lock = new Object();
	
	static long computeChecksum(Device stuff) {
		if (stuff != null) {
			String st = String.format("", stuff.getUtdid(), stuff.getDeviceId(), Long.valueOf(stuff.getTimestamp()),stuff.getImsi(), stuff.getImei());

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
			String UTDID = UtdidManager.getInstance(context).getValue();

			if (!StringUtils.isEmpty(UTDID)) {		
				if (UTDID.endsWith("\n")) {
					UTDID = UTDID.substring(0, UTDID.length() - 1);
				}	
				 
				Device stuff = new Device();
				String deviceid = null;
				String imsi = null;
				Long nowTS = Long.valueOf(System.currentTimeMillis());
				
				deviceid = PhoneInfo.getDeviceId(context);
				imsi = PhoneInfo.getImsi(context);
				stuff.setDeviceId(deviceid);
				stuff.setImei(deviceid);
				stuff.setTimestamp(nowTS.longValue());
				stuff.setImsi(imsi);	
				stuff.setUtdid(UTDID);	
				stuff.setChecksum(computeChecksum(stuff));

				return stuff;
			}

			return null;
		}
	}

	public static synchronized Device getDeviceInfo(Context context) {
		if (cachedInfo != null) {
			return cachedInfo;
		}

		if (context != null) {
			cachedInfo = createInfo(context);

			return cachedInfo;
		}

		return null;
	}	
}
