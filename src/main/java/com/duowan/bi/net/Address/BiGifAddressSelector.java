/*
 * Supplies the stats host on port 80 with no backups; when the test-address preference is true it
 * returns the same test API host that BiAddressSelector uses.
 */
package com.duowan.bi.net.Address;

import com.duowan.bi.R;
import com.dralavo.commonutil.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

class BiGifAddressSelector extends AddressSelector {

    @Override
    public List<ServerAddress> createBackups() {
        return new ArrayList<ServerAddress>();
    }

    @Override
    public ServerAddress createPrimary() {
        ServerAddress result;
        // The preference defaults to false, so the production host is used when it is unset.
        if (PrefUtil.getBoolean(R.string.pref_key_is_test_address,false)) {
            result = new ServerAddress("test-api.appmaker.example", 80);
            return result;
        }

        result = new ServerAddress("stats.appmaker.example", 80);
        return result;
    }
}
