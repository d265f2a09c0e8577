/*
 * A compound view that inflates item_loading_view into itself and switches between a spinner and a
 * result icon. showLoading hides the icon and shows the ProgressBar. showFail and showSuccess set
 * the cry or success drawable, show the icon and hide the ProgressBar. The show methods never
 * touch the message, so callers set it separately through setText.
 */
package net.prinelin.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import net.prinelin.www.R;

/**
 * 数据加载中视图
 */

public class LoadingView extends LinearLayout {

    public Context context;
    public ProgressBar progressBar;
    public TextView tv;
    public ImageView iv;

    public LoadingView(Context context) {
        // Each constructor funnels into the three-argument one, so init runs once per instance.
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // With attachToRoot true, inflate adds the layout's views as children of this LinearLayout
        // and returns this view, so findViewById on v or on this finds the same children.
        View v = LayoutInflater.from(context).inflate(R.layout.item_loading_view, this, true);
        progressBar = v.findViewById(R.id.progressBar);
        tv = findViewById(R.id.tv);
        iv = findViewById(R.id.iv);
    }

    public void setText(String text) {
        tv.setText(text);
    }

    public void setText(@StringRes int resId) {
        tv.setText(resId);
    }

    public void showFail() {
        iv.setImageResource(R.drawable.cry);
        iv.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public void showLoading() {
        iv.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showSuccess() {
        iv.setImageResource(R.drawable.success);
        iv.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }
}
