/*
 * Builds one BiMenuDialog in the constructor over the fixed REASONS list. On a pick, the chosen
 * text is matched back to its index and the listener gets index + 1, followed by a success toast.
 * With no listener set, a pick only closes the menu.
 */
package com.duowan.bi.view;

import android.content.Context;

/**
 * Lets the user pick why to report someone; the listener hears the reason's number (1-based, in
 * the order shown).
 */
public class BiReportEvilDialog {
    /**
     * Position sets the number sent: the third entry reports 3, so reordering changes what each
     * report means.
     */
    private static final String[] REASONS = {"色情低俗", "广告骚扰", "人身攻击", "政治敏感", "其他"};

    public interface OnReportListener {
        void report(int reason);
    }

    private final BiMenuDialog menu;
    private OnReportListener listener;

    public BiReportEvilDialog(Context context) {
        menu = new BiMenuDialog(context).setMenuItems(REASONS).setOnMenuSelectListener(new BiMenuDialog.OnMenuSelectListener() {
            @Override
            public void onSelect(BiMenuDialog dialog, StringHolder item, Object extra) {
                for (int i = 0; i < REASONS.length; i++) {
                    // The listener is read at tap time, so setting it after construction works;
                    // the toast shows only when a listener exists.
                    if (REASONS[i].equals(item.text) && listener != null) {
                        listener.report(i + 1);
                        ToastUtil.showSuccess("举报成功");
                    }
                }
            }
        });
    }

    public void setOnReportListener(OnReportListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        menu.show();
    }
}
