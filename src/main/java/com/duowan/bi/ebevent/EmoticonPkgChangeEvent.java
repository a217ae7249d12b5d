package com.duowan.bi.ebevent;

/**
 * The emoticon package (or emoji group) shown in the float window changed.
 */
public class EmoticonPkgChangeEvent {
    public final Object pkgBean;

    public EmoticonPkgChangeEvent(Object pkgBean) {
        this.pkgBean = pkgBean;
    }
}
