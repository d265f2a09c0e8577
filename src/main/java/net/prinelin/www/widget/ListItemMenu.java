/*
 * A popup with copy and delete rows that reports the tapped row through its own OnClickListener,
 * sending 0 for llCopy and 1 for llDelete. The popup dismisses itself before notifying and does
 * nothing more when no listener is set. setSingle shows only the copy row, and setDouble shows
 * both.
 */
package net.prinelin.www.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import net.prinelin.www.R;

public class ListItemMenu extends PopupWindow implements View.OnClickListener {
    public Context mContext;
    public LinearLayout llCopy;
    public LinearLayout llDelete;
    public OnClickListener onClickListener;

    public ListItemMenu(int width, int height, Context context) {
        super(width, height);
        mContext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_popup, null);
        setContentView(view);
        // Being focusable, with a transparent background set, lets a touch outside the popup or
        // the back key dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        llCopy = view.findViewById(R.id.llCopy);
        llDelete = view.findViewById(R.id.llDelete);
        llCopy.setOnClickListener(this);
        llDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.llCopy:
                if (onClickListener != null) {
                    onClickListener.click(0);
                }
                break;
            case R.id.llDelete:
                if (onClickListener != null) {
                    onClickListener.click(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * position is a row code rather than a list index: 0 means copy and 1 means delete.
     */
    public interface OnClickListener {
        void click(int position);
    } // 定义弹窗的接口


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setSingle() {
        llCopy.setVisibility(View.VISIBLE);
        llDelete.setVisibility(View.GONE);
    }

    public void setDouble() {
        llCopy.setVisibility(View.VISIBLE);
        llDelete.setVisibility(View.VISIBLE);
    }
}
