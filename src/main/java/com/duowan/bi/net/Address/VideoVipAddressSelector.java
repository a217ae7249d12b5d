/*
 * Swaps in the VIP media host on port 80, and the backups stay empty.
 */
package com.duowan.bi.net.Address;

class VideoVipAddressSelector extends VideoAddressSelector {

    @Override
    public ServerAddress createPrimary() {
        return new ServerAddress("vip.mediahub.example", 80);
    }

}
