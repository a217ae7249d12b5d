package com.bi.minivideo.main.camera.edit.effect;

import com.bi.minivideo.main.camera.edit.EditActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;

/**
 * A part of the edit screen; its host is the EditActivity. Its work can be bound to its life
 * (bindUntilEvent).
 */
public class EditFragment extends RxFragment {

    /**
     * The host, or null when detached.
     */
    protected EditActivity getEditActivity() {
        return getActivity() instanceof EditActivity ? (EditActivity) getActivity() : null;
    }
}
