/*
 * Shows short messages to the user, given either as plain text or as a string resource id;
 * subclasses decide how they are displayed.
 */
package com.yy.bi.videoeditor.interfaces;

import androidx.annotation.StringRes;

public abstract class VeMessage {

    /**
     * 展示文字
     */
    abstract public void showToast(String text);

    /**
     * 展示文字
     */
    abstract public void showResourceLong(@StringRes int message);

    /**
     * 展示文字
     */
    abstract public void showResource(@StringRes int message);
}
