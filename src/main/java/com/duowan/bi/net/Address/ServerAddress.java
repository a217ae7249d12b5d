/*
 * An immutable host-and-port pair with value equality; it is the address a selector hands out for
 * ProtoRequest.
 */
package com.duowan.bi.net.Address;

/**
 * A host and port; a port below 0 means the scheme's default port.
 */
public class ServerAddress {
    protected final String host;
    protected final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        // A HostAddress instance never equals an address here, even with the same host and port.
        if (!(o instanceof ServerAddress) || o instanceof HostAddress) {
            return false;
        }
        ServerAddress addr = (ServerAddress) o;
        return port == addr.port && (host == null ? addr.host == null : host.equals(addr.host));
    }

    @Override
    public int hashCode() {
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        // Example: host "h" with port -1 gives "h"; with port 8080 it gives "h:8080".
        return port < 0 ? host : host + ":" + port;
    }
}
