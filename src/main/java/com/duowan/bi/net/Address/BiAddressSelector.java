/*
 * Supplies the main API host on port 80 with no backups, and picks the test host instead when the
 * test-address preference is true.
 */
package com.duowan.bi.net.Address;

import com.duowan.bi.R;
import com.dralavo.commonutil.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

class BiAddressSelector extends AddressSelector {

    @Override
    public List<ServerAddress> createBackups() {
        return new ArrayList<ServerAddress>();
    }

    @Override
    public ServerAddress createPrimary() {
        ServerAddress result;
        // The preference is read when the selector is built, so later changes don't alter its
        // address list.
        if (PrefUtil.getBoolean(R.string.pref_key_is_test_address,false)) {
            result = new ServerAddress("test-api.appmaker.example", 80);
            return result;
        }

        result = new ServerAddress("api.appmaker.example", 80);
        return result;
    }
}
