/*
 * Runnable that passes a LoadingDialog2 click to that dialog's listener, if one is set, and then
 * always dismisses the dialog.
 */
package com.duowan.bi.view;

/**
 * 点击操作
 */
class DialogClickRunnable implements Runnable {
    LoadingDialog2 dialog;
    @Override
    public void run() {
        if(dialog.clickListener!=null){
            dialog.clickListener.onClick(dialog.clickTarget);
        }
        dialog.dismiss();
    }

}
