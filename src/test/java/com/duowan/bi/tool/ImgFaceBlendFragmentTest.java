package com.duowan.bi.tool;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.duowan.bi.R;
import com.duowan.bi.utils.CommonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The face blend material, opened from the home feed: its package (the picture the face goes on,
 * its landmarks and effect) is downloaded and unpacked, and its form asks for the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ImgFaceBlendFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        MaterialEditFragmentTest.startServer();
    }

    @Before
    public void grantStorage() {
        new MaterialEditFragmentTest().grantStorage();
    }

    @Test
    public void itsPackageIsLoadedForThePhoto() throws Exception {
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-face-1");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.header_layout) instanceof ImgFaceBlendFragment);
        File session = new File(CommonUtils.getCacheDir(CommonUtils.CacheFileType.FaceBlendEffect), "m-face-1");
        MaterialEditFragmentTest.waitFor(() -> new File(session, "mark.png").isFile()
                && new File(session, "landmark0.txt").isFile() && new File(session, "effect0.ofeffect").isFile());
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        assertTrue(MaterialEditFragmentTest.find(form, SimpleDraweeView.class) != null);
    }
}
