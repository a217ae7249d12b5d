package com.duowan.bi.net.Address;

/**
 * Inherits the empty backup list from VideoAddressSelector; only the primary host differs.
 */
class VideoVipAddressSelector extends VideoAddressSelector {

    @Override
    public ServerAddress createPrimary() {
        ServerAddress result = new ServerAddress("vip.mediahub.example", 80);
        return result;
    }

}
