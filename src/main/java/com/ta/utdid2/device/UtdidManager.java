/*
 * Produces and persists a 24-character identifier. getValue returns the value held in memory.
 * Otherwise getOrCreate first tries the value stored in preferences and, if that is missing or
 * invalid, builds raw bytes, Base64-encodes them and saves the result. The raw bytes are a
 * timestamp, a random int, two marker bytes, a device-id hash and a hash of an HMAC over those
 * bytes. One lazily created instance holds the context, store and transformer.
 */
package com.ta.utdid2.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ta.utdid2.core.util.IntUtils;
import com.ta.utdid2.core.util.KeyUtils;
import com.ta.utdid2.core.util.PhoneInfo;
import com.ta.utdid2.core.util.StringUtils;
import com.ta.utdid2.storage.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UtdidManager {
	private static volatile UtdidManager instance = null;

	private static final Object lock = new Object();
	private Context mContext = null;

	private String utdid = null;

	private ValueTransformer transformer = null;
	private PreferenceStore store = null;
	private Pattern invalidCharPattern = null;

	private static final String globalDir = "" + File.separator + "Global";

	private UtdidManager(Context context) {
		mContext = context;

		invalidCharPattern = Pattern.compile("[^0-9a-zA-Z=/+]");
		store = new PreferenceStore(mContext, globalDir, "", false, true);

		transformer = new ValueTransformer();
	}		
	
	public static UtdidManager getInstance(Context context) {
		// Double-checked locking on a volatile field. A null context never creates the instance
		// and returns whatever already exists, possibly null.
		if (context != null && instance == null) {
			synchronized (lock) {
				if (instance == null){
					instance = new UtdidManager(context);
				}
			}
		}
		return instance;
	}

	private void saveUtdid(String UTDID) {
		if (UTDID != null && isValidUtdid(UTDID)) {			
			// isValidUtdid has already accepted the value with one trailing newline ignored.
			// Stripping it here keeps the newline out of storage.
			if (UTDID.endsWith("\n")) {
				UTDID = UTDID.substring(0, UTDID.length() - 1);
				if (UTDID.length() != 24) {
					return;
				}
			}

			if (store != null) {
				store.putString("UTDID2", UTDID);
				store.commit();
			}
		}
	}

	private String loadStoredUtdid() {
		if (store != null) {
			String localUtdid = store.getString("UTDID2");

			if (!StringUtils.isEmpty(localUtdid)) {
				// The stored value is returned only when the transformer yields non-null for it.
				// The transformed result itself is discarded.
				if (transformer.transform(localUtdid) == null) {
					return null;
				} else {
					return localUtdid;
				}
			}
		}

		return null;
	}
					
	private boolean isValidUtdid(String UTDID) {
		if (UTDID != null) {
			if (UTDID.endsWith("\n")) {
				UTDID = UTDID.substring(0, UTDID.length() - 1);				
			}	

			// For example, 23 characters, or 24 that include '-' or '_', fail. Only digits,
			// letters, '=', '/' and '+' are allowed.
			if (24 == UTDID.length() && !invalidCharPattern.matcher(UTDID).find()) {
				return true;
			}
		}

		return false;
	}

	public synchronized String getValue() {
		if(this.utdid != null) {
			return this.utdid;
		}
		
		return getOrCreate();		
	}		
			
	public synchronized String getOrCreate() {
		// loadCached also assigns this.utdid when the stored value is valid.
		this.utdid = loadCached();
		if(TextUtils.isEmpty(this.utdid)){
			try {
				byte[] buffer = buildRawId();

				if (buffer != null) {
					this.utdid = Base64.encodeToString(buffer, Base64.NO_WRAP);

					// saveUtdid silently skips an invalid value, but the generated value is still
					// kept in memory and returned.
					saveUtdid(this.utdid);

					return this.utdid;
				}
			} catch (Exception e) {
				// Failures are printed and null is returned. this.utdid stays null, so the next
				// getValue call tries again.
				e.printStackTrace();
			}

			return null;
		}

		return this.utdid;
	}	

	public synchronized String loadCached() {
		String localUtdid = loadStoredUtdid();
		if (isValidUtdid(localUtdid)) {
			this.utdid = localUtdid;
			return localUtdid;
		} else {			
			return null;
		}	
	}

	private byte[] buildRawId() throws Exception {
		// ts1: seconds since epoch(1970), 4 bytes
		// ts2: random int, 4 bytes
		int aid, appIdxDirty, randomInt, timeSinceEpoch;
		// The int cast keeps only the low 32 bits of the seconds count.
		timeSinceEpoch = (int) (System.currentTimeMillis() / 1000L);
		randomInt = new Random().nextInt();
		byte[] timeBytes = IntUtils.getBytes(timeSinceEpoch);
		byte[] randomBytes = IntUtils.getBytes(randomInt);
		ByteArrayOutputStream myBuffer = new ByteArrayOutputStream();
	    // *** #2 & #3: timestamp & random, then two fixed marker bytes
		appIdxDirty = 3;
		aid = 0;
		myBuffer.write(timeBytes, 0, 4);
		myBuffer.write(randomBytes, 0, 4);
		myBuffer.write(appIdxDirty);
		myBuffer.write(aid);	
			
		// *** #5: device id hash, then hash of the HMAC over everything written so far
	    String deviceId = null;
	    		
		try {
			deviceId = PhoneInfo.getDeviceId(mContext);				
		} catch (Exception e) {
			// A random fallback lets the hash step go on when reading the device id throws.
			deviceId = "" + new Random().nextInt();
		}
		byte[] deviceIdHash= IntUtils.getBytes(StringUtils.hash(deviceId));
		myBuffer.write(deviceIdHash, 0, 4);
		
	    // The HMAC covers the 14 bytes written so far: 4 + 4 + 1 + 1 + 4.
	    String hmac = hmacSha1(myBuffer.toByteArray());

		byte[] hmacHash = IntUtils.getBytes(StringUtils.hash(hmac));
		myBuffer.write(hmacHash);

		return myBuffer.toByteArray();
	}

	public static String hmacSha1(byte[] data) throws Exception {
		// Exceptions from here reach getOrCreate, which reports them and returns null.
		Mac mac = Mac.getInstance("HmacSHA1");
		SecretKeySpec secretKeySpec = new SecretKeySpec(KeyUtils
				.deriveKey(new byte[]{}), mac.getAlgorithm());

		mac.init(secretKeySpec);
		return Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP);
	}
}
