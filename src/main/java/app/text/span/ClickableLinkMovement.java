/*
 * Movement method that lets MyURLSpan links in a TextView be opened by tap or driven from keys.
 * Arrow keys move the selection between links visible in the scrolled viewport through
 * moveLinkSelection, and Enter or D-pad center opens the selected link. When a touch goes down on
 * a link, touching is set and a LongPressTask is scheduled; if the task fires while touching
 * holds, longPressed is set and the later ACTION_UP does not open the link. getInstance hands out
 * one shared object, so every TextView using it shares these fields.
 */
package app.text.span;

import android.os.Handler;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import net.prinelin.www.span.MyURLSpan;

public class ClickableLinkMovement extends ScrollingMovementMethod{

    /**
     * Created on the thread that builds this object and bound to that thread's looper, so
     * long-press tasks run on that same thread.
     */
    public Handler handler = new Handler();
    /**
     * Zero-width marker placed at offset 0 when focus arrives backward; moveLinkSelection reads
     * its presence with no selection as a cursor at the end of the text.
     */
    public static Object focusSpan =
            new NoCopySpan.Concrete();
    /**
     * Created on the first getInstance call and then reused.
     */
    public static ClickableLinkMovement instance;
    public boolean longPressed;
    public boolean enabled = true;
    public boolean touching;
    public LongPressTask pendingLongPress;
    /**
     * Raw coordinates of the last ACTION_DOWN on a link; they are reset to zeros on UP, CANCEL and
     * other actions.
     */
    public float[] downPoint = new float[2];

    public ClickableLinkMovement() {}

    public static ClickableLinkMovement getInstance(){
        if (instance == null) {
            instance = new ClickableLinkMovement();
        }
        return instance;
    }

    // dir: 1 打开选中的链接，2 选中前一个链接，3 选中后一个链接
    public final boolean moveLinkSelection(int dir, TextView widget, Spannable buffer) {
        // The next lines find the character range of the lines inside the scrolled viewport, so
        // only links currently on screen can be selected.
        Layout layout = widget.getLayout();
        int padding = widget.getTotalPaddingTop()
                + widget.getTotalPaddingBottom();
        int top = widget.getScrollY();
        int bottom = top + widget.getHeight() - padding;
        int firstLine = layout.getLineForVertical(top);

        int lastLine = layout.getLineForVertical(bottom);
        int firstOffset = layout.getLineStart(firstLine);
        int lastOffset = layout.getLineEnd(lastLine);

        MyURLSpan[] spans = buffer.getSpans(firstOffset, lastOffset,MyURLSpan.class);
        int rangeStart = Selection.getSelectionStart(buffer);
        int rangeEnd = Selection.getSelectionEnd(buffer);
        int selStart = Math.min(rangeStart, rangeEnd);
        int selEnd = Math.max(rangeStart, rangeEnd);

        // With no selection, a focus marker left by backward focus moves the virtual cursor to the
        // end, so direction 2 picks the last visible link.
        if (selStart < 0) {
            if (buffer.getSpanStart(focusSpan) >= 0) {
                selEnd = selStart = buffer.length();
            }
        }
        // A selection below the viewport is pinned past the end and one above it is pinned before
        // the start; each becomes a collapsed point.
        if (selStart > lastOffset) {
            selEnd = selStart = Integer.MAX_VALUE;
        }
        if (selEnd < firstOffset) {
            selEnd = selStart = -1;
        }
        switch (dir) {
            case 2: {
                int bestStart, bestEnd;
                bestStart = -1;
                bestEnd = -1;

                for (int i = 0; i < spans.length; i++) {
                    int end = buffer.getSpanEnd(spans[i]);
                    // A collapsed selection accepts every span, so the span ending last wins. For
                    // example, with links at 5–10 and 20–28 and 20–28 selected, only 5–10 ends
                    // before 28 and is chosen.
                    if (end < selEnd || selStart == selEnd) {
                        if (end > bestEnd) {
                            bestStart = buffer.getSpanStart(spans[i]);
                            bestEnd = end;
                        }
                    }
                }
                if (bestStart >= 0) {
                    // The anchor goes at the end and the cursor at the start, which matches moving
                    // backward.
                    Selection.setSelection(buffer, bestEnd, bestStart);
                    return true;
                }
                break;
            }
            case 3:
                int bestStart, bestEnd;

                bestStart = Integer.MAX_VALUE;
                bestEnd = Integer.MAX_VALUE;

                for (int i = 0; i < spans.length; i++) {
                    int start = buffer.getSpanStart(spans[i]);

                    // With no selection (-1, -1) the span starting first wins. With 20–28 selected
                    // and no link starting after 20, nothing matches and the caller falls back to
                    // scrolling.
                    if (start > selStart || selStart == selEnd) {
                        if (start < bestStart) {
                            bestStart = start;
                            bestEnd = buffer.getSpanEnd(spans[i]);
                        }
                    }
                }
                if (bestEnd < Integer.MAX_VALUE) {
                    Selection.setSelection(buffer, bestStart, bestEnd);
                    return true;
                }
                break;
            case 1:
                if (selStart == selEnd) {
                    return false;
                }
                // A link is opened only when exactly one MyURLSpan overlaps the selection.
                MyURLSpan[] links = buffer.getSpans(selStart, selEnd, MyURLSpan.class);
                if (links.length != 1) {
                    return false;
                }
                links[0].openLink(widget);
                break;
        }
        return false;
    }
    /**
     * longPressed is cleared first, so a flag left from an earlier gesture cannot suppress this
     * tap; the task runs after the system long-press timeout.
     */
    public final void scheduleLongPress(MyURLSpan[] linkSpans, View widget) {
        longPressed = false;
        pendingLongPress = new LongPressTask(linkSpans, widget);
        handler.postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
    }

