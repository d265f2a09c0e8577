/*
 * Stand-in for the textUtilsLib RichEditText library (com.shuyu:textUtilsLib), which the registry
 * doesn't serve: a topic, written into the text as #name#.
 */
package com.shuyu.textutillib.model;

public class TopicModel {
    private String topicName;
    private String topicId;

    public TopicModel(String topicName, String topicId) {
        this.topicName = topicName;
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicId() {
        return topicId;
    }
}
