package com.bi.minivideo.main.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The expression list could not be loaded.
 */
public class ExpressionTypeErrorEvent implements SlyMessage {
    private final String message;

    public ExpressionTypeErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
