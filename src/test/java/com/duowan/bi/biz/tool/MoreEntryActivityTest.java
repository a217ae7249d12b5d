/*
 * Opens the more-tools overlay from a plain host through MoreEntryActivity.start and clicks its
 * name-mix entry. The test checks that DoutuNameMixActivity is the activity started from the
 * overlay and that the overlay is finishing.
 */
package com.duowan.bi.biz.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.duowan.bi.R;
import com.duowan.bi.doutu.DoutuNameMixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The more-tools overlay: an entry opens its tool and closes the overlay. */
@RunWith(RobolectricTestRunner.class)
public class MoreEntryActivityTest {

    @Test
    public void anEntryOpensItsToolAndClosesTheOverlay() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoreEntryActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        MoreEntryActivity activity = Robolectric.buildActivity(MoreEntryActivity.class, intent).setup().get();

        activity.findViewById(R.id.tool_func_mix_name).performClick();
        assertEquals(DoutuNameMixActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // isFinishing being true means finish() ran in the same click that started the tool.
        assertTrue(activity.isFinishing());
    }
}
