// Stand-in for the YY video SDK (not served): hears the microphone's volume while recording (never, as there is no microphone here).
package com.ycloud.api.videorecord;

public interface IAudioRecordListener {
    void onVolume(int volume, int maxVolume);
}
