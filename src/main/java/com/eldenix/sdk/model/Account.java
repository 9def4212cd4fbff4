package com.eldenix.sdk.model;

/**
 * A saved login: account name and its token.
 */
public class Account {

    public String name;
    private String token;

    public Account(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
