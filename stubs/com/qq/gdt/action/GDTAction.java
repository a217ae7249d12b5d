// Stand-in for the GDT user-action reporting SDK (not served): reports nothing.
package com.qq.gdt.action;

import android.content.Context;

public final class GDTAction {
    private GDTAction() {
    }

    public static void init(Context context, String appId, String secretKey) {
    }

    public static void logAction(String actionType) {
    }
}
