package com.duowan.bi.biz.faceblend;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bralevex.Venus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the phone-side face blend: asset copying, pixel buffers, face detection with the
 * Venus face model, and the template's landmark files.
 */
public final class VenusUtils {
    /** Pixel format of bitmapToBytes for the Venus face model: RGBA, 4 bytes a pixel. */
    private static final int FORMAT_RGBA = 5;

    private VenusUtils() {
    }

    /**
     * Copies the files of an asset folder into destDir and answers their paths (null when the
     * folder is empty).
     */
    public static String[] copyAssetFiles(Context context, String assetDir, String destDir) throws IOException {
        AssetManager assets = context.getAssets();
        String[] names = assets.list(assetDir);
        if (names == null || names.length == 0) {
            return null;
        }
        File dir = new File(destDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        String[] paths = new String[names.length];
        byte[] buffer = new byte[8192];
        for (int i = 0; i < names.length; i++) {
            File out = new File(dir, names[i]);
            InputStream in = assets.open(assetDir + "/" + names[i]);
            OutputStream os = new FileOutputStream(out);
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                in.close();
                os.close();
            }
            paths[i] = out.getAbsolutePath();
        }
        return paths;
    }

    /**
     * The pixels of a bitmap as RGBA bytes.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(rgba.getByteCount());
        rgba.copyPixelsToBuffer(buffer);
        if (rgba != bitmap) {
            rgba.recycle();
        }
        return buffer.array();
    }

    /**
     * Finds the faces of an RGBA frame with the face model files; result holds what was found
     * (no face when the model can't be loaded).
     */
    public static void detectFace(String[] modelPaths, Venus.VN_FaceFrameDataArr result, int width, int height, byte[] rgba) {
        result.faceCount = 0;
        result.faceItemArr = new Venus.VN_FaceFrameData[0];
        int id = Venus.createFaceCpu(modelPaths, 1);
        if (id <= 0) {
            return;
        }
        try {
            Venus.applyFaceCpu2(id, FORMAT_RGBA, 0L, width, height, rgba, result);
        } finally {
            Venus.destroyFaceCpu(id);
        }
    }

    /**
     * Decodes a picture file as ARGB_8888 (options may be null); null when it can't be read.
     */
    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The numbers of a landmark file (x,y pairs, separated by spaces, commas or new lines); null
     * when the file can't be read or holds none.
     */
    public static float[] readLandmarks(String path) {
        List<Float> values = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                for (String part : line.split("[\\s,]+")) {
                    if (part.length() > 0) {
                        values.add(Float.parseFloat(part));
                    }
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (values.isEmpty()) {
            return null;
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
