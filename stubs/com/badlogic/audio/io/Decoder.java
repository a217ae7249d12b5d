// Stand-in for the audio-analysis library's decoders (not served), written from its callers: fills a buffer with mono samples in -1..1 and tells how many it wrote (0 at the end).
package com.badlogic.audio.io;

public interface Decoder {
    int readSamples(float[] samples);
}
