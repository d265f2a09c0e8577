/*
 * Stand-in for the Umeng Share SDK (com.umeng.umsdk:share-board), which the registry doesn't serve:
 * told which share board entry was picked.
 */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
