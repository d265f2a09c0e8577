/*
 * Stand-in for the XW Banner library (com.xw.banner), which the registry doesn't serve: told which
 * banner page was tapped.
 */
package com.xw.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
