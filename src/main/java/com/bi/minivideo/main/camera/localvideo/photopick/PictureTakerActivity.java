package com.bi.minivideo.main.camera.localvideo.photopick;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo with the device's camera and hands it to its controller (TakePhotoController),
 * which shows it and returns the processed file to the caller ("portrait_clip_key").
 * Extra "must_resize" (default true): the photo is resized and turned upright before it is kept.
 */
public class PictureTakerActivity extends AppCompatActivity {

    public static final String EXTRA_MUST_RESIZE = "must_resize";
    private static final String TAG = "PictureTakerActivity";
    private static final int REQUEST_TAKE_PHOTO = 2;

    /**
     * The part of the screen that shows and returns what was taken.
     */
    public interface IController {
        View getContentView();

        /** The photo was not taken or the screen is left: nothing is returned. */
        void onCancel();

        /** The files taken, for the request they answer. */
        void onResult(String[] paths, int requestCode);
    }

    private IController controller;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new TakePhotoController(this, getIntent().getBooleanExtra(EXTRA_MUST_RESIZE, true));
        setContentView(controller.getContentView());
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
            } catch (Exception e) {
                MLog.error(TAG, "no camera: " + e.getMessage());
                controller.onCancel();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        String path = resultCode == RESULT_OK ? savePhoto(data) : null;
        if (path == null) {
            controller.onCancel();
            finish();
            return;
        }
        controller.onResult(new String[]{path}, requestCode);
    }

    // the camera's photo as a temp file; null when it gave none
    private String savePhoto(@Nullable Intent data) {
        Object photo = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) {
            return null;
        }
        File file = YYFileUtils.getTempFile(this, "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            MLog.error(TAG, "save photo failed: " + e.getMessage());
            return null;
        }
        return file.getPath();
    }
}
