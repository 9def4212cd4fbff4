package com.eldenix.sdk.model;

/**
 * 小号: a sub-account's user name and the nickname shown for it.
 */
public class Trumpet {

    private String username;
    private String nickName;

    public Trumpet(String username, String nickName) {
        this.username = username;
        this.nickName = nickName;
    }

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }
}
