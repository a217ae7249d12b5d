/*
 * Both methods only log: initFromType writes the given from-type, and resetFromType writes a reset
 * marker.
 */
package com.bi.minivideo.main.camera;

import com.yy.mobile.util.log.MLog;

public class FromTypeHelper {

    public static void initFromType(String fromType) {
        MLog.info("FromTypeContants","initFromType [%s]",fromType);
    }

    public static void resetFromType() {
        MLog.info("FromTypeContants","resetFromType");
    }

}
