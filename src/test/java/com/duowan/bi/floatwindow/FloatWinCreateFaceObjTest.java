/*
 * Runs the face-making flow under Robolectric against a local StubServer started once for the
 * class. The first test follows the face tile to the new-face screen and feeds it a picked picture
 * as the album's result. The second builds the face result page from a crop's paths, taps GO, and
 * checks what the server's store keeps, what the next screen receives and what the face stickers'
 * screen lists. Both tests sign in as the same user, and the After hook signs out and deletes that
 * user's faceObjs records, so neither test depends on the order they run in. Launches happen after
 * background work, so next and the assertions poll through DouTuMainFragmentTest.waitFor.
 */
package com.duowan.bi.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.biz.faceclip.PathKeys;
import com.duowan.bi.biz.faceclip.PathLabels;
import com.duowan.bi.biz.faceclip.ResultPathInfo;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.doutu.DoutuFaceMixActivity;
import com.duowan.bi.doutu.FaceSelectActivity;
import com.duowan.bi.entity.ManageMyFaceObjListRsp;
import com.duowan.bi.floatwindow.view.FloatWinFaceSelectLayoutNew;
import com.duowan.bi.model.UserModel;
import com.google.gson.JsonObject;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Making a face of one's own: the new-face screen (opened by the face stickers' face tile while the user has none)
 * hands the picture picked to the face selection; the face result screen uploads the cut-out faces and keeps the
 * face on the server, then shows the stickers made with it, and the user's faces list it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWinCreateFaceObjTest {
    /**
     * One user id shared by both tests, so signOut can delete just this user's faceObjs rows and
     * leave other records in the store alone.
     */
    private static final long UID = 20091;
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @After
    public void signOut() {
        UserModel.clearLogin();
        // The uId is read with getAsString, so a record holding the number 20091 or the text
        // "20091" both match; without this, a second run of the save test would find two kept
        // faces instead of one.
        server.store().list("faceObjs").removeIf(f -> String.valueOf(UID).equals(f.get("uId").getAsString()));
    }

    @Test
    public void aPickedPictureGoesToTheFaceSelection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommunityMainFragmentTest.signIn(UID);
        DoutuFaceMixActivity faces = Robolectric.buildActivity(DoutuFaceMixActivity.class,
                new Intent(app, DoutuFaceMixActivity.class)).setup().get();
        // Runs the work the screen posted during setup before the face tile is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // No face yet: the face tile opens the new-face screen.
        faces.findViewById(R.id.face_candidate_single).performClick();
        // Waits for the new-face screen in particular; any other launch that next pops on the way
        // is dropped.
        Intent intent = next(faces, FloatWinCreateFaceObjActivity.class);
        FloatWinCreateFaceObjActivity create = Robolectric.buildActivity(FloatWinCreateFaceObjActivity.class, intent).setup().get();

        create.findViewById(R.id.add_pic_btn_tv).performClick();
        // A null type accepts whatever explicit activity starts next, here the album, so the test
        // does not depend on the album's class.
        Intent album = next(create, null);
        String picture = picture("face_pick.gif", Color.CYAN);
        ArrayList<LocalResource> picked = new ArrayList<>();
        picked.add(LocalResource.createImageTypeLocalResource(new File(picture)));
        // Delivers the pick the way the album returns it: RESULT_OK with the list of LocalResource
        // under "rs_result".
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));

        Intent select = next(create, FaceSelectActivity.class);
        // The selection must get exactly the one picked path, and request code 2; the default of 0
        // would mean the extra was never put.
        assertEquals(List.of(picture), select.getStringArrayListExtra("ext_result_image_path"));
        assertEquals(2, select.getIntExtra("request_code", 0));
    }

    @Test
    public void theCutOutFaceIsKeptOnTheServer() throws Exception {
        CommunityMainFragmentTest.signIn(UID);
        String image = picture("face_crop_1.jpg", Color.YELLOW);
        // Two 40x40 files of different colours stand for the crop's picture and its gray face, so
        // the test can tell which path is handed on.
        String gray = picture("face_crop_1bw.png", Color.GRAY);
        FloatWinFaceObjCreateResultActivity page = makeFace(image, gray);
        // GO has already been tapped in makeFace; waiting for the recommend screen's launch also
        // waits for both uploads and the save.
        Intent recommend = next(page, NewCreateFaceObjRecommendActivity.class);
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> kept = server.store().where("faceObjs", "uId", UID);
        // where filters faceObjs by this uId, so a count of one proves a single save for this
        // user.
        assertEquals(1, kept.size());
        ManageMyFaceObjListRsp face = (ManageMyFaceObjListRsp) recommend.getSerializableExtra("ext_detect_result");
        assertEquals(kept.get(0).get("imgId").getAsString(), face.imgId);
        // The kept image URL must start with the local server's root URL, and the same URL is the
        // one stored in the record.
        assertTrue(face.imgUrl.startsWith(server.url("/")));
        assertEquals(face.imgUrl, kept.get(0).get("imgUrl").getAsString());
        // The gray face is handed on as its local path, unchanged.
        assertEquals(gray, face.grayFacePath);
        assertTrue(page.isFinishing());

        // The face stickers' screen lists the new face among the user's.
        DoutuFaceMixActivity faces = Robolectric.buildActivity(DoutuFaceMixActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoutuFaceMixActivity.class)).setup().get();
        FloatWinFaceSelectLayoutNew select = faces.findViewById(R.id.face_select_layout);
        // Polls until the select layout has loaded the user's faces; the face just kept must be
        // the first of them.
        DouTuMainFragmentTest.waitFor(() -> !select.getUserFaceList().isEmpty());
        assertEquals(face.imgId, select.getUserFaceList().get(0).imgId);
    }

    /** The face result page as the new-face screen opens it once the face is cut out (the crop's paths: picture and
     * gray face), with GO tapped: both faces go up, then the face is kept. */
    public static FloatWinFaceObjCreateResultActivity makeFace(String image, String gray) {
        // Builds the result as a crop would: the original set holds the picture, and the gray set
        // holds the gray face and, under the ORIGINAL label, the picture again.
        ResultPathInfo paths = new ResultPathInfo();
        paths.appendFilePath(PathKeys.ORIGINAL_SET, PathLabels.ORIGINAL, image);
        paths.appendFilePath(PathKeys.GRAY_SET, PathLabels.GRAY, gray);
        paths.appendFilePath(PathKeys.GRAY_SET, PathLabels.ORIGINAL, image);
        ArrayList<ResultPathInfo> results = new ArrayList<>();
        results.add(paths);
        // start needs a launching activity; this bare one records the intent that the page is
        // built from.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FloatWinFaceObjCreateResultActivity.start(caller, "from_fw", image, results);
        FloatWinFaceObjCreateResultActivity page = Robolectric.buildActivity(FloatWinFaceObjCreateResultActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Taps GO; the uploads and the save carry on in the background, so callers wait on the
        // page's next launch.
        page.findViewById(R.id.complete_tv).performClick();
        return page;
    }

    /** The next activity the page starts (of that class, if given). */
    private static Intent next(Activity activity, Class<?> type) throws InterruptedException {
        // A one-element array lets the lambda, which can capture only effectively final locals,
        // pass the match out.
        Intent[] found = new Intent[1];
        DouTuMainFragmentTest.waitFor(() -> {
            // Each poll pops one recorded launch, so launches of other classes are discarded for
            // good while waiting.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, that is an implicit one, never matches, even when type
            // is null.
            if (intent != null && intent.getComponent() != null
                    && (type == null || type.getName().equals(intent.getComponent().getClassName()))) {
                found[0] = intent;
            }
            // If nothing matching has started yet, the lambda returns false and waitFor polls
            // again.
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Writes a 40x40 bitmap filled with one colour into the cache dir and returns its path; the
     * bytes are always PNG whatever extension the name has, and an existing file of that name is
     * overwritten.
     */
    public static String picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream, so the file is complete before its path is used.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
