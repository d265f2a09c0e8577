/*
 * Stand-in for the Umeng Share SDK (com.umeng.umsdk:share-core), which the registry doesn't serve:
 * what a ShareAction reports about one share.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
