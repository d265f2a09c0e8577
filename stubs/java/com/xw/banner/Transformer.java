/*
 * Stand-in for the XW Banner library (com.xw.banner), which the registry doesn't serve: the page
 * animations a Banner can be given.
 */
package com.xw.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {
    /** Pages slide side by side, as a ViewPager moves them anyway. */
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
        }
    }
}
