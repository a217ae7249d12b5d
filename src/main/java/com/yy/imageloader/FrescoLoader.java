/*
 * Sets up Fresco and loads images into Drawee views. init builds a disk cache inside the FRESCO
 * cache folder, then a pipeline on a shared OkHttp client with a memory trim registry backed by a
 * static list. System memory callbacks are forwarded to every trimmable in that list through
 * dispatchTrim, and the trimmable registered here clears the pipeline's memory caches. loadImage
 * and loadAnimImgAsRound build a request with optional resize options and install a new controller
 * on the view, passing in the old one. The static helpers turn raw paths into URIs and find an
 * image's file in the disk cache; they and the loaders use Fresco's static pipeline, so init must
 * run first.
 */
package com.yy.imageloader;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import androidx.annotation.Nullable;
import android.util.Log;

import com.bi.basesdk.image.OssImageCompressureUtil;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.yy.commonutil.util.AppCacheFileUtil;
import com.yy.commonutil.util.ScreenUtil;
import com.yy.mobile.http.OkhttpClientMgr;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrescoLoader {

    private static FrescoLoader instance = new FrescoLoader();
    /**
     * Shared between the registry, which adds and removes entries, and dispatchTrim, which reads
     * them. Every access locks on the list itself.
     */
    private static List<MemoryTrimmable> memoryTrimmables = new ArrayList<>();
    private static final int memoryCacheBytes = ScreenUtil.getScreenWidth() / 3;

    public static void init(Context context) {

        // Fresco receives this registry through the pipeline config and registers its own
        // trimmables here. They then get the same trim calls as the one added below.
        final MemoryTrimmableRegistry registry = new MemoryTrimmableRegistry() {
            @Override
            public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
                synchronized (memoryTrimmables) {
                    memoryTrimmables.add(trimmable);
                }
            }

            @Override
            public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
                synchronized (memoryTrimmables) {
                    memoryTrimmables.remove(trimmable);
                }
            }
        };

        context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // Levels from TRIM_MEMORY_BACKGROUND upward (background, moderate, complete) are
                // treated as low memory in the background. RUNNING_LOW and RUNNING_CRITICAL are
                // treated as low memory in the foreground. Other levels such as RUNNING_MODERATE
                // and UI_HIDDEN trigger nothing.
                if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
                    dispatchTrim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
                } else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                        || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                    dispatchTrim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
                }
            }

            @Override
            public void onLowMemory() {
                dispatchTrim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }
        });

        // Registered straight through the registry, so this trimmable sits in the list before
        // Fresco adds any of its own.
        registry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {

                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();

                // The check compares suggested ratios rather than trim types. Any trim type whose
                // ratio equals one of these three also clears all memory caches, and any other
                // ratio leaves them untouched.
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio()
                        == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio()
                        == suggestedTrimRatio) {

                    Fresco.getImagePipeline().clearMemoryCaches();
                }
            }
        });

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Cached files go under the FRESCO cache folder in a subfolder named "image". The cache is
        // capped at 20 MB normally, 10 MB when the disk is low and 5 MB when it is very low.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.FRESCO))
                .setBaseDirectoryName("image")
                .setMaxCacheSize(20 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(5 * ByteConstants.MB)
                .build();

        // With downsampling on, the resize options that the loaders pass can shrink decoding.
        // Resizing and rotation are also enabled for network images, not only local ones.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(context, OkhttpClientMgr.getIns().getOkHttpClient(3))
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setResizeAndRotateEnabledForNetwork(true)
                .setBitmapMemoryCacheParamsSupplier(new BitmapMemoryCacheSupplier(activityManager))
                .setMemoryTrimmableRegistry(registry)
                .build();

        Fresco.initialize(context, config);
    }

    private FrescoLoader() {
    }

    /**
     * Copies the list under the lock and calls each trimmable outside it. A trimmable can then
     * register or unregister during a trim without a concurrent modification error, and the lock
     * is not held while caches are cleared.
     */
    private static void dispatchTrim(MemoryTrimType trimType) {
        List<MemoryTrimmable> copy;
        synchronized (memoryTrimmables) {
            copy = new ArrayList<>(memoryTrimmables);
        }
        for (MemoryTrimmable trimmable : copy) {
            trimmable.trim(trimType);
        }
    }


    /**
     * Passing the view's current controller lets Fresco reuse it instead of building a new one.
     * Animations start on their own only when autoPlay is true. The listener only logs, and only
     * when the final image is animated.
     */
    void loadImage(DraweeView view, Uri uri, @Nullable ResizeOptions resizeOptions, boolean isLocalFile, boolean autoPlay, ImageDecodeOptions decodeOptions) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setImageDecodeOptions(decodeOptions)
                .setResizeOptions(resizeOptions)
                .build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        logFinalImage(id, imageInfo, animatable);
                    }

                    public void logFinalImage(
                            String id,
                            @Nullable ImageInfo imageInfo,
                            @Nullable Animatable animatable) {
                        if(animatable != null) {
                            String format = "onFinalImageSet,imageInfo|animatable==>>>>%s|%s";
                            Log.d("FrescoLoader", String.format(format, imageInfo, animatable));
                        }
                    }
                });
        if(autoPlay) {
            builder.setAutoPlayAnimations(true);
        }
        view.setController(builder.build());
    }

    /**
     * Animations always auto-play. When the final image arrives, the rounding already set on the
     * view's hierarchy is adjusted: for an animated image only the overlay color is changed, and
     * for a still image BITMAP_ONLY rounding is applied with cornerRadius converted from dp to px.
     * If the hierarchy has no rounding params, nothing changes.
     */
    void loadAnimImgAsRound(final DraweeView view, Uri uri, final int overlayColor,
                            final int cornerRadius, @Nullable ResizeOptions resizeOptions, boolean isLocalFile) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(resizeOptions)
                .build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                        applyRounding(id, imageInfo, anim);
                    }
                    public void applyRounding(
                            String id,
                            @Nullable ImageInfo imageInfo,
                            @Nullable Animatable anim) {
                        RoundingParams roundingParams = null;
                        // The cast requires the view to use a GenericDraweeHierarchy; any other
                        // hierarchy type throws ClassCastException here.
                        GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) view.getHierarchy();
                        // Animated images keep their existing rounding method and only get the
                        // overlay color, which paints the corners over the animation.
                        if(anim != null) {//可动画
                            roundingParams = hierarchy.getRoundingParams();
                            if(roundingParams != null) {
                                roundingParams.setOverlayColor(overlayColor);
                                hierarchy.setRoundingParams(roundingParams);
                            }
                        }
                        else {
                            roundingParams = hierarchy.getRoundingParams();
                            if(roundingParams != null) {
                                roundingParams.setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
                                roundingParams.setCornersRadius(ScreenUtil.dpToPx(cornerRadius));
                                hierarchy.setRoundingParams(roundingParams);
                            }
                        }
                    }
                })
                .build());
    }

    public enum SizeType {
        Size_00,
        Size_300,
        Size_120, Size_64
    }


    /**
     * 获取图片在磁盘缓存中的文件，不存在时返回null
     */
    public static File getFrescoImgFile(String rawPath) {
        ImageRequest imageRequest = ImageRequest.fromUri(rawPath);
        // Builds the same encoded cache key that the pipeline uses for a request with this URI and
        // no caller context. rawPath must therefore match the URI actually loaded, or the lookup
        // misses and null is returned.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
        File localFile = null;
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
        if (resource != null) {
            // The cast assumes the main disk cache is file-backed, which is the case for the
            // DiskCacheConfig built in init.
            localFile = ((FileBinaryResource) resource).getFile();
            if (localFile != null) {
                MLog.debug("FrescoLoader", "getFrescoImgFile : " + localFile.getAbsolutePath());
            }
        }
        return localFile;
    }


    public static Uri getImageUri(String rawPath) {
        // Compression level 0 is passed through to compressUrl unchanged.
        return getCompressedUri(rawPath, 0);
    }


    public static Uri getCompressedUri(final String rawPath,
                                       int compress) {
        String ossPath = OssImageCompressureUtil.INSTANCE.compressUrl(rawPath, compress);
        Uri uri;
        if (ossPath.startsWith("http") || ossPath.startsWith("res://")
                || ossPath.startsWith("asset://") || ossPath.startsWith("android")
                || ossPath.startsWith("content://")) {
            uri = Uri.parse(ossPath);
        } else {
            uri = Uri.fromFile(new File(ossPath));
        }

        return uri;
    }
}
