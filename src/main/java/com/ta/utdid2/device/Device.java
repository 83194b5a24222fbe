/*
 * Holds one device's identifiers (IMEI, IMSI, device id, utdid) with a creation timestamp and a
 * checksum. Setters and the timestamp getter are package-private, so only code in this package
 * fills a record.
 */
package com.ta.utdid2.device;

public class Device {
	/**
	 * Fields start as empty strings, so getters return non-null unless a setter has stored null.
	 */
	private String imei = "";
	private String imsi = "";
	private String deviceId = "";
	private String utdid = "";
	private long timestamp = 0L;
	private long checksum = 0;
	
	void setChecksum (long checksum) {
		this.checksum = checksum;
	}
	
	long getTimestamp() {
		return timestamp;
	}
	
	void setTimestamp (long timestamp) {
		this.timestamp = timestamp;		
	}
		
	public String getImei() {
		return imei;
	}
	
	void setImei(String imei) {
		this.imei = imei;
	}
		
	public String getImsi() {
		return imsi;
	}
	
	void setImsi(String imsi) {
		this.imsi = imsi;
	}	
		
	public String getDeviceId() {
		return deviceId;
	}
	
	void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}	
		
	public String getUtdid() {
		return utdid;
	}
	
	void setUtdid(String utdid) {
		this.utdid = utdid;
	}
}
