/*
 * Supplies a single H5 host as a HostAddress without a port and with no backups, so it is always
 * the current address.
 */
package com.duowan.bi.net.Address;

import java.util.ArrayList;
import java.util.List;

public class WpAddressSelector extends AddressSelector{
    @Override
    public List<ServerAddress> createBackups() {
        return new ArrayList<>();
    }

    @Override
    public ServerAddress createPrimary() {
        return new HostAddress("h5.mediahub.example");
    }
}
