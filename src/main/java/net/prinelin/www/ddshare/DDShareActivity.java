/*
 * Declares an empty subclass of DingCallBack; all its behavior is inherited.
 */
package net.prinelin.www.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack {
}
