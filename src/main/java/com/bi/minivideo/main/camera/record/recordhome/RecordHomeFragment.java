package com.bi.minivideo.main.camera.record.recordhome;

import androidx.fragment.app.Fragment;

/**
 * The home panel shown over the record page (tag "tag_home_fragment") until recording begins.
 */
public class RecordHomeFragment extends Fragment {
}
