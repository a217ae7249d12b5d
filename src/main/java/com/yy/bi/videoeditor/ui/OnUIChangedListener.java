/*
 * Callback notified before a UI change and after it, with an optional component key.
 */
package com.yy.bi.videoeditor.ui;

import androidx.annotation.Nullable;

public interface OnUIChangedListener {
    void onChanged(@Nullable String componentKey);

    void preChanged();
}
