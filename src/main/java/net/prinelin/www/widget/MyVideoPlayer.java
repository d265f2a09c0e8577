/*
 * Extends JZVideoPlayerStandard without adding behavior, exposing only the context and
 * context-with-attributes constructors for use from code and XML.
 */
package net.prinelin.www.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

public class MyVideoPlayer extends JZVideoPlayerStandard {
    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoPlayer(Context context) {
        super(context);
    }
}
