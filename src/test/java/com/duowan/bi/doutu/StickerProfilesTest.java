/*
 * Covers two profile lists: a user's own stickers, read from files placed in the DOUTU cache dir,
 * and a package's collectors, loaded from the stub server. Each screen is launched from a plain
 * caller activity through its own start method, and the recorded intent builds the real activity.
 * Both tests wait on the list's adapter with any header wrapper removed, one for a row count and
 * one for nicknames.
 */
package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ListAdapter;

import com.duowan.bi.R;
import com.duowan.bi.entity.EmoticonCollectorRsp;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.biger.BiBaseListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** A user's own stickers (UserDouTuActivity) and a package's collectors (EmoticonCollectorListActivity). */
@RunWith(RobolectricTestRunner.class)
public class StickerProfilesTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void theStickersTheUserMadeAreListed() throws Exception {
        // Marked mounted before the DOUTU cache dir is asked for, so the dir the screen reads is
        // the one the files are written into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
        // Four sticker files named as the screen keeps them, a list id, two dashes, then a name;
        // each is a small solid JPEG so it decodes.
        for (String name : new String[]{"501--made1.jpg", "502--made2.jpg", "503--made3.jpg", "504--made4.jpg"}) {
            Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // As the header of the user's packages starts it.
        UserDouTuActivity.start(caller);
        UserDouTuActivity activity = Robolectric.buildActivity(UserDouTuActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Four stickers laid out three to a row make two rows, four split as three and one, so the
        // wrapped adapter's count of 2 shows all four were found.
        BiBaseListView list = activity.findViewById(R.id.content_lv);
        // Four stickers (kept as listid--name), three a row.
        DouTuMainFragmentTest.waitFor(() -> wrapped(list) != null && wrapped(list).getCount() == 2);
    }

    @Test
    public void aPackagesCollectorsAreListed() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // As the package detail's header opens it.
        EmoticonCollectorListActivity.start(caller, "2001");
        EmoticonCollectorListActivity activity = Robolectric.buildActivity(EmoticonCollectorListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        BiBaseListView list = activity.findViewById(R.id.collector_lv);
        // Collector rows come from the server for package 2001; once one known nickname is in, the
        // other is expected in the same list.
        DouTuMainFragmentTest.waitFor(() -> names(list).contains("猫奴小七"));
        assertEquals(true, names(list).contains("表情包搬运工"));
        // The cache held nothing: its empty answer is no failure.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gives the adapter inside a header wrapper, or the list's adapter as it is, including null
     * before one is set.
     */
    private static ListAdapter wrapped(BiBaseListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Collects nicknames of collector rows only, skipping other item types; with no adapter yet it
     * gives an empty list, so the wait can poll it.
     */
    private static List<String> names(BiBaseListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter a = wrapped(list);
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof EmoticonCollectorRsp) {
                names.add(((EmoticonCollectorRsp) a.getItem(i)).sNickname);
            }
        }
        return names;
    }
}
