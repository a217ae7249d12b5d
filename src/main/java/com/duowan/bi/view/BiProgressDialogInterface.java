package com.duowan.bi.view;

import android.view.View;

/**
 * A dialog that shows the progress of a long task and may let the user cancel it.
 */
public interface BiProgressDialogInterface extends BiDialogInterface {
    BiProgressDialogInterface setMessage(int resId);

    BiProgressDialogInterface setMessage(CharSequence message);

    BiProgressDialogInterface setOnCancelClickListener(View.OnClickListener listener);

    void setProgress(int progress);
}
