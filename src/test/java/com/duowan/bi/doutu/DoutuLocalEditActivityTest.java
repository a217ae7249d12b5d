/*
 * Checks the local picture editor. The test writes a small blue JPEG into the app cache and opens
 * the editor on it with the path extra. It then types text, triggers the title bar's right action,
 * and waits for the share screen's intent, whose image path must point to a non-empty file whose
 * name begins with "local--".
 */
package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.duowan.bi.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Editing a local picture: text is drawn on it, the result is saved and handed to the share screen. */
@RunWith(RobolectricTestRunner.class)
public class DoutuLocalEditActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void textOnALocalPictureIsSavedAndHandedToTheShareScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Write and read storage are granted before the editor starts, so saving the result is not
        // refused.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "local.jpg");
        // A 120×80 bitmap filled with blue is enough for a real decodable picture; it is written
        // as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // As the pickers open it: DoutuLocalEditActivity.start(context, path).
        Intent intent = new Intent(app, DoutuLocalEditActivity.class).putExtra("extra_img_path", picture.getPath());
        DoutuLocalEditActivity activity = Robolectric.buildActivity(DoutuLocalEditActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.doutu_text_et)).setText("好的");
        // The save action is called directly instead of clicking a view.
        activity.onRightTextClick();

        // waitForStart passes over any other started intents and fails after its timeout if the
        // share screen never starts.
        Intent next = DouTuMainFragmentTest.waitForStart(activity, DouTuShareActivity.class);
        File saved = new File(next.getStringExtra("extra_image_path"));
        assertTrue(saved.getName().startsWith("local--") && saved.length() > 0);
    }
}
