/*
 * Stand-in for the textUtilsLib RichEditText library (com.shuyu:textUtilsLib), which the registry
 * doesn't serve: a user, written into the text as @name.
 */
package com.shuyu.textutillib.model;

public class UserModel {
    private String userName;
    private String userId;

    public UserModel(String userName, String userId) {
        this.userName = userName;
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }
}
