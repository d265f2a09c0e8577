/*
 * Gives pressed-state feedback to MyURLSpan links in a TextView. On a down event it finds the link
 * under the finger, shades it with a grey background and forwards the event to the shared
 * ClickableLinkMovement instance. The field find carries over between calls, so move, up and
 * cancel events are forwarded only while a link press is active. Up or cancel also calls
 * cancelLongPress, strips the shading and clears the flag. Returning true only for a matched down
 * keeps the rest of the gesture coming to this listener.
 */
package net.prinelin.www.span.listener;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.prinelin.www.span.MyURLSpan;

import app.text.span.ClickableLinkMovement;

/**
 * Highlights a touched MyURLSpan and passes the gesture on to ClickableLinkMovement.
 */
public class ClickableTextViewMentionLinkOnTouchListener implements View.OnTouchListener {
    /**
     * Set on a matching down and cleared only on up or cancel; a down that matches nothing leaves
     * it as it was.
     */
    private boolean find = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView widget = (TextView) v;
        Layout layout = widget.getLayout();
        if (layout == null)
            return false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The touch point becomes a character offset: the line comes from y, then the offset
        // within that line from x.
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        Spannable buffer = SpannableString.valueOf(widget.getText());
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            MyURLSpan[] link = buffer.getSpans(0, buffer.length(), MyURLSpan.class);
            // Left at 0 when no link matches; they are only used when find is true.
            int start = 0, end = 0;
            for (MyURLSpan span : link) {
                int spanStart = buffer.getSpanStart(span);
                int spanEnd = buffer.getSpanEnd(span);
                // Both bounds are inclusive, so a touch just after a link's last character (off ==
                // spanEnd) still matches, and the first matching span wins.
                if (spanStart <= off && off <= spanEnd) {
                    start = spanStart;
                    end = spanEnd;
                    find = true;
                    break;
                }
            }
            //获取每行文本宽度，layout.getLineCount()获取总共多少行文本，可依次通过行数计算每行文本宽度
            find = find & layout.getLineWidth(line) >= x;
            if (find) {
                // The down event is forwarded before the text is replaced with the shaded copy.
                ClickableLinkMovement.getInstance().onTouchEvent(widget, buffer, event);
                // Opaque light grey (alpha ff) over the matched link's range.
                buffer.setSpan(new BackgroundColorSpan(0xffe9e9e9), start, end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                widget.setText(buffer);
            }
            return find; //一次消费了事件就要return true，否则ACTION_UP事件不会接收到，或者一直不会接收到
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (find) {
                ClickableLinkMovement.getInstance().onTouchEvent(widget, buffer, event);
                //移除长按监听
                ClickableLinkMovement.getInstance().cancelLongPress();
                // Every BackgroundColorSpan in the buffer is removed, not only the one added on
                // down.
                BackgroundColorSpan[] link = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
                for (BackgroundColorSpan span : link) {
                    buffer.removeSpan(span);
                }
                widget.setText(buffer);
                find = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (find) ClickableLinkMovement.getInstance().onTouchEvent(widget, buffer, event);
        }
        // Move, up and cancel all return false after any forwarding.
        return false;
    }
}
