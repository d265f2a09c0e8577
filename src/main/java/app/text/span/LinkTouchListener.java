/*
 * Touch listener that highlights a MyURLSpan link while it is pressed and forwards the gesture to
 * the shared ClickableLinkMovement, which opens the link or detects a long press. On DOWN it finds
 * the link under the finger, adds a BackgroundColorSpan and sets the text again. On UP or CANCEL
 * it forwards the event, cancels any pending long press and strips every BackgroundColorSpan. The
 * pressed field carries state from one event to the next.
 */
package app.text.span;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.prinelin.www.span.MyURLSpan;

public class LinkTouchListener implements View.OnTouchListener{

    public boolean pressed = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView widget = (TextView) v;
        Layout layout = widget.getLayout();
        if (layout == null) return false;

        int x = (int) event.getX();
        int y = (int) event.getY();

        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);

        // Edits go to this SpannableString form of the text and show on screen only after
        // widget.setText.
        SpannableString text = SpannableString.valueOf(widget.getText());

        boolean deleteSpan = false;
        int actionType = event.getActionMasked();

        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
            {
                int start = 0, end = 0;
                // The first link whose range contains the offset wins; both ends count, so a touch
                // just after a link's last character still hits it.
                for (MyURLSpan span : text.getSpans(0, text.length(), MyURLSpan.class)) {
                    int spanStart = text.getSpanStart(span);
                    int spanEnd = text.getSpanEnd(span);
                    if (spanStart <= offset && offset <= spanEnd) {
                        start = spanStart;
                        end = spanEnd;
                        pressed = true;
                        break;
                    }
                }

                float lineWidth = layout.getLineWidth(line);
                //触摸位置在行内文字宽度以内才视为有效
                pressed &= lineWidth >= x;
                if (pressed) {
                    ClickableLinkMovement.getInstance().onTouchEvent(widget, text, event);
                    text.setSpan(
                            new BackgroundColorSpan(0xffe9e9e9),
                            start,
                            end,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    widget.setText(text);
                }
                // The event is consumed only when it began on a link, which is what keeps later
                // events of this gesture reaching the listener.
                return pressed;
            }
            case MotionEvent.ACTION_UP:
            {
                deleteSpan = true;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (pressed) {

                    ClickableLinkMovement.getInstance().onTouchEvent(widget, text, event);
                }
                // Movement goes to the shared movement state but is never consumed here.
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                deleteSpan = true;
                break;
            }
            default:
                return false;

        }
        // Cleanup runs only for a gesture that started on a link: the UP reaches
        // ClickableLinkMovement first so it can open the link, and then the highlight is removed.
        if (deleteSpan && pressed) {

            ClickableLinkMovement.getInstance().onTouchEvent(widget, text, event);

            ClickableLinkMovement.getInstance().cancelLongPress();

            BackgroundColorSpan[] spans = text.getSpans(0,
                    text.length(), BackgroundColorSpan.class);
            for (BackgroundColorSpan span : spans) {
                text.removeSpan(span);
            }
            widget.setText(text);

            pressed = false;
        }
        return pressed;
    }
}
