// Stand-in for the YY video SDK (not served): hears that a preview snapshot was written (result 0) or not.
package com.ycloud.api.videorecord;

public interface IPreviewSnapshotListener {
    void onScreenSnapshot(int result, String path);
}
