/*
 * Drives the face-sticker screen against the stub server. Two tests only check that the template
 * categories fill the pager, once at the default size and once at a phone size with the face tile
 * inside the window. The third signs in a user who has no faces yet. It taps a template, opens the
 * new-face screen from the picker's single add tile and makes a face there. It then waits until
 * that face is listed and on disk, picks it, and waits until all four templates have non-empty
 * local files.
 */
package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.PhoneScreen;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.floatwindow.FloatWinCreateFaceObjActivity;
import com.duowan.bi.floatwindow.FloatWinCreateFaceObjTest;
import com.duowan.bi.floatwindow.adapter.FloatWinFaceTempatePagerAdapter;
import com.duowan.bi.floatwindow.view.FloatWinFaceSelectLayoutNew;
import com.duowan.bi.model.UserModel;

import java.io.File;

import org.junit.After;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

/** Face stickers: the template categories fill the pager from the server; a user without faces makes one from the
 * face picker and the templates are made with it. */
@RunWith(RobolectricTestRunner.class)
public class DoutuFaceMixActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void signOut() {
        // Only the third test signs in, but the login is cleared after every test so it never
        // leaks into the next.
        UserModel.clearLogin();
    }

    @Test
    public void templateCategoriesFillThePager() throws Exception {
        // As MoreEntryActivity starts it.
        DoutuFaceMixActivity activity = Robolectric.buildActivity(DoutuFaceMixActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoutuFaceMixActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.doutu_viewpager);
        // One category is expected, and its title is then read from the adapter.
        DouTuMainFragmentTest.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        assertEquals("熊猫头", pager.getAdapter().getPageTitle(0).toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void atAPhonesSizeThePagerAndTheFaceTileShow() throws Exception {
        // The qualifiers set a 360×640 dp xxhdpi screen. visible() attaches the window, so the
        // views get real positions for the inside-window check.
        DoutuFaceMixActivity activity = Robolectric.buildActivity(DoutuFaceMixActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoutuFaceMixActivity.class)).setup().visible().get();
        ViewPager pager = activity.findViewById(R.id.doutu_viewpager);
        DouTuMainFragmentTest.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        PhoneScreen.assertInsideWindow(pager, activity.findViewById(R.id.face_candidate_single));
    }

    @Test
    public void aUserWithoutFacesMakesOneFromThePickerAndTheTemplatesWearIt() throws Exception {
        // The test relies on uid 20092 having no faces in the stub store, so the picker shows only
        // its add tile.
        CommunityMainFragmentTest.signIn(20092);
        DoutuFaceMixActivity activity = Robolectric.buildActivity(DoutuFaceMixActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoutuFaceMixActivity.class)).setup().get();
        FloatWinFaceSelectLayoutNew picker = activity.findViewById(R.id.face_select_layout);
        RecyclerView faces = picker.findViewById(R.id.face_select_brv);
        // No face yet: a tapped template opens the picker with its add tile alone, which opens the new-face screen.
        DouTuMainFragmentTest.waitFor(() -> row(activity.findViewById(R.id.fw_brv), 0) != null);
        row(activity.findViewById(R.id.fw_brv), 0).performClick();
        // A count of 1 means the add tile alone; its row must be bound before it can be clicked.
        DouTuMainFragmentTest.waitFor(() -> faces.getAdapter().getItemCount() == 1 && row(faces, 0) != null);
        row(faces, 0).performClick();
        // waitForStart skips any earlier intents and fails if the new-face screen is never
        // started.
        DouTuMainFragmentTest.waitForStart(activity, FloatWinCreateFaceObjActivity.class);

        // The face made there (新建成功) follows the add tile; picked, the templates are made with it.
        FloatWinCreateFaceObjTest.makeFace(FloatWinCreateFaceObjTest.picture("mix_face.jpg", Color.YELLOW),
                FloatWinCreateFaceObjTest.picture("mix_facebw.png", Color.GRAY));
        // The new face sits at row 1 because the add tile stays at row 0. The wait also requires
        // the face's file for the current style to exist.
        DouTuMainFragmentTest.waitFor(() -> picker.getUserFaceList().size() == 1 && row(faces, 1) != null
                && picker.getUserFaceList().get(0).isFaceFileExist(FaceObjImg.getFaceStyle()));
        row(faces, 1).performClick();
        FloatWinFaceTempatePagerAdapter pager = (FloatWinFaceTempatePagerAdapter) ((ViewPager) activity.findViewById(R.id.doutu_viewpager)).getAdapter();
        // Each of the four templates must have a local file with some bytes, which means it was
        // made with the picked face.
        DouTuMainFragmentTest.waitFor(() -> pager.getCurrentFragmentImages().size() == 4 && pager.getCurrentFragmentImages().stream()
                .allMatch(t -> t.mDouTuHotImg.localPath != null && new File(t.mDouTuHotImg.localPath).length() > 0));
    }

    /**
     * Returns null when the list is null or the position has no bound holder yet, so the waits can
     * poll without throwing.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
