package com.duowan.bi.common;

/**
 * A page of the picture/video viewer that can share or save what it shows; the viewer's share and
 * save buttons call the current page.
 */
public interface IResourceAction {
    void shouldShareResource();

    void shouldSaveResource();
}
