/*
 * Stand-in for the textUtilsLib RichEditText library (com.shuyu:textUtilsLib), which the registry
 * doesn't serve: an EditText that inserts topics as coloured #name# entries and keeps each one
 * whole (deleting into a topic deletes the topic and drops it from the topic list). Typing "#" or
 * "@" tells the jump listener.
 */
package com.shuyu.textutillib;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.shuyu.textutillib.listener.OnEditTextUtilJumpListener;
import com.shuyu.textutillib.model.TopicModel;
import com.shuyu.textutillib.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class RichEditText extends AppCompatEditText {
    private List<TopicModel> topicModels = new ArrayList<>();
    private List<UserModel> userModels = new ArrayList<>();
    private int colorTopic = Color.BLUE;
    private OnEditTextUtilJumpListener jumpListener;
    /** Topics cut into by the edit under way; removed whole once it is done. */
    private final List<TopicSpan> brokenTopics = new ArrayList<>();
    private boolean removing;

    /** Marks the text of one topic. */
    private static class TopicSpan extends ForegroundColorSpan {
        final TopicModel topic;

        TopicSpan(TopicModel topic, int color) {
            super(color);
            this.topic = topic;
        }
    }

    public RichEditText(Context context) {
        super(context);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (removing || count == 0 || !(s instanceof Spanned)) {
                    return;
                }
                for (TopicSpan span : ((Spanned) s).getSpans(start, start + count, TopicSpan.class)) {
                    int spanStart = ((Spanned) s).getSpanStart(span);
                    int spanEnd = ((Spanned) s).getSpanEnd(span);
                    // Only a topic the edit reaches into, not one it merely touches.
                    if (spanStart < start + count && spanEnd > start) {
                        brokenTopics.add(span);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (removing || jumpListener == null || count != 1 || before != 0) {
                    return;
                }
                char c = s.charAt(start);
                if (c == '#') {
                    jumpListener.notifyTopic();
                } else if (c == '@') {
                    jumpListener.notifyAt();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (removing || brokenTopics.isEmpty()) {
                    return;
                }
                removing = true;
                for (TopicSpan span : brokenTopics) {
                    int spanStart = s.getSpanStart(span);
                    int spanEnd = s.getSpanEnd(span);
                    s.removeSpan(span);
                    topicModels.remove(span.topic);
                    if (spanStart >= 0 && spanEnd > spanStart) {
                        s.delete(spanStart, spanEnd);
                    }
                }
                brokenTopics.clear();
                removing = false;
            }
        });
    }

    void setUp(List<TopicModel> topicModels, List<UserModel> userModels, int colorTopic,
               OnEditTextUtilJumpListener jumpListener) {
        if (topicModels != null) {
            this.topicModels = topicModels;
        }
        if (userModels != null) {
            this.userModels = userModels;
        }
        this.colorTopic = colorTopic;
        this.jumpListener = jumpListener;
    }

    /**
     * Inserts the topic as #name# at the cursor, coloured, and adds it to the topic list.
     */
    public void resolveTopicResult(TopicModel topicModel) {
        if (topicModel == null) {
            return;
        }
        String tag = "#" + topicModel.getTopicName() + "#";
        Editable text = getText();
        int start = getSelectionStart();
        if (start < 0) {
            start = text.length();
        }
        removing = true;
        text.insert(start, tag);
        removing = false;
        text.setSpan(new TopicSpan(topicModel, colorTopic), start, start + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        topicModels.add(topicModel);
        setSelection(start + tag.length());
    }
}
