/*
 * Drives VenusResourceServiceImp against the stub server through each test's own service instance,
 * built by startService() in the same way the app wires its config. load() registers a listener,
 * starts loading the given types, and pumps the main looper with run() until the first type
 * succeeds or any type fails. The tests then check the files on disk and the venus_model Room
 * table through record(). The stub's venusModels rows are shared state: tests change them in place
 * or add rows, and they restore or remove them in finally so later tests see the original data.
 */
package com.midaza.venus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.room.Room;

import com.bralevex.vfly.VenusResourceListener;
import com.bralevex.vfly.VenusResourceService;
import com.duowan.bi.BiVenusConfig;
import com.duowan.bi.net.Address.AddressRegistry;
import com.duowan.bi.net.Address.AddressType;
import com.google.gson.JsonObject;
import com.midaza.venus.db.VenusModelDatabase;
import com.midaza.venus.db.VenusModelRecord;
import com.midaza.venus.imp.VenusResourceServiceImp;
import com.yy.network.util.NetworkUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.RetrofitEx;
import retrofit2.converter.gson.GsonConverterFactory;
import server.StubServer;

/**
 * The Venus model store against the stand-in: the list, the zip download, the file check, the unzip into the model
 * folder, the venus_model record, a new download when the server's version changes, and nothing kept while the
 * server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class VenusModelStoreTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // The server is kept so tests can read and edit its venusModels rows.
        server = StubServer.start();
    }

    /** The service as the app starts it (BiApplication): its context, HTTP client and PHP server Retrofit. */
    private static VenusResourceService startService() {
        Application app = RuntimeEnvironment.getApplication();
        OkHttpClient client = NetworkUtil.getHttpClient();
        // The base URL comes from the NORMAL address selector's current address, so the service
        // calls whatever host that registry resolves to in tests.
        String baseUrl = "http://" + AddressRegistry.selectorFor(AddressType.NORMAL).currentAddress() + "/";
        RetrofitEx php = new RetrofitEx.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();
        VenusResourceService service = new VenusResourceServiceImp();
        // The third config argument is null here, and the Retrofit instance is passed as the
        // fourth.
        service.init(new BiVenusConfig(app, client, null, php));
        return service;
    }

    @Test
    public void modelIsDownloadedUnzippedRecordedAndUpdatedWhenTheServerVersionChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The row is kept by reference. Changing it below changes what the stub serves next,
        // because the test relies on the next service seeing version 1.1.
        JsonObject row = server.store().find("venusModels", "type", "hair");
        try {
            String[] files = load(startService(), "hair");
            File v1 = new File(app.getFilesDir(), "venusResource/hair/1.0");
            // Exactly one file is expected: hair_seg.mnn under venusResource/hair/1.0 in the app's
            // files directory.
            assertArrayEquals(new String[]{new File(v1, "hair_seg.mnn").getPath()}, files);
            assertEquals("hair 1.0 hair_seg.mnn", read(files[0]));
            assertEquals("1.0", record("hair").getVersion());

            row.addProperty("version", "1.1");
            // the next start of the app sees the new version and downloads it again
            String[] updated = load(startService(), "hair");
            assertEquals("hair 1.1 hair_seg.mnn", read(updated[0]));
            assertTrue(updated[0].contains("hair/1.1/"));
            // After the update, the 1.0 folder must be gone, so only the current version stays on
            // disk.
            assertFalse(v1.exists());
            assertEquals("1.1", record("hair").getVersion());
        } finally {
            // The version is put back to 1.0 even on failure, because other tests expect the
            // stub's original hair row.
            row.addProperty("version", "1.0");
        }
    }

    @Test
    public void modelBelowTheLeastVersionIsNotTaken() throws Exception {
        JsonObject low = new JsonObject();
        low.addProperty("type", "clothes");
        low.addProperty("version", "0.9");
        low.add("fileList", StubServer.GSON.toJsonTree(new String[]{"clothes.mnn"}));
        // An extra clothes row at version 0.9 is added for this test only, and it is removed again
        // in finally.
        server.store().add("venusModels", low);
        try {
            VenusResourceService service = startService();
            // load returns once hair, the first type, succeeds. The clothes checks then require
            // that nothing was returned or recorded for it by that point.
            load(service, "hair", "clothes");
            assertNull(service.getVenusModelHadLoad("clothes"));
            assertNull(record("clothes"));
        } finally {
            server.store().remove("venusModels", low);
        }
    }

    @Test
    public void nothingIsKeptWhileTheServerCannotBeReachedAndTheNextLoadGetsIt() throws Exception {
        String port = System.getProperty("http.proxyPort");
        VenusResourceService service = startService();
        // Setting the proxy port to 1 and evicting pooled connections means no kept-alive
        // connection reuses the working route, so new requests cannot reach the server.
        System.setProperty("http.proxyPort", "1");
        NetworkUtil.getHttpClient().connectionPool().evictAll();
        try {
            service.startLoad("sky");
            // Here the test waits a fixed two seconds instead of calling load, because load would
            // throw on the expected failure.
            run(Duration.ofSeconds(2));
            assertNull(service.getVenusModelHadLoad("sky"));
            assertNull(record("sky"));
        } finally {
            // The original port is restored and the pool is evicted again, so the same service's
            // next load opens fresh connections that work.
            System.setProperty("http.proxyPort", port);
            NetworkUtil.getHttpClient().connectionPool().evictAll();
        }
        // The same service instance that failed before is used again, which shows an earlier
        // failure does not block a later load of the same type.
        String[] files = load(service, "sky");
        assertEquals("sky 1.0 sky_seg.mnn", read(files[0]));
    }

    /** Starts loading the types and waits until the first has succeeded: its files. */
    private static String[] load(VenusResourceService service, String... types) {
        Map<String, String[]> done = new HashMap<>();
        Throwable[] failed = new Throwable[1];
        // A new listener is registered on each call. validModelTypeList reports exactly the
        // requested types.
        service.register(new VenusResourceListener() {
            @Override
            public void onSingleVenusLoading(String modelType, float percentage) {
            }

            @Override
            public void onSingleVenusSuccess(String modelType, String[] files) {
                done.put(modelType, files);
            }

            @Override
            public void onSingleVenusFail(String modelType, Throwable throwable) {
                failed[0] = throwable;
            }

            @Override
            public String[] validModelTypeList() {
                return types;
            }
        });
        service.startLoad(types);
        // The limit is 400 rounds of about 50 ms, roughly 20 seconds. A failure for any of the
        // types ends the wait with that throwable as the cause, and success is checked only for
        // the first type.
        for (int i = 0; i < 400; i++) {
            run(Duration.ofMillis(50));
            if (failed[0] != null) {
                throw new AssertionError("load failed", failed[0]);
            }
            if (done.containsKey(types[0])) {
                return done.get(types[0]);
            }
        }
        throw new AssertionError("timed out loading " + String.join(",", types));
    }

    private static void run(Duration time) {
        // The time is wall-clock, so the main looper is drained every 20 ms until the duration has
        // passed, whether or not any work arrived.
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown as an AssertionError so callers need no checked
                // exception.
                throw new AssertionError(e);
            }
        }
    }

    private static VenusModelRecord record(String type) {
        // This opens the same database name the service uses. Main-thread queries are allowed
        // because the test runs on Robolectric's main thread.
        VenusModelDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), VenusModelDatabase.class, "venus_model")
                .allowMainThreadQueries().build();
        try {
            List<VenusModelRecord> all = db.getVenusModelDao().loadAll();
            // Records are scanned in load order, and the first one whose type matches is returned.
            // null is returned when none matches, and the database is closed either way.
            for (VenusModelRecord r : all) {
                if (r.getType().equals(type)) {
                    return r;
                }
            }
            return null;
        } finally {
            db.close();
        }
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
