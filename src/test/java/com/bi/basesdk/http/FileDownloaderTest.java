/*
 * Runs FileDownloader against a local HTTP server that answers every path with the same small JSON
 * body. One test computes that body's MD5 and checks that downloadAndVerify emits a finished
 * FileInfo whose file holds exactly those bytes, and that a wrong digest ends the stream with the
 * "verify MD5 failure" error. The other checks that downloadFile completes and that its last
 * emitted FileInfo is marked done. The server is started before each test on a free port and
 * stopped after it.
 */
package com.bi.basesdk.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.yy.mobile.http.download.FileInfo;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A download is checked against its MD5 once finished: a match gives the file, a mismatch an error. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] beat = "{\"beats\":[120,240,360]}".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port; the real port is read back after start
        // to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The declared length matches the bytes written, so the client knows the whole body
            // size up front.
            exchange.sendResponseHeaders(200, beat.length);
            exchange.getResponseBody().write(beat);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/beat.json";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void finishedDownloadIsVerified() throws Exception {
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads with leading
        // zeros, so a digest starting with byte 0x0a gives "0a..." rather than "a..." and always
        // 32 lowercase hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(beat)));
        File target = new File(tmp.getRoot(), "beat.json");
        FileInfo done = FileDownloader.getInstance().downloadAndVerify(url, target.getPath(), md5)
                .filter(info -> info.mIsDone).blockingFirst();
        assertArrayEquals(beat, Files.readAllBytes(done.mFile.toPath()));

        try {
            // A different target file keeps this download apart from the first; "0123" cannot
            // equal any 32-digit digest.
            FileDownloader.getInstance().downloadAndVerify(url, new File(tmp.getRoot(), "other.json").getPath(), "0123")
                    .filter(info -> info.mIsDone).blockingFirst();
            fail();
        } catch (RuntimeException expected) {
            // blockingFirst rethrows the stream's error, so the message checked is the one the
            // downloader produced.
            assertEquals("verify MD5 failure", expected.getMessage());
        }
    }

    @Test
    public void downloadCompletesWithItsFile() throws Exception {
        TestObserver<FileInfo> download = FileDownloader.getInstance()
                .downloadFile(url, new File(tmp.getRoot(), "beat.json").getPath()).test();
        // If the download has not ended within 20 seconds, assertComplete below fails.
        download.awaitDone(20, TimeUnit.SECONDS);
        download.assertComplete();
        // Only the last value is checked, since progress values come before the done one.
        assertTrue(download.values().get(download.valueCount() - 1).mIsDone);
    }
}
