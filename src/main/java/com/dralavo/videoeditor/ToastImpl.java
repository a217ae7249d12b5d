/*
 * Sends editor messages to the app's toast utility, as text or as a string resource, with a long
 * toast for resources only.
 */
package com.dralavo.videoeditor;

import com.dralavo.commonutil.util.ToastUtil;
import com.yy.bi.videoeditor.interfaces.VeMessage;

class ToastImpl extends VeMessage {

    @Override
    public void showToast(String tip) {
        ToastUtil.show(tip);
    }

    @Override
    public void showResource(int strId) {
        ToastUtil.show(strId);
    }

    @Override
    public void showResourceLong(int strId) {
        ToastUtil.showLongToast(strId);
    }
}
