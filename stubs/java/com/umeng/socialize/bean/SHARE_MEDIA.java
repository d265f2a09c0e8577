/*
 * Stand-in for the Umeng Share SDK (com.umeng.umsdk:share-core), which the registry doesn't serve:
 * the platforms a share or a sign-in can go to, with the name the share board shows.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    DINGTALK("钉钉"),
    QQ("QQ"),
    SMS("短信");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    public String getShowWord() {
        return showWord;
    }
}
