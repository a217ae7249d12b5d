package com.duowan.bi.materiallibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.R;
import com.duowan.bi.materiallibrary.bean.TuKuDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The material library: the categories, and the pictures of the chosen one, from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MaterialLibraryActivityTest {

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    private static List<Integer> shownIds(MaterialLibraryActivity activity) {
        List<Integer> ids = new ArrayList<>();
        RecyclerView grid = activity.findViewById(R.id.blv_content);
        for (TuKuDetail pic : ((MaterialLibListAdapter) grid.getAdapter()).getData()) {
            ids.add(pic.sId);
        }
        return ids;
    }

    private static void waitFor(MaterialLibraryActivity activity, List<Integer> ids) throws InterruptedException {
        for (int i = 0; i < 400 && !shownIds(activity).equals(ids); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void categoriesAndTheirPicturesLoad() throws Exception {
        MaterialLibraryActivity activity = Robolectric.buildActivity(MaterialLibraryActivity.class).setup().get();
        waitFor(activity, List.of(1, 2, 3));
        assertEquals(List.of(1, 2, 3), shownIds(activity));
        ListView categories = activity.findViewById(R.id.lv_material_category);
        assertEquals(3, categories.getAdapter().getCount());

        categories.performItemClick(null, 1, 1);
        waitFor(activity, List.of(4, 5));
        assertEquals(List.of(4, 5), shownIds(activity));
    }
}
