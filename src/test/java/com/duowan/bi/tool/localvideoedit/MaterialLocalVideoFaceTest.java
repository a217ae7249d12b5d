package com.duowan.bi.tool.localvideoedit;

import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.editor;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.openTemplate;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.waitFor;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoExportTest.pickAndCrop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.bralevex.vfly.VenusResourceService;
import com.duowan.bi.utils.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yy.bi.videoeditor.R;
import com.yy.commonutil.util.AppCacheFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import server.StubServer;
import server.VideoEditorTemplates;
import tv.athena.core.axis.Axis;

/**
 * The face check of a local template's image row that needs a face: the picked picture goes through the app's Venus
 * face service (com.dralavo.videoeditor's VenusImpl, VenusServiceImpl with the face models from the stand-in), which
 * finds no face in it (the Venus stand-in never does), so the row's own no-face tip shows and the template keeps no
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialLocalVideoFaceTest {
    private static StubServer server;
    private JsonObject material;

    @BeforeClass
    public static void startServer() {
        MaterialLocalVideoEditTest.startServer();
        server = StubServer.start();
    }

    /** A template of this test's own: one image row that needs a face, its zip served by the stand-in. */
    @Before
    public void addFaceTemplate() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(CommonUtils.getCacheDir(CommonUtils.CacheFileType.TEMP), 100000, 51200, 51200);
        material = server.store().find("materials", "bi_id", "local_tpl_1").deepCopy();
        material.addProperty("id", 9931);
        material.addProperty("bi_id", "n_face_tpl");
        material.addProperty("video_source", server.url("/files/n_face_tpl.zip"));
        JsonObject row = new JsonObject();
        row.addProperty("type", "image");
        row.addProperty("id", "1");
        row.addProperty("title", "选一张有脸的照片");
        row.addProperty("tips", "请选择一张照片");
        row.addProperty("path", "image/face.jpg");
        row.addProperty("width", 480);
        row.addProperty("height", 480);
        row.addProperty("needFace", true);
        JsonArray rows = new JsonArray();
        rows.add(row);
        material.add("input_list", rows);
        server.file("/files/n_face_tpl.zip", VideoEditorTemplates.zip(material), "application/zip");
        server.store().add("materials", material);
    }

    @After
    public void removeFaceTemplate() throws Exception {
        server.store().remove("materials", material);
        // the next test's app starts its Venus model service anew
        java.lang.reflect.Field services = Axis.class.getDeclaredField("services");
        services.setAccessible(true);
        ((java.util.Map<?, ?>) services.get(Axis.INSTANCE)).remove(VenusResourceService.class);
    }

    @Test
    public void pictureWithoutAFaceShowsTheRowsNoFaceTip() throws Exception {
        // the face models, as the template page loads them before its download (the test's zip is there already)
        VenusResourceService models = Axis.INSTANCE.getService(VenusResourceService.class);
        models.startLoad("venus");
        waitFor(() -> models.getVenusModelHadLoad("venus") != null);

        MaterialLocalVideoEditFragment page = openTemplate("n_face_tpl");
        File target = new File(AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOEDIT), "image/face.jpg");
        target.delete();
        pickAndCrop(page, editor(page).getView().findViewById(R.id.choose_tv));

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_editor_video_face_image_invalid),
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        assertFalse(target.exists() && target.length() > 0);
    }
}
