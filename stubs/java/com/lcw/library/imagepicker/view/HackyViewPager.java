/*
 * Stand-in for the lcw ImagePicker library (com.lcw.library:imagepicker), which the registry doesn't
 * serve: the ViewPager its preview pages through pictures with.
 */
package com.lcw.library.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
