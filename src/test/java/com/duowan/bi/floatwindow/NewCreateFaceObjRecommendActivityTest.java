package com.duowan.bi.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.entity.ManageMyFaceObjListRsp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The preview after a face is made, opened as the float window's face result opens it: the recommended stickers fill it. */
@RunWith(RobolectricTestRunner.class)
public class NewCreateFaceObjRecommendActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void recommendedFaceStickersFillThePreview() throws Exception {
        ManageMyFaceObjListRsp face = new ManageMyFaceObjListRsp();
        face.imgId = "f1";
        face.imgUrl = StubServer.start().url("/files/myface.jpg");
        // The caller hands on the faces it cut out as local files.
        face.grayFacePath = picture("gray_face.png", Color.GRAY);
        face.colorFacePath = picture("color_face.png", Color.YELLOW);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // As FloatWinFaceObjCreateResultActivity hands on its front face, from the float window.
        NewCreateFaceObjRecommendActivity.launch(caller, face, "/sdcard/face.jpg", "from_fw");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        NewCreateFaceObjRecommendActivity activity =
                Robolectric.buildActivity(NewCreateFaceObjRecommendActivity.class, intent).setup().get();

        assertEquals("返回悬浮球发表情", ((TextView) activity.findViewById(R.id.back_to_float_win)).getText().toString());
        ViewGroup rows = activity.findViewById(R.id.face_obj_detail_set_ll);
        // Four stickers: a row of three and a row of one.
        DouTuMainFragmentTest.waitFor(() -> rows.getChildCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_ll).getVisibility());
    }

    private static String picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
