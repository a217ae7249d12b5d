/*
 * Checks a material whose result opens on the full result page. The form's text is sent to the
 * stub server, the page is started with the made record's url, a screenshot hint is toasted
 * shortly after setup, and the return button finishes the page.
 */
package com.duowan.bi.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.duowan.bi.R;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** A material whose result is shown whole: the made picture opens on the full result page, which tells to screenshot it. */
@RunWith(RobolectricTestRunner.class)
public class MaterialEditFullResultActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        // Also sets the server field that MaterialEditFragmentTest.open reads.
        MaterialEditFragmentTest.startServer();
    }

    @Test
    public void theMadePictureOpensWhole() throws Exception {
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-full-1");
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        MaterialEditFragmentTest.find(form, EditText.class).setText("长长的图");
        // The made list's size before the click is the index of the record this test makes.
        int before = server.store().list("made").size();
        assertTrue(MaterialEditFragmentTest.clickText(form, "生成长图"));
        Intent intent = MaterialEditFragmentTest.waitForStart(activity, MaterialEditFullResultActivity.class);
        JsonObject made = server.store().list("made").get(before);
        assertEquals(made.get("url").getAsString(), intent.getStringExtra("url"));

        MaterialEditFullResultActivity page = Robolectric.buildActivity(MaterialEditFullResultActivity.class, intent).setup().get();
        assertFalse(page.isFinishing());
        // Advances the main clock 600 ms so tasks the page posted within that span run. After
        // that, the latest toast must be the screenshot hint.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("请截图保存", ShadowToast.getTextOfLatestToast());
        // The page was not finishing right after setup, so finishing now comes from the return
        // button.
        page.findViewById(R.id.return_iv).performClick();
        assertTrue(page.isFinishing());
    }
}
