/*
 * Repository base tied to HostConfig's default host. The final getEnvHost keeps subclasses from
 * choosing another host.
 */
package com.bi.basesdk.http;

public abstract class DefaultEnvRepository<T> extends BaseRepository<T> {
    public DefaultEnvRepository() {
        this(true);
    }

    public DefaultEnvRepository(boolean registerListener) {
        super(registerListener);
    }

    @Override
    protected final EnvHost getEnvHost() {
        return HostConfig.getDefaultHost();
    }
}
