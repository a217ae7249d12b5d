// Stand-in for the YY RPC service SDK (not served): the body of a pushed message.
package com.irpcservice;

public interface MessagePayload {
    Body getBody();

    interface Body {
        byte[] getData();
    }
}
