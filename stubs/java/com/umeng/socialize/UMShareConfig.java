/*
 * Stand-in for the Umeng Share SDK (com.umeng.umsdk:share-core), which the registry doesn't serve:
 * the options given to UMShareAPI.
 */
package com.umeng.socialize;

public class UMShareConfig {
    boolean needAuthOnGetUserInfo;

    /** Whether getPlatformInfo signs in first; the stand-in's sign-in always does. */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }
}
