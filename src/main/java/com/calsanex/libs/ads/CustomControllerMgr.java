/*
 * Factory whose three methods each return a newly created controller of their type on every call;
 * nothing is cached.
 */
package com.calsanex.libs.ads;

public class CustomControllerMgr {

    public static YYWLTTCustomController getYYWLTTCustomController() {
        return new YYWLTTCustomController();
    }

    public static YYWLGDTATCustomController getYYWLGDTATCustomController() {
        return new YYWLGDTATCustomController();
    }

    public static YYWLKSATCustomController getYYWLKSATCustomController() {
        return new YYWLKSATCustomController();
    }

}
