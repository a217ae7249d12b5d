package com.bi.baseapi.service.user;

/**
 * A user's profile as the account service gives it.
 */
public interface IUserInfo {
}
