/*
 * Stand-in for the textUtilsLib RichEditText library (com.shuyu:textUtilsLib), which the registry
 * doesn't serve: sets a RichEditText up with its topic and user lists, the topic colour and the
 * listener for "@" and "#".
 */
package com.shuyu.textutillib;

import android.graphics.Color;

import com.shuyu.textutillib.listener.OnEditTextUtilJumpListener;
import com.shuyu.textutillib.model.TopicModel;
import com.shuyu.textutillib.model.UserModel;

import java.util.List;

public class RichEditBuilder {
    private RichEditText editText;
    private List<TopicModel> topicModels;
    private List<UserModel> userModels;
    private String colorTopic;
    private OnEditTextUtilJumpListener jumpListener;

    public RichEditBuilder setEditText(RichEditText editText) {
        this.editText = editText;
        return this;
    }

    public RichEditBuilder setTopicModels(List<TopicModel> topicModels) {
        this.topicModels = topicModels;
        return this;
    }

    public RichEditBuilder setUserModels(List<UserModel> userModels) {
        this.userModels = userModels;
        return this;
    }

    public RichEditBuilder setColorTopic(String colorTopic) {
        this.colorTopic = colorTopic;
        return this;
    }

    public RichEditBuilder setEditTextAtUtilJumpListener(OnEditTextUtilJumpListener jumpListener) {
        this.jumpListener = jumpListener;
        return this;
    }

    public RichEditText builder() {
        editText.setUp(topicModels, userModels, colorTopic == null ? Color.BLUE : Color.parseColor(colorTopic), jumpListener);
        return editText;
    }
}
