package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cuts one picture (extra EXTRA_PATH) to a crop option (extra EXTRA_OPTION) and returns it as the
 * resource selector does, so ResourceSelectorAPI.parseResult reads it; the picture itself when it
 * cannot be cut.
 */
public class ResourceImageCropActivity extends Activity {

    static final String EXTRA_PATH = "rs_crop_path";
    static final String EXTRA_OPTION = "rs_crop_option";

    /**
     * Cut to the aspect ratio aspectX : aspectY around the centre (none when either is 0 or less),
     * then scaled to outputX x outputY (kept when 0 or less), written as outputFormat.
     */
    @SuppressWarnings("serial")
    public static class CropOption implements Serializable {
        public int aspectX;
        public int aspectY;
        public int outputX;
        public int outputY;
        public OutputFormats outputFormat = OutputFormats.JPEG;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        CropOption option = (CropOption) getIntent().getSerializableExtra(EXTRA_OPTION);
        if (path == null || !new File(path).isFile()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LocalResource res = LocalResource.createImageTypeLocalResource(new File(path));
        ArrayList<LocalResource> result = new ArrayList<>();
        result.add(option == null ? res : crop(this, res, option, 0));
        setResult(RESULT_OK, new Intent().putExtra(ResourceSelectorAPI.EXTRA_RESULT, result));
        finish();
    }

    /**
     * The picture cut and scaled to the option, as a new file in the cache; the picture itself when
     * it cannot be read or the option asks for no change.
     */
    static LocalResource crop(Context context, LocalResource res, CropOption crop, int index) {
        boolean cut = crop.aspectX > 0 && crop.aspectY > 0;
        if (!cut && crop.outputX <= 0 && crop.outputY <= 0) {
            return res;
        }
        Bitmap src = BitmapFactory.decodeFile(res.path);
        if (src == null) {
            return res;
        }
        src = orient(src, res.path);
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = h;
        if (cut) {
            float aspect = crop.aspectX / (float) crop.aspectY;
            ch = Math.round(w / aspect);
            if (ch > h) {
                ch = h;
                cw = Math.round(h * aspect);
            }
        }
        Bitmap part = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        int ow = crop.outputX > 0 ? crop.outputX : cw;
        int oh = crop.outputY > 0 ? crop.outputY : ch;
        Bitmap out = Bitmap.createScaledBitmap(part, ow, oh, true);
        OutputFormats format = crop.outputFormat == null ? OutputFormats.JPEG : crop.outputFormat;
        File file = new File(context.getCacheDir(), "rs_crop_" + System.currentTimeMillis() + "_" + index + format.extension);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.compress(format.compressFormat, 95, stream);
        } catch (Exception e) {
            return res;
        }
        return LocalResource.createImageTypeLocalResource(file);
    }

    private static Bitmap orient(Bitmap src, String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return src;
        }
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: m.setScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_180: m.setRotate(180); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: m.setScale(1, -1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE: m.setRotate(90); m.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_90: m.setRotate(90); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: m.setRotate(-90); m.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_270: m.setRotate(-90); break;
            default: return src;
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }
}
