/*
 * Loads the music photo album's material list against StubServer, which MaterialSearchRepository
 * is pointed at once for the class. Each test first runs a page-1 search for one picked 720x1280
 * picture and hands that page to a MaterialListFragment. It then commits the fragment and scrolls
 * the RecyclerView so the fragment asks for page 2 by itself. A tapped material is downloaded and
 * passed to the item listener, which the tests record in an AtomicReference. idleUntil alternates
 * real sleeps with main-looper idling, so background requests and the callbacks they post both
 * make progress.
 */
package com.bi.minivideo.musicphotoalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.musicphotoalbum.R;
import com.bi.musicphotoalbum.bean.MsMediaInfo;
import com.bi.musicphotoalbum.bean.MsResizeMediaInfo;
import com.bi.musicphotoalbum.repo.MaterialSearchRepository;
import com.bi.musicphotoalbum.repo.SearchMaterialsult;
import com.duowan.bi.entity.MaterialItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The music photo album's material list: pages of materials from the server, a tapped one downloaded and applied. */
@RunWith(RobolectricTestRunner.class)
public class MaterialListFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer server = StubServer.start();
        // Both repository URLs point at the server's root, and a plain OkHttpClient is used for
        // the requests.
        MaterialSearchRepository.INSTANCE.setUrls(server.url("/"), server.url("/")).setOkHttpClient(new OkHttpClient());
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time and then runs the main-looper tasks that are due,
        // up to 1000 rounds. It returns without failing on timeout; the assertion that follows
        // reports the failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void layout(View view) {
        // 720x300 px, measured exactly, so the list lays out only the rows that fit and has to
        // scroll to reach the end.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 300);
    }

    @Test
    public void pagesLoadAndATappedMaterialIsApplied() throws Exception {
        MsMediaInfo picture = new MsMediaInfo();
        picture.setOutputWidth(720);
        picture.setOutputHeight(1280);
        MsResizeMediaInfo media = new MsResizeMediaInfo();
        // Media type 1 and the output size are all the repository needs to search for fitting
        // materials.
        media.setMediaType(1);
        media.setOriginalInfo(picture);
        ArrayList<MsResizeMediaInfo> picked = new ArrayList<>();
        picked.add(media);

        // the album editor's part: the first page, handed to the list
        AtomicReference<SearchMaterialsult> first = new AtomicReference<>();
        // The result may arrive off the main thread, so it goes into an AtomicReference that
        // idleUntil reads.
        MaterialSearchRepository.INSTANCE.searchMatchingMaterials(picked, 1).subscribe(first::set);
        idleUntil(() -> first.get() != null);
        assertNotNull(first.get());
        // The server reports two pages, so the list has a page 2 to load.
        assertEquals(2, first.get().getData().getTotalPageCount());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MaterialListFragment list = new MaterialListFragment();
        // Data is set before the fragment is added, so its list is filled when its view is
        // created.
        list.setData(first.get().getData().getList(), picked, first.get().getData().getTotalPageCount());
        AtomicReference<MaterialItem> applied = new AtomicReference<>();
        list.setOnFilterItemClickListener((item, index) -> applied.set(item));
        // commitNow runs the transaction at once, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();

        RecyclerView materials = list.getView().findViewById(R.id.filter_list);
        layout(materials);
        // Position 19 is the last item of the first page. The second layout applies the scroll,
        // and the list's end-of-list check then asks for page 2.
        materials.scrollToPosition(19);
        layout(materials);
        // the list asks the server for page 2 when its end comes near
        idleUntil(() -> materials.getAdapter().getItemCount() > 21);
        // After page 2, positions 0 to 20 hold the materials and position 21 holds the load-more
        // cell.
        assertEquals(22, materials.getAdapter().getItemCount()); // 21 materials and the load-more cell

        materials.scrollToPosition(0);
        layout(materials);
        // Back at the top, child 1 is the material at position 1. It is downloaded before the
        // listener is called, which the isDownloaded assertion checks.
        materials.getChildAt(1).performClick();
        idleUntil(() -> applied.get() != null);
        assertEquals("Album 2", applied.get().bi_name);
        assertTrue(applied.get().isDownloaded());
        // The applied material is also marked as selected.
        assertTrue(applied.get().selected);
    }

    @Test
    public void aNewResultSetTakesTapsAndPagesAgain() throws Exception {
        ArrayList<MsResizeMediaInfo> picked = pickedPicture();
        AtomicReference<MaterialItem> applied = new AtomicReference<>();
        MaterialListFragment list = shownList(picked, applied);

        // both pages, and the last material (of page 2) applied
        RecyclerView materials = list.getView().findViewById(R.id.filter_list);
        layout(materials);
        materials.scrollToPosition(19);
        layout(materials);
        idleUntil(() -> materials.getAdapter().getItemCount() > 21);
        // Position 20 has to be laid out before findViewHolderForAdapterPosition can return its
        // holder.
        materials.scrollToPosition(20);
        layout(materials);
        materials.findViewHolderForAdapterPosition(20).itemView.performClick();
        idleUntil(() -> applied.get() != null);
        assertEquals("Album 21", applied.get().bi_name);

        // the album editor searches again and hands the list the new first page
        SearchMaterialsult again = firstPage(picked);
        // The fragment gets a new first page in place, without being recreated. applied is cleared
        // so the next idleUntil waits for the new tap.
        list.setData(again.getData().getList(), picked, again.getData().getTotalPageCount());
        applied.set(null);
        materials.scrollToPosition(0);
        layout(materials);
        // Child 1 after the reset must again be page 1's second material, which shows the list now
        // holds the new data.
        materials.getChildAt(1).performClick();
        idleUntil(() -> applied.get() != null);
        assertEquals("Album 2", applied.get().bi_name);
        // and its page 2 comes when the end comes near
        materials.scrollToPosition(19);
        layout(materials);
        idleUntil(() -> materials.getAdapter().getItemCount() > 21);
        // Page 2 is loaded again for the new result set, which brings the count back to 22.
        assertEquals(22, materials.getAdapter().getItemCount());
    }

    @Test
    public void aMaterialTappedWithoutNetworkDownloadsWhenTappedAgain() throws Exception {
        ArrayList<MsResizeMediaInfo> picked = pickedPicture();
        AtomicReference<MaterialItem> applied = new AtomicReference<>();
        MaterialListFragment list = shownList(picked, applied);
        RecyclerView materials = list.getView().findViewById(R.id.filter_list);
        layout(materials);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept, so it can be put back later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        materials.getChildAt(1).performClick();
        // The click's work runs on the main looper. The toast must be the no-network string, and
        // the listener must not have been called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_null_network), ShadowToast.getTextOfLatestToast());
        assertNull(applied.get());

        // the network is back: the same material, tapped again, downloads and is applied
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Child 1 was tapped once while offline; this second tap has to start the download again.
        materials.getChildAt(1).performClick();
        idleUntil(() -> applied.get() != null);
        assertEquals("Album 2", applied.get().bi_name);
        assertTrue(applied.get().isDownloaded());
    }

    /**
     * Builds the same single picked picture as the first test: a 720x1280 original with media type
     * 1.
     */
    private static ArrayList<MsResizeMediaInfo> pickedPicture() {
        MsMediaInfo picture = new MsMediaInfo();
        picture.setOutputWidth(720);
        picture.setOutputHeight(1280);
        MsResizeMediaInfo media = new MsResizeMediaInfo();
        media.setMediaType(1);
        media.setOriginalInfo(picture);
        ArrayList<MsResizeMediaInfo> picked = new ArrayList<>();
        picked.add(media);
        return picked;
    }

    /** The album editor's part: the first page of the materials that fit the picked media. */
    private static SearchMaterialsult firstPage(ArrayList<MsResizeMediaInfo> picked) throws InterruptedException {
        // Subscribes and waits through idleUntil for page 1; the assertion fails if nothing
        // arrives within the wait.
        AtomicReference<SearchMaterialsult> first = new AtomicReference<>();
        MaterialSearchRepository.INSTANCE.searchMatchingMaterials(picked, 1).subscribe(first::set);
        idleUntil(() -> first.get() != null);
        assertNotNull(first.get());
        return first.get();
    }

    /** The list as the album editor shows it, with the first page; a tapped material lands in applied. */
    private static MaterialListFragment shownList(ArrayList<MsResizeMediaInfo> picked,
            AtomicReference<MaterialItem> applied) throws InterruptedException {
        SearchMaterialsult first = firstPage(picked);
        // The host goes through setup() so the fragment can be committed with commitNow.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MaterialListFragment list = new MaterialListFragment();
        list.setData(first.getData().getList(), picked, first.getData().getTotalPageCount());
        list.setOnFilterItemClickListener((item, index) -> applied.set(item));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        return list;
    }
}
