// Stand-in for the audio-analysis library's FFT (not served), written from its callers: the magnitude spectrum (size/2 + 1 bands) of a window of samples whose length is a power of two.
package com.badlogic.audio.analysis;

public class FFT {
    private final int size;
    private final float[] real;
    private final float[] imag;
    private final float[] spectrum;

    /**
     * This stub never checks that size is a power of two, unlike the library's FFT, which throws
     * IllegalArgumentException for any other size; here such a size raises no error and the
     * butterflies give a wrong spectrum.
     */
    public FFT(int size) {
        this.size = size;
        real = new float[size];
        imag = new float[size];
        spectrum = new float[size / 2 + 1];
    }

    public float[] forward(float[] samples) {
        System.arraycopy(samples, 0, real, 0, size);
        java.util.Arrays.fill(imag, 0);
        for (int i = 1, j = 0; i < size; i++) {
            int bit = size >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                float t = real[i];
                real[i] = real[j];
                real[j] = t;
            }
        }
        for (int len = 2; len <= size; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int i = 0; i < size; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    float wr = (float) Math.cos(angle * k);
                    float wi = (float) Math.sin(angle * k);
                    int a = i + k;
                    int b = a + len / 2;
                    float xr = real[b] * wr - imag[b] * wi;
                    float xi = real[b] * wi + imag[b] * wr;
                    real[b] = real[a] - xr;
                    imag[b] = imag[a] - xi;
                    real[a] += xr;
                    imag[a] += xi;
                }
            }
        }
        for (int k = 0; k < spectrum.length; k++) {
            spectrum[k] = (float) Math.sqrt(real[k] * real[k] + imag[k] * imag[k]);
        }
        return spectrum;
    }
}
