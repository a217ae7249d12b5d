// Replacement for the YY video SDK's spectrum helper (not served), written from its callers: keeps the last fftSize samples of the 16-bit PCM pushed in (channels mixed) and gives their magnitude spectrum, 0..1 a bin, smoothed over calls when asked.
package com.ycloud.audio;

public class FFTProcessor {
    private static final float SMOOTHING = 0.8f;

    private int fftSize = 1024;
    private boolean smoothing;
    private float[] samples = new float[fftSize];
    private float[] spectrum = new float[fftSize / 2];
    private int filled;
    private int next;

    /** A power of two. */
    public synchronized void setFftSize(int fftSize) {
        this.fftSize = fftSize;
        samples = new float[fftSize];
        spectrum = new float[fftSize / 2];
        filled = 0;
        next = 0;
    }

    public synchronized void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
    }

    /** PCM 16 bit little-endian, channels interleaved. */
    public synchronized void pushData(byte[] pcm, int offset, int length, int channels) {
        int frameBytes = 2 * Math.max(1, channels);
        for (int i = offset; i + frameBytes <= offset + length; i += frameBytes) {
            float sum = 0;
            for (int c = 0; c < frameBytes; c += 2) {
                sum += (short) ((pcm[i + c] & 0xFF) | (pcm[i + c + 1] << 8)) / 32768f;
            }
            samples[next] = sum * 2 / frameBytes;
            next = (next + 1) % fftSize;
            filled = Math.min(fftSize, filled + 1);
        }
    }

    /** Fills out[0 .. count) with the spectrum of the latest samples (zeros before any were pushed). */
    public synchronized void getFrequencyData(float[] out, int count) {
        float[] re = new float[fftSize];
        float[] im = new float[fftSize];
        for (int i = 0; i < fftSize; i++) {
            re[i] = samples[(next + i) % fftSize] * (0.5f - 0.5f * (float) Math.cos(2 * Math.PI * i / (fftSize - 1)));
        }
        fft(re, im);
        for (int k = 0; k < spectrum.length; k++) {
            float magnitude = filled == 0 ? 0 : Math.min(1f, (float) Math.hypot(re[k], im[k]) * 4 / fftSize);
            spectrum[k] = smoothing ? SMOOTHING * spectrum[k] + (1 - SMOOTHING) * magnitude : magnitude;
        }
        for (int k = 0; k < count && k < out.length; k++) {
            out[k] = k < spectrum.length ? spectrum[k] : 0;
        }
    }

    /** In-place radix-2 FFT. */
    private static void fft(float[] re, float[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                float t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    float wr = (float) Math.cos(angle * k);
                    float wi = (float) Math.sin(angle * k);
                    int a = i + k;
                    int b = a + len / 2;
                    float xr = re[b] * wr - im[b] * wi;
                    float xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
    }

    public synchronized void release() {
        filled = 0;
    }
}
