/*
 * Checks one full request and response trip: MaterialCateListRequest is sent through
 * HttpMaster.INSTANCE to the StubServer started once for the class, and the test expects the
 * parsed TuKuCateListRsp to carry three category names in order. The callback stores whichever of
 * success or failure arrives, and the test polls that holder while idling the main looper. A
 * failure is stored too, so the wait ends early, and the cast in the final assertion then fails
 * the test.
 */
package com.duowan.bi.materiallibrary.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.bi.entity.TuKuCateListRsp;
import com.yy.network.http.HttpMaster;
import com.yy.network.http.callback.ProtocolCallback;
import com.yy.network.http.respon.ApiError;
import com.yy.network.util.DataFrom;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** A {code,msg,data} API call of HttpMaster reaches the server stand-in under the app's own host and path. */
@RunWith(RobolectricTestRunner.class)
public class MaterialCateListRequestRoundTripTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void theLibraryCategoriesComeFromTheServer() throws Exception {
        // Holds either the TuKuCateListRsp or the ApiError, whichever the callback delivers; it
        // stays null until one arrives, which is what the wait loop checks.
        AtomicReference<Object> answer = new AtomicReference<Object>();
        HttpMaster.INSTANCE.request(new MaterialCateListRequest(), new ProtocolCallback<TuKuCateListRsp>() {
            @Override
            public void onSuccess(DataFrom from, TuKuCateListRsp data) {
                answer.set(data);
            }

            @Override
            public void onFail(DataFrom from, ApiError error) {
                answer.set(error);
            }
        });
        // Polls at most 400 times with 50 ms sleeps, so the wait is about 20 seconds. Each pass
        // idles the main looper so that anything the request posted there, such as the callback,
        // can run.
        for (int i = 0; i < 400 && answer.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(answer.get());
        assertEquals(Arrays.asList("热门", "表情", "头像"), ((TuKuCateListRsp) answer.get()).list);
    }
}
