/*
 * Builds MaterialLibraryActivity against the local server and checks which picture ids its grid
 * shows: for the first category, after another category is picked, and, in the second test, across
 * a preview that pages past the pictures loaded so far. shownIds reads the sIds straight from the
 * grid's adapter. waitFor polls up to 400 rounds of 50 ms (about 20 seconds) until they equal the
 * expected list, and it returns without failing on time-out, so the assertEquals after it is what
 * reports a mismatch.
 */
package com.duowan.bi.materiallibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.materiallibrary.bean.TuKuDetail;
import com.google.gson.JsonObject;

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
        // The adapter's data, in order, is what the grid shows, so the ids come back in display
        // order.
        for (TuKuDetail pic : ((MaterialLibListAdapter) grid.getAdapter()).getData()) {
            ids.add(pic.sId);
        }
        return ids;
    }

    private static void waitFor(MaterialLibraryActivity activity, List<Integer> ids) throws InterruptedException {
        // Idles the main looper each round so results posted back from loading reach the grid.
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
        // Three categories are listed.
        assertEquals(3, categories.getAdapter().getCount());

        // Clicks position 1 (id 1) with no view, which picks the second category; its pictures are
        // 4 and 5.
        categories.performItemClick(null, 1, 1);
        waitFor(activity, List.of(4, 5));
        assertEquals(List.of(4, 5), shownIds(activity));
    }

    /** A category of two pages: the preview opened at the last picture of the first loads the second as the user swipes on. */
    @Test
    public void previewAtTheLastPictureLoadsTheNextPage() throws Exception {
        server.StubServer stub = server.StubServer.start();
        // Twelve pictures, ids 101 to 112, are added to the server's store under the category "头像"
        // before the screen is built, enough for two pages.
        for (int id = 101; id <= 112; id++) {
            JsonObject pic = new JsonObject();
            pic.addProperty("sId", id);
            pic.addProperty("cate", "头像");
            pic.addProperty("img_original", stub.url("/files/tuku-" + id + ".png"));
            pic.addProperty("img_resize", stub.url("/files/tuku-" + id + ".png"));
            pic.addProperty("img_original_width", 200);
            pic.addProperty("img_original_height", 200);
            stub.store().add("materiallibPics", pic);
        }
        MaterialLibraryActivity activity = Robolectric.buildActivity(MaterialLibraryActivity.class).setup().get();
        waitFor(activity, List.of(1, 2, 3));
        ((ListView) activity.findViewById(R.id.lv_material_category)).performItemClick(null, 2, 2);
        waitFor(activity, List.of(101, 102, 103, 104, 105, 106, 107, 108, 109, 110));

        RecyclerView grid = activity.findViewById(R.id.blv_content);
        // Measured and laid out at 1080 by 20000 pixels, so all ten cells are bound;
        // findViewHolderForAdapterPosition returns null for a position with no bound cell.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        // Position 9 is the tenth picture, the last of the first page.
        grid.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.material_lib_pic).performClick();
        // Handed over as the system does, as a copy: the grid goes on loading its own list.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // The intent is written to a parcel and read back, so the preview gets its own copy of the
        // list, as it would when launched by the system.
        shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        MaterialPreviewActivity preview = Robolectric.buildActivity(MaterialPreviewActivity.class, intent).setup().get();
        ViewPager pager = preview.findViewById(R.id.vp_preview_pager);
        // The pager starts at 11 pages for the first page of pictures.
        assertEquals(11, pager.getAdapter().getCount());

        pager.setCurrentItem(10);
        // Moving to index 10 must make the pager grow to 12 as the next page is fetched.
        DouTuMainFragmentTest.waitFor(() -> pager.getAdapter().getCount() == 12);
    }
}
