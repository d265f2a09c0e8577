/*
 * A title bar view that inflates item_head, adds it as its single child and exposes the back,
 * more, save, title and action views as public fields. Setters change the title text and color,
 * the back icon and its visibility, and the bar background. The right side treats iv_more and
 * tv_caozuo as alternatives: setMoreIcon and ivMoreClick show the icon and hide the text, while
 * setCaozuo and caozuoClick do the reverse. ivSaveClick hides both and shows iv_save. Every
 * constructor calls init, so the child views exist as soon as construction ends.
 */
package net.prinelin.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.prinelin.www.R;

public class HeadLayout extends RelativeLayout {

    public TextView tv_name, tv_caozuo;
    public ImageView iv_back, iv_more, iv_save;
    public LinearLayout llBack;
    public View view;

    public HeadLayout(Context context) {
        super(context);
        init();
    }

    public HeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HeadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with a null root drops the layout root's XML params, so a MATCH_PARENT width
        // and WRAP_CONTENT height are set below before addView.
        view = LayoutInflater.from(getContext()).inflate(R.layout.item_head, null, false);
        iv_back = view.findViewById(R.id.iv_back);
        iv_more = view.findViewById(R.id.iv_more);
        iv_save = view.findViewById(R.id.iv_save);
        tv_name = view.findViewById(R.id.tv_name);
        tv_caozuo = view.findViewById(R.id.tv_caozuo);
        llBack = view.findViewById(R.id.ll_back);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        addView(view);
    }

    public void setIvVisble(boolean isShow) {
        if (isShow) {
            iv_back.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the back icon's space in the layout.
            iv_back.setVisibility(INVISIBLE);
        }

    }

    public void ivClick(OnClickListener onClickListener) {
        // The listener is attached to llBack rather than iv_back, so taps are handled over
        // llBack's whole area.
        llBack.setOnClickListener(onClickListener);
    }

    public void setIvIcon(int resId) {
        // The icon is set as a background, so it stretches to the ImageView's bounds instead of
        // following its scaleType.
        iv_back.setBackgroundResource(resId);
    }

    public void setBackColor(int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public void setTitle(String name) {
        tv_name.setText(name);
    }

    public void setTvColor(int color) {
        tv_name.setTextColor(color);
    }

    public void ivMoreClick(OnClickListener onClickListener) {
        // Both ivMoreClick and setMoreIcon leave iv_more visible and tv_caozuo gone, so calling
        // either after setCaozuo replaces the text action with the icon.
        iv_more.setVisibility(VISIBLE);
        tv_caozuo.setVisibility(GONE);
        iv_more.setOnClickListener(onClickListener);
    }

    public void setMoreIcon(int iconId) {
        tv_caozuo.setVisibility(GONE);
        iv_more.setVisibility(VISIBLE);
        iv_more.setBackgroundResource(iconId);
    }

    public TextView getCaozuoView() {
        if (tv_caozuo != null) {
            return tv_caozuo;
        }
        return null;
    }

    public String getCaozuo() {
        // Surrounding whitespace is trimmed, so a label of "  Done " is returned as "Done".
        return tv_caozuo.getText().toString().trim();
    }

    public void setCaozuo(String caozuo) {
        tv_caozuo.setVisibility(VISIBLE);
        iv_more.setVisibility(GONE);
        tv_caozuo.setText(caozuo);
    }

    public void caozuoClick(OnClickListener onClickListener) {
        iv_more.setVisibility(GONE);
        tv_caozuo.setVisibility(VISIBLE);
        tv_caozuo.setOnClickListener(onClickListener);
    }

    public void ivSaveClick(OnClickListener onClickListener) {
        iv_more.setVisibility(GONE);
        tv_caozuo.setVisibility(GONE);
        // iv_save is made visible only here, and no method in this class hides it again.
        iv_save.setVisibility(VISIBLE);
        iv_save.setOnClickListener(onClickListener);
    }

    public void setSaveIcon(int iconId) {
        iv_save.setBackgroundResource(iconId);
    }
}
