/*
 * Underlines span text, paints it in linkColor and keeps a URL that openLink routes by scheme. Web
 * links only toast the URL, the topic scheme opens DynamicSearchActivity, and the mention scheme
 * toasts the URI host. The span handles no clicks itself, so openLink runs only when a caller
 * invokes it.
 */
package net.prinelin.www.span;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;

import app.util.ToastUtils;

import net.prinelin.www.activity.DynamicSearchActivity;

public class MyURLSpan extends UnderlineSpan implements ParcelableSpan {

    public final String url;
    /**
     * This default is replaced only when the constructor gets a non-empty color string.
     */
    public String linkColor = Constant.SPAN_LINK_COLOR;

    public MyURLSpan(String url, String linkColor) {
        this.url = url;
        if (!TextUtils.isEmpty(linkColor)) {
            this.linkColor = linkColor;
        }

    }

    public String getUrl() {
        return url;
    }

    public void openLink(View widget) {

        if (!TextUtils.isEmpty(getUrl())) {
            Uri uri = Uri.parse(getUrl());
            if (uri.getScheme().startsWith("http") || uri.getScheme().startsWith("https")) {
                ToastUtils.showToast(widget.getContext(), getUrl());
            } else if (uri.getScheme().startsWith("com.zheblog.weibo.topic")) {
                String topic = getUrl().substring(26, getUrl().length());
                // Every '#' is removed from the topic before it becomes the search word, so
                // "#news#" is passed as "news".
                widget.getContext().startActivity(new Intent(widget.getContext(), DynamicSearchActivity.class).putExtra("word", topic.replace("#", "")).putExtra("show", true));
            } else if (uri.getScheme().startsWith("com.zheblog.weibo.at")) {
                ToastUtils.showToast(widget.getContext(), uri.getHost());
            }
        }
    }

    @Override
    public int getSpanTypeId() {
        return 11;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only url is written, so linkColor is not carried through a parcel.
        dest.writeString(this.url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // linkColor must be a string Color.parseColor accepts, such as #RRGGBB; otherwise drawing
        // throws IllegalArgumentException.
        ds.setColor(Color.parseColor(linkColor));
    }
}
