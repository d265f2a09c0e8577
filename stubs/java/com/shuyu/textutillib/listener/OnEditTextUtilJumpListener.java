/*
 * Stand-in for the textUtilsLib RichEditText library (com.shuyu:textUtilsLib), which the registry
 * doesn't serve: told when the user types "@" (to pick a user) or "#" (to pick a topic).
 */
package com.shuyu.textutillib.listener;

public interface OnEditTextUtilJumpListener {
    void notifyAt();

    void notifyTopic();
}
