package com.bi.minivideo.main.camera.edit;

import androidx.fragment.app.Fragment;

/**
 * A layer over the edit preview on which chosen effects (stickers, texts) are placed.
 */
public class EffectOperationBaseFragment extends Fragment {

    /**
     * Null once the fragment is detached.
     */
    protected EditActivity getEditActivity() {
        return (EditActivity) getActivity();
    }

    /**
     * An effect was chosen in an adding panel (null when the panel closed without one).
     */
    public void onEffectSelected(Object effectItem) {
    }
}
