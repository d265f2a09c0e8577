/*
 * Stand-in for the Umeng Share SDK (com.umeng.umsdk:share-core), which the registry doesn't serve:
 * the app keys of the platforms. The stand-in keeps them; it talks to no platform.
 */
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinId, weixinSecret, dingId;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setDing(String id) {
        dingId = id;
    }
}
