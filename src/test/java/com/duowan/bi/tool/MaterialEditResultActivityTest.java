package com.duowan.bi.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bigger.share.ShareManager;
import com.bigger.share.ShareUIListener;
import com.bigger.share.entity.ShareEntity;
import com.bigger.share.ui.view.BaseShareView;
import com.duowan.bi.PhoneScreen;
import com.duowan.bi.R;
import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.BaseDialog;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * The image result page, as the image form opens it with the picture the server made: it is saved to the
 * gallery folder, and shared through the share SDK with a copy of the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialEditResultActivityTest {
    private ShareUIListener listener;

    @BeforeClass
    public static void startServer() {
        MaterialEditFragmentTest.startServer();
    }

    @Before
    public void grantStorage() {
        new MaterialEditFragmentTest().grantStorage();
    }

    @After
    public void removeListener() {
        ShareManager.getInstance().removeShareUIListener(listener);
    }

    @Test
    public void theMadePictureIsSavedToTheGallery() throws Exception {
        MaterialEditResultActivity page = made("存到相册");
        String url = ((GetImageRsp) page.getIntent().getSerializableExtra("")).url;
        byte[] picture = imageCached(url);

        page.findViewById(R.id.save_btn).performClick();
        MaterialEditFragmentTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已保存成功\n可在【我 - 已保存素材】中查看~", ShadowToast.getTextOfLatestToast());
        File[] saved = CommonUtils.getPublicDirectory(CommonUtils.CacheFileType.DOUTU)
                .listFiles((dir, name) -> name.startsWith("举牌小人_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void theMadePictureIsSharedThroughTheShareSdk() throws Exception {
        MaterialEditResultActivity page = made("分享出去");
        String url = ((GetImageRsp) page.getIntent().getSerializableExtra("")).url;
        byte[] picture = imageCached(url);
        AtomicReference<ShareEntity> shared = new AtomicReference<>();
        listener = (entity, result) -> shared.set(entity);
        ShareManager.getInstance().addShareUIListener(listener);

        page.findViewById(R.id.share_btn).performClick();
        MaterialEditFragmentTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // 微信收藏: the sheet's share button the app sets no check of its own on.
        View favorite = findShareButton(sheet.getWindow().getDecorView(), "微信收藏");
        assertNotNull(favorite);
        favorite.performClick();
        MaterialEditFragmentTest.waitFor(() -> shared.get() != null);

        assertEquals(2, shared.get().getPlatform());
        assertEquals(1, shared.get().getWxScene());
        // What it shares: the copy made beside the cached picture.
        File cached = CommonUtils.getCachedFile(url);
        File copy = new File(cached.getParent(), cached.getName() + "_bak.png");
        assertArrayEquals(picture, Files.readAllBytes(copy.toPath()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void onAPhoneThePictureSaveAndShareLieInsideTheWindow() throws Exception {
        MaterialEditResultActivity page = made("手机上看");
        MaterialEditFragmentTest.waitFor(() -> page.findViewById(R.id.preview_pic_sdv) != null);
        // A picture's result shows 保存 and 分享 (share_and_save_layout); the row of share entries is the local video's.
        PhoneScreen.assertInsideWindow(page.findViewById(R.id.preview_pic_sdv), page.findViewById(R.id.save_btn),
                page.findViewById(R.id.share_btn));
    }

    /** The result page of the image form, opened as the form opens it once the server has made the picture. */
    private static MaterialEditResultActivity made(String text) throws Exception {
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-img-1");
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        MaterialEditFragmentTest.find(form, EditText.class).setText(text);
        MaterialEditFragmentTest.clickText(form, "立即制作");
        Intent intent = MaterialEditFragmentTest.waitForStart(activity, MaterialEditResultActivity.class);
        return Robolectric.buildActivity(MaterialEditResultActivity.class, intent).setup().get();
    }

    /**
     * The page shows the picture through Fresco and reads the file back from Fresco's main disk cache. Fresco's
     * network fetch can't finish on this host: it buffers the answer in native memory chunks (libimagepipeline),
     * which a JVM doesn't load, so nothing reaches the disk cache. The test does the fetch's part: the server's
     * picture goes into Fresco's main disk cache under Fresco's own cache key of the url, as the fetch would put it.
     */
    public static byte[] imageCached(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
        ImagePipelineFactory.getInstance().getMainFileCache().insert(key,
                WriterCallbacks.from(new ByteArrayInputStream(bytes.toByteArray())));
        assertTrue(ImagePipelineFactory.getInstance().getMainFileCache().getResource(key) instanceof FileBinaryResource);
        return bytes.toByteArray();
    }

    static View findShareButton(View view, String name) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A share slot: the button with its name below it.
            if (group.getChildCount() == 2 && group.getChildAt(0) instanceof BaseShareView
                    && group.getChildAt(1) instanceof android.widget.TextView
                    && name.contentEquals(((android.widget.TextView) group.getChildAt(1)).getText())) {
                return group.getChildAt(0);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShareButton(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
