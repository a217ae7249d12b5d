/*
 * Holds the signed-in account's nickname, set once at construction.
 */
package com.bi.baseapi.user;

/**
 * The signed-in account (ILoginService.getCurrentAccount).
 */
public class Account {

    private String nickName;

    public Account(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
