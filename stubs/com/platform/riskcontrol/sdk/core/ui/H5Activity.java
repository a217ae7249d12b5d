// Stand-in for the risk-control SDK (not served): the verification page; there is no verification server here, so it closes at once without a result.
package com.platform.riskcontrol.sdk.core.ui;

import android.app.Activity;
import android.os.Bundle;

public class H5Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
