/*
 * Decides whether a music item is listed; being Serializable lets a filter be stored in a Bundle.
 */
package com.yy.bimodule.music.filter;

import com.yy.bimodule.music.model.MusicItem;

import java.io.Serializable;

public interface IDisplayFilter extends Serializable {

    public boolean isDisplay(MusicItem musicItem);
}
