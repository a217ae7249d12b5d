package com.yy.framework.message;

import tv.athena.core.sly.SlyMessage;

/**
 * Posted when the user asks to publish again after a failed publish.
 */
public class RetryPublishMessage implements SlyMessage {
}
