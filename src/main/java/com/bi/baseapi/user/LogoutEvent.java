package com.bi.baseapi.user;

import tv.athena.core.sly.SlyMessage;

/**
 * Posted when the user has signed out.
 */
public class LogoutEvent implements SlyMessage {
}
