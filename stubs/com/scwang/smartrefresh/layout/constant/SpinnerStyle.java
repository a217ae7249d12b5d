// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served), written from its callers: how a header moves while pulled.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** The header slides down above the content. */
    Translate
}
