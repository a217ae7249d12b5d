/*
 * Supplies one fixed media host on port 80 with no backups; VideoVipAddressSelector reuses these
 * empty backups.
 */
package com.duowan.bi.net.Address;

import java.util.ArrayList;
import java.util.List;

class VideoAddressSelector extends AddressSelector {

    @Override
    public List<ServerAddress> createBackups() {
        return new ArrayList<ServerAddress>();
    }

    @Override
    public ServerAddress createPrimary() {
        return new ServerAddress("media.mediahub.example", 80);
    }

}
