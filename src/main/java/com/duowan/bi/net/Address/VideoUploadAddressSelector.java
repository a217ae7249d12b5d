/*
 * Supplies a single upload host as a HostAddress without a port and with no backups, so the queue
 * never rotates to another address.
 */
package com.duowan.bi.net.Address;

import java.util.ArrayList;
import java.util.List;

public class VideoUploadAddressSelector extends AddressSelector{
    @Override
    public List<ServerAddress> createBackups() {
        return new ArrayList<>();
    }

    @Override
    public ServerAddress createPrimary() {
        return new HostAddress("upload.mediahub.example");
    }
}
