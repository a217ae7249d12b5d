package com.duowan.bi.net.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * With no backups, the list holds only the primary. It stays the current address after markUsed.
 */
public class WpAddressSelector extends AddressSelector{
    @Override
    public List<ServerAddress> createBackups() {
        ArrayList<ServerAddress> result = new ArrayList<>();
        return result;
    }

    @Override
    public ServerAddress createPrimary() {
        ServerAddress result = new HostAddress("h5.mediahub.example");
        return result;
    }
}
