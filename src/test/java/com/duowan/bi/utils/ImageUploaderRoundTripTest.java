/*
 * Checks that a picture sent through ImageUploader comes back byte for byte when its answered URL
 * is downloaded with FileLoader. The uploader and the loader both report through
 * IDownloadListener. into() collapses each outcome into one string held in an AtomicReference, and
 * await() pumps the main looper until that string is set.
 */
package com.duowan.bi.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** A picture uploaded through the app's uploader is kept by the server stand-in and downloads back from its url. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploaderRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        // The returned stub is not kept, because this test reaches it only through the URLs the
        // app resolves.
        StubServer.start();
    }

    /** Waits for the listener's end (the loader calls it on the main thread) and gives its result or "failed: ...". */
    private static String await(AtomicReference<String> result) throws InterruptedException {
        // The limit is 400 polls of 50 ms, about 20 seconds. null is returned when neither
        // callback has fired by then.
        for (int i = 0; i < 400 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private static IDownloadListener into(AtomicReference<String> result) {
        return new IDownloadListener() {
            @Override
            public void onLoadingStarted(String url) {
            }

            @Override
            public void onLoadingProgressUpdate(String url, int progress) {
            }

            @Override
            public void onLoadingComplete(String url, String answer) {
                // On completion, the answer is the raw result: the server's response for an
                // upload, and the saved file's path for a download.
                result.set(answer);
            }

            @Override
            public void onLoadingFailed(String url, String failMsg) {
                // Failures are stored with a "failed: " prefix, so a single reference carries
                // either outcome and the waiting loop ends on both.
                result.set("failed: " + failMsg);
            }
        };
    }

    @Test
    public void uploadedPictureIsServedAtTheAnsweredUrl() throws Exception {
        File picture = folder.newFile("face.png");
        // The content is arbitrary, and these bytes are only compared back after the round trip.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);

        AtomicReference<String> uploaded = new AtomicReference<String>();
        ImageUploader.upload(picture).setCallback(into(uploaded));
        // The raw upload answer is parsed into a URL. The raw answer is passed as the assertion
        // message so a null URL shows what the server said.
        String url = CommonUtils.parseUploadResult(await(uploaded));
        assertNotNull(uploaded.get(), url);
        assertTrue(url, url.endsWith("face.png"));

        AtomicReference<String> downloaded = new AtomicReference<String>();
        FileLoader.INSTANCE.downloadFile(new File(folder.getRoot(), "back.png").getPath(), url, into(downloaded));
        // The download's answer is used as the local file path. Its bytes must equal the uploaded
        // ones exactly.
        assertArrayEquals(bytes, Files.readAllBytes(new File(await(downloaded)).toPath()));
    }
}
