/*
 * Checks the H5 material flow. The edit page's make button starts the H5 editor, whose two text
 * fields are sent to the stub server as t1 and t2. The editor then starts the H5 result page with
 * the made record's url, and that page's share dialog hands the page to the share SDK. An editor
 * with its second field empty shows a toast and makes nothing.
 */
package com.duowan.bi.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bigger.share.ShareManager;
import com.bigger.share.ShareUIListener;
import com.bigger.share.entity.ShareEntity;
import com.bigger.share.entity.ShareResult;
import com.duowan.bi.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** An H5 material, opened from the home feed: its pages' forms make the server's page, which the result shares. */
@RunWith(RobolectricTestRunner.class)
public class MaterialEditH5FragmentTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // The server field here reads the made list; MaterialEditFragmentTest's field is the one
        // open needs.
        server = StubServer.start();
        MaterialEditFragmentTest.startServer();
    }

    /**
     * Opens m-h5-1, checks the H5 fragment sits in h5_ff, clicks make, and builds the editor from
     * the intent the page started. The final idle runs the editor's posted setup work before its
     * fields are searched.
     */
    private static MaterialEditH5Activity openEditor() throws Exception {
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-h5-1");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.h5_ff) instanceof MaterialEditH5Fragment);
        activity.findViewById(R.id.h5_make_btn).performClick();
        Intent intent = MaterialEditFragmentTest.waitForStart(activity, MaterialEditH5Activity.class);
        MaterialEditH5Activity editor = Robolectric.buildActivity(MaterialEditH5Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Adds every EditText to into in pre-order and returns that same list. The tests depend on
     * this order: field 0 reaches the server as t1 and field 1 as t2.
     */
    private static List<EditText> fields(View view, List<EditText> into) {
        if (view instanceof EditText) {
            into.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void itsPagesMakeTheServersPageWhichIsShared() throws Exception {
        MaterialEditH5Activity editor = openEditor();
        List<EditText> fields = fields(editor.findViewById(R.id.bottom_content_fl), new ArrayList<>());
        // The editor must show exactly two fields for the t1 and t2 checks below to hold.
        assertEquals(2, fields.size());
        fields.get(0).setText("新年快乐");
        fields.get(1).setText("万事如意");
        int before = server.store().list("made").size();
        // The editor's right title text is its submit action. The made list's size before it is
        // the index of the new record.
        editor.getRightTextView().performClick();
        Intent intent = MaterialEditFragmentTest.waitForStart(editor, MaterialEditH5ResultActivity.class);

        JsonObject made = server.store().list("made").get(before);
        assertEquals("新年快乐", made.getAsJsonObject("form").get("t1").getAsString());
        assertEquals("万事如意", made.getAsJsonObject("form").get("t2").getAsString());
        assertEquals(made.get("url").getAsString(), intent.getStringExtra("ext_url"));

        // The result shares its page through the share SDK (which finds no WeChat here).
        MaterialEditH5ResultActivity result = Robolectric.buildActivity(MaterialEditH5ResultActivity.class, intent).setup().get();
        AtomicReference<ShareEntity> shared = new AtomicReference<>();
        AtomicReference<ShareResult> answer = new AtomicReference<>();
        // Records the shared entity and the outcome the share SDK reports. The listener is removed
        // in finally because ShareManager is a shared instance that outlives this test.
        ShareUIListener listener = (entity, res) -> {
            shared.set(entity);
            answer.set(res);
        };
        ShareManager.getInstance().addShareUIListener(listener);
        try {
            result.getRightTextView().performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            // Picks the first entry of the share dialog's list, which starts the share.
            shadowOf(dialog).clickOnItem(0);
            MaterialEditFragmentTest.waitFor(() -> answer.get() != null);
        } finally {
            ShareManager.getInstance().removeShareUIListener(listener);
        }
        // The SDK reports a FAIL outcome for the share under the id material_h5_result.
        assertEquals("material_h5_result", shared.get().getId());
        assertEquals(ShareResult.ResultCode.FAIL, answer.get().getResultCode());
    }

    @Test
    public void anEmptyPageIsRefused() throws Exception {
        MaterialEditH5Activity editor = openEditor();
        List<EditText> fields = fields(editor.findViewById(R.id.bottom_content_fl), new ArrayList<>());
        // Only the first field is filled, leaving the second empty.
        fields.get(0).setText("新年快乐");
        int before = server.store().list("made").size();
        editor.getRightTextView().performClick();
        // A single idle runs the click's posted work. The toast and the unchanged made count then
        // show that nothing was sent for the incomplete page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入祝福", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store().list("made").size());
    }
}
