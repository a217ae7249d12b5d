/*
 * Opens the two material list screens against the stub server and reads their rows straight from
 * the list adapters. One test checks the category order and that the second category holds only
 * video-type materials. The other seeds made-records so that one material outnumbers all the rest,
 * and expects it first in the hot list. Both poll until the adapter has rows, since the rows
 * arrive after setup.
 */
package com.duowan.bi.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.entity.MaterialCategoryList;
import com.duowan.bi.entity.MaterialItem;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The material lists the tool screens open: all materials by category, and the hot materials. */
@RunWith(RobolectricTestRunner.class)
public class MaterialListsTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /**
     * Unwraps the HeaderViewListAdapter that a ListView puts around its adapter when headers or
     * footers are added, then reads the rows of the BaseListAdapter underneath. The cast is
     * unchecked, so T must match the row type of that screen.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return ((BaseListAdapter<T>) adapter).getItems();
    }

    @Test
    public void allMaterialsAreListedByCategory() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen's own start helper is used so the test gets the intent it builds, popped from
        // the host by getNextStartedActivity.
        MaterialAllSortActivity.startActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        MaterialAllSortActivity activity = Robolectric.buildActivity(MaterialAllSortActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.list_view);
        MaterialEditFragmentTest.waitFor(() -> list.getAdapter() != null && !items(list).isEmpty());
        List<MaterialCategoryList> sorts = items(list);
        assertEquals("表情制作", sorts.get(0).name);
        assertEquals("视频", sorts.get(1).name);
        // Every material in the second category must be a video: a type containing video, or
        // exactly av_mix; the name labels a failing item.
        for (MaterialItem item : sorts.get(1).list) {
            assertTrue(item.bi_name, item.bi_cate_type.contains("video") || "av_mix".equals(item.bi_cate_type));
        }
    }

    @Test
    public void hotMaterialsPutTheMostMadeFirst() throws Exception {
        // more makes than all the others had so far (other tests make materials in the shared store)
        int others = server.store().list("made").size();
        // The loop runs one more time than the current count, so m-dub-1 gains more records than
        // existed in total before: with 3 records so far, i runs from 0 to 3 and adds 4.
        for (int i = 0; i <= others; i++) {
            JsonObject made = new JsonObject();
            made.addProperty("bi_id", "m-dub-1");
            server.store().add("made", made);
        }

        HotMaterialActivity activity = Robolectric.buildActivity(HotMaterialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotMaterialActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.rcv_hot_material);
        MaterialEditFragmentTest.waitFor(() -> list.getAdapter() != null && !items(list).isEmpty());
        List<MaterialItem> hot = items(list);
        // The top row of the hot list must be the seeded material.
        assertEquals("m-dub-1", hot.get(0).bi_id);
    }
}
