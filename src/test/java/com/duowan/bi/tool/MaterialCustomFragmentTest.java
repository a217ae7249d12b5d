/*
 * Checks that a custom material opens with MaterialCustomFragment in its header, that the text
 * typed into its form is sent to the stub server as field t1 when the make button is clicked, and
 * that the result page receives the url of the record the server stored. Both servers must be
 * started before the test, because MaterialEditFragmentTest.open reads its own server field.
 */
package com.duowan.bi.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.duowan.bi.R;
import com.duowan.bi.entity.GetImageRsp;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** A custom material, opened from the home feed: its text makes the server's picture, shown on the result page. */
@RunWith(RobolectricTestRunner.class)
public class MaterialCustomFragmentTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // This class keeps its own handle to read the made list. The second call sets the field
        // that MaterialEditFragmentTest.open reads.
        server = StubServer.start();
        MaterialEditFragmentTest.startServer();
    }

    @Test
    public void itsTextMakesTheResult() throws Exception {
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-custom-1");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.header_layout) instanceof MaterialCustomFragment);
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        MaterialEditFragmentTest.find(form, EditText.class).setText("早上好");
        // The size taken before the click is the index the new record gets. Records left by
        // earlier tests are therefore never read.
        int before = server.store().list("made").size();
        assertTrue(MaterialEditFragmentTest.clickText(form, "生成"));
        Intent result = MaterialEditFragmentTest.waitForStart(activity, MaterialEditResultActivity.class);

        JsonObject made = server.store().list("made").get(before);
        assertEquals("m-custom-1", made.get("bi_id").getAsString());
        assertEquals("早上好", made.getAsJsonObject("form").get("t1").getAsString());
        assertEquals(made.get("url").getAsString(), ((GetImageRsp) result.getSerializableExtra("")).url);
    }
}
