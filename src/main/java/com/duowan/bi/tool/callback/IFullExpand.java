/*
 * Single callback asking the implementer to fully expand its fragment.
 */
package com.duowan.bi.tool.callback;

public interface IFullExpand {
    void shouldFullExpandFragment();
}
