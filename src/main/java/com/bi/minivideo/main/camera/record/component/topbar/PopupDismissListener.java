/*
 * Clears TopBarComponent.settingMenu when the settings popup closes, dropping its reference to the
 * dismissed menu.
 */
package com.bi.minivideo.main.camera.record.component.topbar;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final TopBarComponent component;

    PopupDismissListener(TopBarComponent component) {
        this.component = component;
    }

    @Override
    public void onDismiss() {
        component.settingMenu = null;
    }
}
