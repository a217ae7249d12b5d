package com.bi.baseapi.user;

import tv.athena.core.sly.SlyMessage;

/**
 * Posted when the user has signed in.
 */
public class LoginEvent implements SlyMessage {
}
