/*
 * Checks that confirming typed text in the input dialog calls the listener's confirm callback with
 * that text, then the keyboard-dismiss callback, in that order and with no cancel.
 */
package com.bi.minivideo.main.camera.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.bi.minivideo.main.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The text input dialog tells its listener what the user did and that the keyboard went away. */
@RunWith(RobolectricTestRunner.class)
public class InputTextDialogTest {

    @Test
    public void confirmingTellsTheTextAndThatTheKeyboardWasHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputTextDialog dialog = new InputTextDialog(activity);
        List<String> heard = new ArrayList<>();
        // Each callback appends a tag to heard, so the final list records which callbacks ran and
        // in what order; text changes are not recorded, so typing adds no entry.
        dialog.setListener(new InputTextDialog.DialogListener() {
            @Override
            public void onTextChanged(String text) {
            }

            @Override
            public void onConfirm(String text) {
                heard.add("confirm " + text);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onImeDismiss() {
                heard.add("keyboard hidden");
            }
        });
        dialog.show();
        // Lets delayed main-looper tasks of up to 200 ms run after showing, before the text is set
        // and confirm is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) dialog.findViewById(R.id.input_text)).setText("k");
        dialog.findViewById(R.id.img_confirm).performClick();
        // The keyboard-dismiss callback arrives through tasks the click posts, so the looper must
        // be drained before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("confirm k", "keyboard hidden"), heard);
    }
}
