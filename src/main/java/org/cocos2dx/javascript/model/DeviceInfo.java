/*
 * Plain holder of six device identity strings, each starting empty rather than null.
 */
package org.cocos2dx.javascript.model;

//设备信息，由 DeviceInfoCollect 采集
public class DeviceInfo {
    public String android_id = "";
    public String imei = "";
    public String imsi = "";
    public String brand = "";
    public String model = "";
    public String os_version = "";
}
