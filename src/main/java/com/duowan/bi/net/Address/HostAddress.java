/*
 * A ServerAddress known by host name only: its port is always -1, and its text form is the bare
 * host.
 */
package com.duowan.bi.net.Address;

public class HostAddress extends ServerAddress {

    /**
     * The port argument is never used, and super always gets -1.
     */
    private HostAddress(final String host,int port){
        super(host,-1);
    }

    public HostAddress(final String host) {
        this(host,-1);
    }

    // Compares by host only; the port is ignored.
    @Override
    public boolean equals(Object o) {
        if (o instanceof HostAddress) {
            HostAddress addr = (HostAddress) o;
            return (host == null && addr.host == null) || (host != null && host.equals(addr.host));
        }
        return false;
    }

    @Override
    public String toString() {
        return host;
    }
}
