package com.yy.flowimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.duowan.bi.BiMainActivity;
import com.duowan.bi.FlowImageResultActivity;
import com.duowan.bi.R;
import com.dralavo.commonutil.util.PrefUtil;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The flow image editor from the home tab's "动态美图" entry, on to its result with the composed video. */
@RunWith(RobolectricTestRunner.class)
public class FlowImageActivityTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void homeTabEntryComposesAVideoShownOnTheResultScreen() throws Exception {
        PrefUtil.putBoolean("privacy_portal_showed", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BiMainActivity main = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.tool_func_flow_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent selector = shadowOf(main).getNextStartedActivity();
        assertNotNull(selector);

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flow.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<LocalResource> picked = new ArrayList<>();
        picked.add(LocalResource.createImageTypeLocalResource(picture));
        shadowOf(main).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(FlowImageActivity.class.getName(), editor.getComponent().getClassName());
        FlowImageActivity flow = Robolectric.buildActivity(FlowImageActivity.class, editor).setup().get();
        idle();
        assertFalse(flow.isFinishing());

        flow.findViewById(com.yy.flowimage.R.id.btn_next_step).performClick();
        Intent result = null;
        for (int i = 0; i < 20 && result == null; i++) {
            idle();
            result = shadowOf(flow).getNextStartedActivity();
        }
        assertNotNull(result);
        assertEquals(FlowImageResultActivity.class.getName(), result.getComponent().getClassName());
        FlowImageResultActivity shown = Robolectric.buildActivity(FlowImageResultActivity.class, result).setup().get();
        assertFalse(shown.isFinishing());
        assertTrue(new File(result.getStringExtra("ext_video_path")).isFile());
    }
}
