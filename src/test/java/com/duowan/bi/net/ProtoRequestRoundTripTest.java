/*
 * Sends the same LogUsedTimesRequest twice through ProtoRequest to StubServer and checks that the
 * server's use count goes from 1 to 2. send runs the request network-only and captures the
 * callback's response in an AtomicReference. It then polls until an answer arrives, idling the
 * main looper so a callback posted there can run.
 */
package com.duowan.bi.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.bi.proto.LogUsedTimesRequest;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** A proto API request goes to the server stand-in through the address setting and its JSON answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class ProtoRequestRoundTripTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private ProtoResponse send(LogUsedTimesRequest request) throws InterruptedException {
        AtomicReference<ProtoResponse> answer = new AtomicReference<ProtoResponse>();
        // answer::set stores whatever the callback receives. The AtomicReference makes that value
        // visible to this polling thread whichever thread delivers it.
        ProtoRequest.create(this, request).execute(CachePolicy.ONLY_NET, answer::set);
        for (int i = 0; i < 400 && answer.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null if nothing arrived within about 400 rounds of 50 ms.
        return answer.get();
    }

    @Test
    public void eachUseIsCountedAndTheCountComesBack() throws Exception {
        // The first call must already read 1, so this test relies on the server holding no earlier
        // uses of the arguments 7 and 2.
        assertEquals(1, send(new LogUsedTimesRequest(7, 2)).count);

        ProtoResponse response = send(new LogUsedTimesRequest(7, 2));
        assertNotNull(response);
        assertEquals(ResponseCode2.SUCCESS, response.resultCode);
        assertEquals("logged", response.message);
        assertEquals(2, response.count);
        assertEquals(DataFrom.Net, response.dataFrom);
    }
}
