package com.bi.baseapi.uriprovider;

/**
 * Told when the server environment changes, to point its clients at the new hosts.
 */
public interface ChangeEnvListener {

    void changeEnvHost(Env env);
}
