/*
 * Supplies the WUP server address, choosing one of two by a boolean preference, and logs address
 * errors at debug level.
 */
package com.duowan.bi.proto.zb.wup;

import android.util.Log;

import com.duowan.bi.R;
import com.funbox.lang.wup.WupMaster;
import com.dralavo.commonutil.util.PrefUtil;

public class DefaultWupAddressCallback implements WupMaster.WupAddressCallback {

    @Override
    public String getAddress() {
        // When the test-address preference is unset, the default false selects the outside
        // address.
        boolean insideAddress = PrefUtil.getBoolean(R.string.pref_key_is_test_address, false);

        String inside_address = "";

        String outside_address ="";

        return  insideAddress ? inside_address : outside_address;
    }

    @Override
    public void onError(String address, Throwable throwable) {
        // Only the throwable's text is logged; the failed address is not.
        Log.d("WupAddress", throwable.toString() + "");
    }
}
