// Stand-in for the audio-analysis library's spectrum provider (not served), written from its callers: the spectra of a decoder's samples, one window of sampleWindowSize every hopSize samples (Hamming-weighted if asked), null at the end.
package com.badlogic.audio.analysis;

import com.badlogic.audio.io.Decoder;

public class SpectrumProvider {
    private final Decoder decoder;
    private final int hopSize;
    private final float[] window;
    private final float[] buffer;
    private final float[] hop;
    private final float[] weighted;
    private final FFT fft;
    private boolean first = true;

    /**
     * Unlike the library, which rejects a null decoder, a window or hop size of zero or less, or a
     * hop larger than the window, this stub checks none of these.
     */
    public SpectrumProvider(Decoder decoder, int sampleWindowSize, int hopSize, boolean useHamming) {
        this.decoder = decoder;
        this.hopSize = hopSize;
        this.buffer = new float[sampleWindowSize];
        this.hop = new float[hopSize];
        this.weighted = new float[sampleWindowSize];
        this.window = new float[sampleWindowSize];
        for (int i = 0; i < sampleWindowSize; i++) {
            window[i] = useHamming ? (float) (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (sampleWindowSize - 1))) : 1f;
        }
        this.fft = new FFT(sampleWindowSize);
    }

    public float[] nextSpectrum() {
        if (first) {
            first = false;
            if (decoder.readSamples(buffer) == 0) {
                return null;
            }
        } else {
            java.util.Arrays.fill(hop, 0);
            if (decoder.readSamples(hop) == 0) {
                return null;
            }
            System.arraycopy(buffer, hopSize, buffer, 0, buffer.length - hopSize);
            System.arraycopy(hop, 0, buffer, buffer.length - hopSize, hopSize);
        }
        for (int i = 0; i < buffer.length; i++) {
            weighted[i] = buffer[i] * window[i];
        }
        return fft.forward(weighted);
    }
}
