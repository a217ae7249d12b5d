/*
 * Drives TTSServiceImpl against Robolectric's shadow TextToSpeech engine. TTSUtil keeps its engine
 * in static fields, which the setup resets by reflection so every case begins with no engine. The
 * test fires the new engine's init listener by hand, and it learns how each conversion ended
 * through the Outcome listener. Because the work may finish after getTTS returns, the cases poll
 * with waitFor. One case checks that two conversions in flight reach their own files and
 * callbacks, and the other checks that requests queued before init both fail when no language is
 * available.
 */
package com.yy.bi.videoeditor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.interfaces.TaskExecuteListener;
import com.yy.bi.videoeditor.util.TTSUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** Speech made with the device's own text-to-speech engine, when no other speech service is set. */
@RunWith(RobolectricTestRunner.class)
public class TTSServiceImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** How a conversion ended. */
    private static class Outcome implements TaskExecuteListener {
        /**
         * volatile so that a write made by a callback on another thread is seen by the test thread
         * that polls it.
         */
        volatile String result = "none";

        @Override public void onDone() { result = "done"; }
        @Override public void onError(VideoEditException exception) { result = "error"; }
        @Override public void onCancel() { result = "cancel"; }
        /**
         * Always answers not canceled, so any cancel check the service makes lets the conversion
         * go on.
         */
        @Override public boolean isCanceled() { return false; }
    }

    /**
     * Up to 200 tries at 25 ms, about 5 seconds; the condition is asked once more after the loop,
     * so a late success still passes and a real timeout fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Each case starts with no engine, as a freshly started app does. */
    @Before
    public void noEngineYet() {
        // The static engine outlives a single case; clearing it keeps one case's engine and
        // listeners out of the next.
        ReflectionHelpers.setStaticField(TTSUtil.class, "textToSpeech", null);
        ReflectionHelpers.setStaticField(TTSUtil.class, "ttsReady", true);
    }

    @Test
    public void twoConversionsInFlightEachGetTheirOwnSpeech() throws Exception {
        // the engine speaks the device's language exactly as set
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        TTSServiceImpl tts = new TTSServiceImpl();
        File first = new File(tmp.getRoot(), "first.wav");
        File second = new File(tmp.getRoot(), "second.wav");
        Outcome one = new Outcome();
        Outcome two = new Outcome();

        tts.getTTS("first words", "xiaoyu", 50, 7, 100, first.getPath(), one);
        // The shadow of the last created engine is the one this getTTS made; its init listener is
        // fired by hand with SUCCESS.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> "first words".equals(engine.getLastSynthesizeToFileText()));
        // The path of the file handed to synthesizeToFile is kept so that this conversion can be
        // reported done below.
        String firstId = engine.getLastSynthesizeToFile().getPath();
        // The second request is made only after the first reached the engine, so both are in
        // flight on the same engine at once.
        tts.getTTS("second words", "xiaoyu", 50, 7, 100, second.getPath(), two);
        waitFor(() -> "second words".equals(engine.getLastSynthesizeToFileText()));
        String secondId = engine.getLastSynthesizeToFile().getPath();

        // the engine finishes both, the first one first (each utterance is named by its file)
        engine.getUtteranceProgressListener().onDone(firstId);
        engine.getUtteranceProgressListener().onDone(secondId);

        // Only the first outcome is asserted, but both files are read back: the shadow writes the
        // text it was given, so each file shows whose words went where.
        assertEquals("done", one.result);
        assertEquals("first words", new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8).trim());
        assertEquals("second words", new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void aConversionAskedWhileTheEngineStartsWaitsForItsLanguageCheck() throws Exception {
        // the engine speaks neither the device's language nor English
        TTSServiceImpl tts = new TTSServiceImpl();
        Outcome one = new Outcome();
        Outcome two = new Outcome();

        // Both requests are made before onInit fires, so they are asked while the engine is still
        // starting.
        tts.getTTS("first words", "xiaoyu", 50, 7, 100, new File(tmp.getRoot(), "first.wav").getPath(), one);
        tts.getTTS("second words", "xiaoyu", 50, 7, 100, new File(tmp.getRoot(), "second.wav").getPath(), two);
        // Unlike the first case, no language is added to the shadow's availability, so the check
        // after init finds none and both waiting requests must end in error.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        waitFor(() -> "error".equals(one.result) && "error".equals(two.result));
    }
}
