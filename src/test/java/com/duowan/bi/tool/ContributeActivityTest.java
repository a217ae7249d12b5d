/*
 * Drives ContributeActivity from a refused empty submit to a stored contribution. A picture is
 * picked by answering the activity's own picker request, the contact and suggestion are filled in,
 * and the page is submitted. The test then waits for the page to finish and checks the toast and
 * the record newly added to "contributions". The static server holds what StubServer.start
 * returned, for reading its store and building its URLs.
 */
package com.duowan.bi.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.duowan.bi.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Placeholders;
import server.StubServer;

/** A contribution: without a contact it is refused; with a contact and a picked picture, the picture goes up and the contribution is kept. */
@RunWith(RobolectricTestRunner.class)
public class ContributeActivityTest {
    /**
     * Set once in startServer, before any test runs.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Test
    public void aContributionGoesUpWithItsPicture() throws Exception {
        ContributeActivity page = Robolectric.buildActivity(ContributeActivity.class).setup().get();
        page.findViewById(R.id.submit_btn).performClick();
        assertEquals("要留下你的联系方式哦", ShadowToast.getTextOfLatestToast());

        // The picture, through the picker.
        page.findViewById(R.id.pic_sdv).performClick();
        // The captured request intent lets receiveResult route the picked paths back to the
        // activity under its own request code.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        File picture = new File(page.getCacheDir(), "contribution.png");
        // Writes a real 64×64 PNG from Placeholders, so the upload has image content to send.
        Files.write(picture.toPath(), Placeholders.image("png", 64, 64, 0x88aa33));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));

        ((EditText) page.findViewById(R.id.contact_et)).setText("qq 123456");
        ((EditText) page.findViewById(R.id.suggestion_et)).setText("做个举牌的");
        // The count before submitting is the index the new record should take, so earlier
        // contributions do not disturb the check; this assumes new records are appended.
        int before = server.store().list("contributions").size();
        page.findViewById(R.id.submit_btn).performClick();
        // Finishing is taken as the signal that the upload and the save both completed.
        MaterialEditFragmentTest.waitFor(page::isFinishing);

        assertEquals("投稿成功，感谢你的分享~", ShadowToast.getTextOfLatestToast());
        JsonObject kept = server.store().list("contributions").get(before);
        assertEquals("qq 123456", kept.get("contactInfo").getAsString());
        assertEquals("做个举牌的", kept.get("suggestion").getAsString());
        // A picUrl under the server's /files/ path shows the picture was uploaded to the server
        // before the contribution was saved.
        assertTrue(kept.get("picUrl").getAsString().startsWith(server.url("/files/")));
    }
}