    @Override
    public boolean down(TextView widget, Spannable buffer) {
        // Down and right move to the next link, up and left move to the previous one; plain
        // scrolling runs only when no link qualifies.
        if (moveLinkSelection(3, widget, buffer)) {
            return true;
        }
        return super.down(widget, buffer);
    }

    public boolean isTouching() {
        return touching;
    }


    /**
     * Removing the pending task keeps it from setting longPressed after the gesture has ended.
     */
    public void cancelLongPress() {
        if (pendingLongPress != null) {
            handler.removeCallbacks(pendingLongPress);
            pendingLongPress = null;
        }
    }

    @Override
    public boolean handleMovementKey(TextView widget, Spannable buffer, int keyCode, int movementMetaState, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only an unmodified first key-down opens a link, so auto-repeat cannot open it
                // several times.
                if (KeyEvent.metaStateHasNoModifiers(movementMetaState)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getRepeatCount() == 0 &&
                            moveLinkSelection(1, widget, buffer)) {
                        return true;
                    }
                }
                break;
        }
        return super.handleMovementKey(widget, buffer, keyCode, movementMetaState,event);
    }
    @Override
    public void initialize(TextView widget, Spannable text) {
        // A newly attached text starts with no link selected and no focus marker.
        Selection.removeSelection(text);
        text.removeSpan(focusSpan);
    }



    @Override
    public boolean left(TextView widget, Spannable buffer) {
        if (moveLinkSelection(2, widget, buffer)) {
            return true;
        }
        return super.left(widget, buffer);
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text, int dir) {
        Selection.removeSelection(text);
        // Backward focus places the marker, so the next previous-link move starts from the end of
        // the text.
        if ((dir & View.FOCUS_BACKWARD) != 0) {
            text.setSpan(focusSpan, 0, 0, Spannable.SPAN_POINT_POINT);
        } else {
            text.removeSpan(focusSpan);
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout;

        int action = event.getAction();
        int x, y, off;
        if (action == MotionEvent.ACTION_UP ||action == MotionEvent.ACTION_DOWN) {
            layout = widget.getLayout();
            if (layout == null) {
                return super.onTouchEvent(widget, buffer, event);
            }
            x = (int) event.getX();
            y = (int) event.getY();

            // View coordinates become layout coordinates: padding is subtracted and scroll is
            // added. For example, y 120 with top padding 20 and scrollY 300 gives layout y 400.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            int line = layout.getLineForVertical(y);
            off = layout.getOffsetForHorizontal(line, x);

            // When several links cover the offset, only the first one returned is used.
            MyURLSpan[] links = buffer.getSpans(off, off, MyURLSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (!longPressed) {
                        links[0].openLink(widget);
                    }
                    touching = false;
                    downPoint = new float[2];
                } else if (action == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    downPoint[0] = event.getX();
                    downPoint[1] = event.getY();
                    scheduleLongPress(links, widget);
                }
                // Returning true here keeps the superclass from treating a tap on a link as a
                // scroll gesture.
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Once the finger moves away from the down point, touching is cleared, which stops a
            // pending LongPressTask from marking a long press.
            float[] points = { event.getX(), event.getY() };
            double dist = Math.hypot(
                    Math.abs(downPoint[0] - points[0]),
                    Math.abs(downPoint[1] - points[1]) );
            dist = Math.sqrt(dist);
            if (dist > 6) touching = false;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            downPoint = new float[2];
        } else {
            touching = false;
            downPoint = new float[2];
        }
        // Events not consumed by a link fall through to normal scrolling.
        return super.onTouchEvent(widget, buffer, event);
    }

    @Override
    public boolean right(TextView widget, Spannable buffer) {
        if (moveLinkSelection(3, widget, buffer)) {
            return true;
        }
        return super.right(widget, buffer);
    }

    @Override
    public boolean up(TextView widget, Spannable buffer) {
        if (moveLinkSelection(2, widget, buffer)) {
            return true;
        }
        return super.up(widget, buffer);
    }

    public class LongPressTask implements Runnable {


        public LongPressTask(MyURLSpan[] links, View widget) {

        }

        @Override
        public void run() {

            // The long press is marked only if the finger is still down and the movement is
            // enabled.
            if (isTouching() && isEnabled(ClickableLinkMovement.this)) {
                setLongPressed(ClickableLinkMovement.this, true);
            }
        }
    }

    public static boolean isEnabled(ClickableLinkMovement movement){
        return movement.enabled;
    }

    /**
     * Returns the value it stored, so callers can use the call as an expression.
     */
    public static boolean setLongPressed(ClickableLinkMovement movement,boolean value){
        movement.longPressed=value;
        return value;
    }
}
