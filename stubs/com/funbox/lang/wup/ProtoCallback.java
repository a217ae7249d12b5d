// Replacement for the funbox WUP client, written from its callers: receives a batch's response on the main thread.
package com.funbox.lang.wup;

public interface ProtoCallback {
    void onResponse(WupResponse response);
}
