package com.bi.baseapi.user;

/**
 * The signed-in account (ILoginService.getCurrentAccount).
 */
public class Account {
}
