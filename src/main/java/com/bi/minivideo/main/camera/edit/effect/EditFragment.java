package com.bi.minivideo.main.camera.edit.effect;

import androidx.fragment.app.Fragment;

import com.bi.minivideo.main.camera.edit.EditActivity;

/**
 * A part of the edit screen; its host is the EditActivity.
 */
public class EditFragment extends Fragment {

    /**
     * The host, or null when detached.
     */
    protected EditActivity getEditActivity() {
        return getActivity() instanceof EditActivity ? (EditActivity) getActivity() : null;
    }
}
