/*
 * Tests FileDownloader against a local HTTP server that is started before each test on a free
 * loopback port. Paths starting with /song return a fixed 5000-byte body, and every other path
 * returns 404 with no body. Downloads finish asynchronously, and each callback adds a line to
 * heard. await polls heard and idles the Robolectric main looper between sleeps so that work
 * queued there runs. One test checks the bytes land at the target path with no leftover .temp
 * file. The other checks that a two-file list reports a single failure and writes nothing for the
 * missing entry.
 */
package com.dralavo.storage.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Files are fetched over HTTP into their paths; a list download reports its first failure once. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every byte is 7 except the last, which is 9, so a truncated or shifted copy fails
     * assertArrayEquals.
     */
    private final byte[] song = new byte[5000];
    private HttpServer server;
    private String base;
    /**
     * Callback outcomes in arrival order; tests compare its toString, for example "[ok a.mp3]".
     */
    private final List<String> heard = new ArrayList<>();

    private final FileCallback<DownloadResult> callback = new FileCallback<DownloadResult>() {
        @Override
        public void onSuccess(Object tag, DownloadResult result) {
            heard.add("ok " + new File(result.path).getName());
        }

        @Override
        public void onFailure(Object tag, DownloadResult result) {
            // The URL is cut by base's length so only the path remains, for example "failed
            // /gone"; a failure with a null error gets " without error" appended and so fails the
            // equality check.
            heard.add("failed " + result.url.substring(base.length()) + (result.error != null ? "" : " without error"));
        }
    };

    @Before
    public void startServer() throws Exception {
        Arrays.fill(song, (byte) 7);
        song[4999] = 9;
        // Port 0 lets the system choose a free port; base reads the real port back after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().startsWith("/song");
            // A length of -1 sends no body for the 404, while 200 declares exactly song.length
            // bytes.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? song.length : -1);
            if (found) {
                exchange.getResponseBody().write(song);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void await(int answers) throws Exception {
        // At most 800 rounds of 25 ms, about 20 seconds, ending early once heard reaches the
        // expected count; on timeout it returns quietly and the assertions fail instead.
        for (int i = 0; i < 800 && heard.size() < answers; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void writesTheFile() throws Exception {
        File target = new File(tmp.getRoot(), "music/a.mp3");
        FileDownloader.download("t", base + "/song1", target.getPath(), callback);
        await(1);
        assertEquals("[ok a.mp3]", heard.toString());
        assertArrayEquals(song, Files.readAllBytes(target.toPath()));
        // Nothing may remain at the target path with ".temp" appended once success has been
        // reported.
        assertFalse(new File(target.getPath() + ".temp").exists());
    }

    @Test
    public void listReportsItsFailureOnceAndLeavesNoFile() throws Exception {
        File missing = new File(tmp.getRoot(), "b.mp3");
        FileDownloader.download("t", Arrays.asList(base + "/song2", base + "/gone"),
                Arrays.asList(new File(tmp.getRoot(), "a.mp3").getPath(), missing.getPath()), callback);
        await(1);
        // After the first report, waiting 300 ms more and idling again lets a second, duplicate
        // report show up in heard before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed /gone]", heard.toString());
        // The failed entry must leave no file at its own target path.
        assertFalse(missing.exists());
    }
}
