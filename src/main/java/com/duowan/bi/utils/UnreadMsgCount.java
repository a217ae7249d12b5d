package com.duowan.bi.utils;

/**
 * The unread messages of the signed-in user, as the message servers report them.
 */
public class UnreadMsgCount {
}
