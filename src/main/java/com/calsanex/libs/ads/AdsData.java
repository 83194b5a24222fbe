/*
 * Holds ten ad placement IDs as public, mutable strings, one per ad slot. AdsHelper keeps one
 * shared instance in its static data field, replaces it through initAdArgs, and reads single
 * fields when it shows banners, interstitials, videos and native ads.
 */
package com.calsanex.libs.ads;

class AdsData {
    public String AT_CUSTOM = "";
    public String AT_BANNER = "";
    public String AT_NBANNER = "";
    public String AT_SPLASH = "";
    public String AT_INTERSTITIAL = "";
    public String AT_INTERSTITIAL_LAND = "";
    public String AT_VIDEO = "";
    public String AT_VIDEO_LAND = "";
    public String AT_NATIVE_LEFT = "";
    public String AT_NATIVE_RIGHT = "";

    /**
     * This form leaves every ID as the empty string, which is what AdsHelper.data holds until
     * initAdArgs runs.
     */
    public AdsData(){

    };
    public AdsData(
            String AT_CUSTOM,
            String AT_BANNER,
            String AT_NBANNER,
            String AT_SPLASH,
            String AT_INTERSTITIAL,
            String AT_INTERSTITIAL_LAND,
            String AT_VIDEO,
            String AT_VIDEO_LAND,
            String AT_NATIVE_LEFT,
            String AT_NATIVE_RIGHT
    ){
        // Arguments are stored without checks, so a null passed in replaces the empty-string
        // default for that slot.
        this.AT_CUSTOM = AT_CUSTOM;
        this.AT_BANNER = AT_BANNER;
        this.AT_NBANNER = AT_NBANNER;
        this.AT_SPLASH = AT_SPLASH;
        this.AT_INTERSTITIAL = AT_INTERSTITIAL;
        this.AT_INTERSTITIAL_LAND = AT_INTERSTITIAL_LAND;
        this.AT_VIDEO = AT_VIDEO;
        this.AT_VIDEO_LAND = AT_VIDEO_LAND;
        this.AT_NATIVE_LEFT = AT_NATIVE_LEFT;
        this.AT_NATIVE_RIGHT = AT_NATIVE_RIGHT;

    }
}
