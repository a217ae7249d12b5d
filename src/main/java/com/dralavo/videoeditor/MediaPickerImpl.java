/*
 * Implements the registered IMediaPicker service by turning each start call into a builder chain
 * on the resource selector, the music store service or the video cropper, and each parse call into
 * a result object built from the returned Intent. Start methods only launch a screen. The caller
 * later hands the result Intent to the matching parse method, and must read it under whichever
 * argument an overload routes into the builder's request code. Album and media launches share one
 * pattern: preselected paths become LocalResource entries, and MediaCropOption values are copied
 * into CropOption. The class holds no fields, so calls need no particular order.
 */
package com.dralavo.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bi.baseapi.music.service.IMusicStoreService;
import com.bi.baseui.R;
import com.bi.basesdk.util.FileUtil2;
import com.bi.musicstore.music.MusicStoreAPI;
import com.dralavo.davinci.ImageSelectorLoader;
import com.dralavo.commonutil.storage.StorageUtil;
import com.yy.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.util.ToastUtil;
import com.dralavo.videocropper.CropResult;
import com.dralavo.videocropper.VideoCropper;
import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.mediapicker.MediaCropOption;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.mediapicker.VideoCropResult;
import com.yy.bimodule.resourceselector.resource.CropOption;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.filter.DurationSelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

/**
 * 说明：媒体选择器的实现，统一管理相册选择,合并cropper和filter两个模块的功能
 *
 */
@Keep
@ServiceRegister(serviceInterface = IMediaPicker.class)
public class MediaPickerImpl implements IMediaPicker {

    /**
     * Strings that StorageUtil recognises as a Uri are parsed as they stand. A plain path becomes
     * a file Uri only if the file exists and is readable. Null or empty input, and a missing or
     * unreadable file, all give null, so callers must skip null.
     */
    private Uri getUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (StorageUtil.isUri(path)) {
            return Uri.parse(path);
        } else {
            File file = new File(path);
            if (file.exists() && file.canRead()) {
                return Uri.fromFile(file);
            }
        }
        return null;
    }

    /**
     * Copies the seven crop fields one to one into the selector's CropOption. The argument must
     * not be null, since its fields are read directly.
     */
    private CropOption imageSelectorCropOption(MediaCropOption cropOption) {
        return new CropOption(cropOption.aspectX, cropOption.aspectY, cropOption.outputX,
                cropOption.outputY, cropOption.maskFilePath, cropOption.maxLength, cropOption.aspectRatioType);
    }

    /**
     * 解析相册选择的结果
     * 自己的相册的uri和是否是二三方，一起解析出来
     */
    private UriResource parseAlbumResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not read, and only the first selected entry counts. It must be an
        // existing, readable file, otherwise a toast names the entry and null is returned.
        List<LocalResource> result = ResourceSelectorAPI.parseResult(resultCode, data);
        UriResource uriResource = null;
        if (result != null && result.size() > 0) {
            File file = new File(result.get(0).path);
            if (file.exists() && file.canRead()) {
                // Type 1 stays 1 and any other type becomes 2; for example, a type-3 entry is
                // passed on as 2.
                int type = 1;
                if (result.get(0).type != 1) {
                    type = 2;
                }
                uriResource = new UriResource(Uri.fromFile(file), 10000, type);
                // 设置是否是头像
                uriResource.setThirdPartyAvatar(isUserThirdAvParseData(data));
            } else {
                ToastUtil.show("该文件不可用，请重新选择\n" + result.get(0));
            }
        }
        return uriResource;
    }


    /**
     * Returns false for any Intent, so every UriResource from parseAlbumResult is marked false for
     * the third-party avatar flag.
     */
    private boolean isUserThirdAvParseData(Intent data) {
        return false;
    }


    /**
     * 解析相册选择的结果
     */
    private List<UriResource> parseAlbumResults(int requestCode, int resultCode, Intent data) {
        // The returned list is never null. Entries that getUri cannot resolve are dropped without
        // a toast, so the list can be shorter than the selection, or empty.
        List<LocalResource> result = ResourceSelectorAPI.parseResult(resultCode, data);
        List<UriResource> multiResult = new ArrayList<>();
        if (result != null) {
            for (LocalResource resource : result) {
                Uri uri = getUri(resource.path);
                if (uri != null) {
                    // Same mapping as the single-result parser: 1 stays 1 and everything else
                    // becomes 2.
                    int type = resource.type == 1 ? 1 : 2;
                    multiResult.add(new UriResource(uri, 10000, type));
                }
            }
        }
        return multiResult;
    }


    /**
     * 解析第三方登录选择的结果
     */
    private UriResource parseThirdLoginResult(int requestCode, int resultCode, Intent data) {
        UriResource uriResource = null;
        // The first path is parsed as a Uri with no file check, so non-file Uris pass. Only an
        // empty path triggers the toast. The two-argument UriResource is given no type value.
        List<LocalResource> result = ResourceSelectorAPI.parseResult(resultCode, data);
        if (result != null && result.size() > 0) {
            if (!TextUtils.isEmpty(result.get(0).path)) {
                uriResource = new UriResource(Uri.parse(result.get(0).path), 10000);
            } else {
                ToastUtil.show("该文件不可用，请重新选择\n" + result.get(0));
            }
        }
        return uriResource;
    }


    @Override
    public UriResource parseImageResult(int requestCode, int resultCode, Intent intent) {
        return parseAlbumResult(requestCode, resultCode, intent);
    }

    @Override
    public List<UriResource> parseImageResults(int requestCode, int resultCode, Intent intent) {
        // Image and video multi-results both go through parseAlbumResults, so they map types and
        // drop entries in the same way.
        return parseAlbumResults(requestCode, resultCode, intent);
    }

    @Override
    public String parseMediaResult(int requestCode, int resultCode, Intent data) {
        List<LocalResource> result = ResourceSelectorAPI.parseResult(resultCode, data);
        String path = null;
        // In file-path mode, the first entry must be an existing, readable file, and its absolute
        // path is returned. Otherwise the path is returned as given if FileUtil2.isAvailable
        // accepts it. Either failed check shows a toast and yields null.
        if (StorageUtil.useFilePath()) {
            if (result != null && result.size() > 0) {
                File file = new File(result.get(0).path);
                if (file.exists() && file.canRead()) {
                    path = file.getAbsolutePath();
                } else {
                    ToastUtil.show("该文件不可用，请重新选择\n" + result.get(0));
                }
            }
        } else {
            if (result != null && result.size() > 0) {
                LocalResource resource = result.get(0);
                // A null entry or a null path leads to the toast instead of a path.
                if (resource != null && resource.path != null && FileUtil2.isAvailable(resource.path)) {
                    path = resource.path;
                } else {
                    ToastUtil.show("该文件不可用，请重新选择\n" + result.get(0));
                }
            }
        }
        return path;
    }

    @Override
    public MusicBean parseMusicResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK returns null before the music store service is
        // asked to parse.
        if (resultCode == Activity.RESULT_OK) {
            MusicStoreAPI.MSResultWrapper result = Axis.INSTANCE.getService(IMusicStoreService.class).parseResult(resultCode, data);
            if (result != null && result.item != null) {
                // The name is the singer, then " - " and the song name. Singer "A" with name "B"
                // gives "A - B". A missing singer gives " - B", a missing name gives "A", and both
                // missing give "".
                String name = "";
                if (result.item.singer != null) {
                    name = name + result.item.singer;
                }
                if (result.item.name != null) {
                    name = name + " - " + result.item.name;
                }

                return new MusicBean(result.item.id, name, result.item.musicPath, result.item.imgUrl, result.item.lyricUrl, result.item.musicClipPath, result.item.mStartClipTime, result.item.isLocalMusic);
            }
        }
        return null;
    }

    @Override
    public int parseMusicCropResult(int requestCode, int resultCode, Intent data) {
        // Returns 0 for any input.
        return 0;
    }

    @Override
    public VideoCropResult parseVideoCropResult(int requestCode, int resultCode, Intent data) {
        // A null CropResult gives null. Otherwise each field, including srcWeight and
        // outputWeight, is copied under the same name into a new VideoCropResult.
        CropResult cropResult = VideoCropper.parseResult(requestCode, resultCode, data);
        if (cropResult != null) {
            VideoCropResult result = new VideoCropResult();
            result.srcPath = cropResult.srcPath;
            result.outputPath = cropResult.outputPath;
            result.clipLeft = cropResult.clipLeft;
            result.clipTop = cropResult.clipTop;
            result.clipRight = cropResult.clipRight;
            result.clipBottom = cropResult.clipBottom;
            result.srcWidth = cropResult.srcWidth;
            result.srcWeight = cropResult.srcWeight;
            result.outputWidth = cropResult.outputWidth;
            result.outputWeight = cropResult.outputWeight;
            result.startMs = cropResult.startMs;
            result.durationMs = cropResult.durationMs;
            return result;
        }
        return null;
    }

    @Override
    public UriResource parseVideoResult(int requestCode, int resultCode, Intent data) {
        // Same first-entry, exists-and-readable check as parseAlbumResult, but the toast text
        // comes from the str_app_video_no_find string resource.
        List<LocalResource> result = ResourceSelectorAPI.parseResult(resultCode, data);
        UriResource uriResource = null;
        if (result != null && result.size() > 0) {
            File file = new File(result.get(0).path);
            if (file.exists() && file.canRead()) {
                int type = 1;
                if (result.get(0).type != 1) {
                    type = 2;
                }
                uriResource = new UriResource(Uri.parse(file.getAbsolutePath()), 10000, type);
            } else {
                ToastUtil.show(RuntimeContext.getAppContext().getString(R.string.str_app_video_no_find) + result.get(0));
            }
        }
        return uriResource;
    }

    @Override
    public List<UriResource> parseVideoResults(int requestCode, int resultCode, Intent data) {
        return parseAlbumResults(requestCode, resultCode, data);
    }


    @Override
    public void justSingleMediaPickerForResult(Fragment fragment, int resultCode, @NonNull String[] formats, int requestCode) {
        // The selector's request code comes from the resultCode argument, so the caller must read
        // the result under that value. Source type 3, single selection, one type-1 file-type
        // filter on formats.
        ResourceSelectorAPI.with(fragment).loader(ImageSelectorLoader.class)
                .sourceType(3)
                .requestCode(resultCode)
                .multiSelect(false)
                .filters(new SelectableFilter[]{new FileTypeSelectableFilter(1, formats)})
                .start();
    }

    @Override
    public void startImagePickerForResult(Fragment fragment, int requestCode, int maxSelectionCount, boolean isShowCamera, boolean isShowOfficial, int maxImageSelectionId, int maxImageSelectionId_3rd, ArrayList<String> ossImages, ArrayList<MediaCropOption> mediaCropOptionsList) {
        // Traced through pickFromAlbum's parameter order: requestCode becomes the bit-4 flag word,
        // and maxSelectionCount becomes the selector's request code. isShowCamera switches
        // multi-select, isShowOfficial switches the camera, and maxImageSelectionId and
        // maxImageSelectionId_3rd become the minimum and maximum counts. ossImages must not be
        // null.
        pickFromAlbum(fragment, requestCode, maxSelectionCount, isShowCamera, isShowOfficial, maxImageSelectionId, maxImageSelectionId_3rd, ossImages, mediaCropOptionsList, null, null);
    }

    @Override
    public void startMediaPickerForResult(Fragment fragment, int resultCode, String[] formats, int requestCode, int maxImageSelectionId, boolean who) {
        // Passes 1 and 9 into the eight-argument overload, which then calls the twelve-argument
        // one with its own fixed values.
        startMediaPickerForResult(fragment, resultCode, formats, requestCode, maxImageSelectionId, who, 1, 9);
    }

    @Override
    public void startMusicPickerForResult(Fragment fragment, int resultCode, String[] formats, int requestCode) {
        // The music store receives resultCode divided by 1000 in integer arithmetic; for example,
        // 15000 becomes 15 and 999 becomes 0.
        Axis.INSTANCE.getService(IMusicStoreService.class).start(fragment, resultCode / 1000, formats, requestCode);
    }

    @Override
    public void startSingleMediaPickerForResult(Fragment fragment, int resultCode, @NotNull String[] formats, boolean isShowCamera, int maxCount, int buCnt, String title) {
        // Builds the same selector launch as justSingleMediaPickerForResult, with resultCode as
        // the request code.
        ResourceSelectorAPI.with(fragment).loader(ImageSelectorLoader.class)
                .sourceType(3)
                .requestCode(resultCode)
                .multiSelect(false)
                .filters(new SelectableFilter[]{new FileTypeSelectableFilter(1, formats)})
                .start();
    }

    @Override
    public void startVideoCropperForResult(Fragment fragment, @NonNull String srcPath, @NonNull String outputPath, long startMs, int aspectX, int aspectY, int outputHeight, int maxSelectionCount, boolean isMultiple, int requestCode) {
        // The start is fixed at 0 and the startMs argument becomes the duration. requestCode is
        // the cropper's request code (the callers read the result under it), maxSelectionCount its
        // task id, and isMultiple as guideVideo. official is always true.
        startVideoCropperForResult(fragment, outputPath, srcPath, 0, startMs, aspectX, aspectY, outputHeight, requestCode, true, isMultiple, maxSelectionCount);
    }

    @Override
    public void startVideoPickerForResult(Fragment fragment, int maxSelectionCount, String[] formats, int requestCode) {
        // Source type 2 with two filters: a type-1 file-type filter on formats, and a type-2
        // duration filter given maxSelectionCount as its value. The result comes back under
        // requestCode.
        ResourceSelectorAPI.with(fragment).loader(ImageSelectorLoader.class)
                .sourceType(2)
                .multiSelect(false)
                .filters(new SelectableFilter[]{new FileTypeSelectableFilter(1, formats),
                        new DurationSelectableFilter(2, maxSelectionCount)})
                .requestCode(requestCode)
                .start();
    }

    @Override
    public void startVideoPickerWithoutCameraForResult(Activity activity, int durationMs, String[] formats, String title, int maxSelectionCount) {
        // The duration filter gets durationMs, and the selector's request code is
        // maxSelectionCount, so the caller reads the result under that value.
        ResourceSelectorAPI.with(activity).loader(ImageSelectorLoader.class)
                .sourceType(2)
                .multiSelect(false)
                .filters(new SelectableFilter[]{new FileTypeSelectableFilter(1, formats),
                        new DurationSelectableFilter(2, durationMs)})
                .requestCode(maxSelectionCount)
                .start();
    }


    @Override
    public void startImagePickerForResult(Fragment fragment, int requestCode, int maxSelectionCount, boolean isShowCamera, String title, boolean isShowOfficial) {
        // Through pickFromAlbum: requestCode is the bit-4 flag word and maxSelectionCount the
        // request code. isShowCamera switches multi-select, the camera is off, counts run from 1
        // to 9, nothing is preselected and no crop options are set.
        pickFromAlbum(fragment, requestCode, maxSelectionCount, isShowCamera, false, 1, 9, new ArrayList<String>(), null, null, title);
    }

    @Override
    public void startMediaPickerForResult(Fragment fragment, int resultCode, String[] formats, int requestCode, int maxImageSelectionId, boolean who, int maxImageSelectionId_3rd, int taskId) {
        // Into the twelve-argument overload: resultCode becomes the filter's minimum duration and
        // requestCode its flag word, maxImageSelectionId the request code, who multi-select. The
        // selection limit is 0, the camera is off and counts run from 1 to 9.
        startMediaPickerForResult(fragment, resultCode, 0, formats, requestCode, maxImageSelectionId, who, false, 1, 9, new ArrayList<String>(), null);
    }

    @Override
    public void startVideoCropperForResult(Fragment fragment, @NonNull String outputPath, @NonNull String srcPath, long startMs, long durationMs, int aspectX, int aspectY, int outputHeight, int resultCode, boolean isOfficial, boolean isGuideVideo, int taskId) {
        // Uses startMs and durationMs rather than the range setters, and is the only Fragment
        // cropper launch that sets both official and guideVideo.
        VideoCropper.with(fragment)
                .requestCode(resultCode)
                .outputPath(outputPath)
                .srcPath(srcPath)
                .startMs(startMs)
                .durationMs(durationMs)
                .aspectRatio(aspectX, aspectY)
                .outputHeight(outputHeight)
                .taskId(taskId)
                .official(isOfficial)
                .guideVideo(isGuideVideo)
                .start();
    }

    @Override
    public void startImagePickerForResult(Fragment fragment, int requestCode, @Nullable File outputFile, String title, int resultCode) {
        pickFromAlbum(fragment, requestCode, resultCode, false, false, 1, 9, new ArrayList<String>(), null,
                outputFile == null ? null : outputFile.getAbsolutePath(), title);
    }

    /**
     * The result comes back under requestCode. The selection minimum is minSelectionCount, and
     * formats feed a single type-1 file-type filter.
     */
    @Override
    public void startMediaPickerForResult(Fragment fragment, int requestCode, @NonNull String[] formats, @NonNull int[] resource, boolean isMulti, int maxSelectionCount, int minSelectionCount, int maxImageSelectionId_3rd, boolean showCamera, int selectionTaskId, int badVideoAndImage) {
        int[] resourceUtils = new int[resource.length];
        for (int i = 0; i < resource.length; i++) {
            resourceUtils[i] = (resource[i] == 1) ? 1 : 2;
        }

        // The maximum count comes from maxImageSelectionId_3rd, and showCamera decides whether the
        // camera is shown.
        ResourceSelectorAPI.with(fragment).loader(ImageSelectorLoader.class)
                .sourceType(3)
                .requestCode(requestCode)
                .multiSelect(isMulti)
                .maxSelectCount(maxImageSelectionId_3rd)
                .minSelectCount(minSelectionCount)
                .filters(new SelectableFilter[]{new FileTypeSelectableFilter(1, formats)})
                .showCamera(showCamera)
                .start();
    }

    @Override
    public void startMusicPickerForResult(Fragment fragment, int resultCode, String[] formats, int requestCode, String title) {
        // Launches the music store exactly as the four-argument overload does, including the
        // division of resultCode by 1000.
        Axis.INSTANCE.getService(IMusicStoreService.class).start(fragment, resultCode / 1000, formats, requestCode);
    }

    @Override
    public void startSingleMediaPickerForResult(Activity activity, int resultCode, @NotNull String[] formats, boolean isShowCamera, int maxCount, int buCnt, String title) {
        // Unlike the Fragment overload, this adds a type-2 duration filter fed with maxCount.
        // resultCode is the request code.
        ResourceSelectorAPI.with(activity).loader(ImageSelectorLoader.class)
                .sourceType(3)
                .requestCode(resultCode)
                .multiSelect(false)
                .filters(new SelectableFilter[]{new FileTypeSelectableFilter(1, formats),
                        new DurationSelectableFilter(2, maxCount)})
                .start();
    }

    @Override
    public void startVideoCropperForResult(Activity activity, @NonNull String outputPath, @NonNull String srcPath, long startMs, int aspectX, int aspectY, int outputHeight, int resultCode, int taskId) {
        // Calls the eleven-argument Activity overload with a start of 0, startMs as the duration,
        // and true for cutGifAble, which that overload hands to official.
        startVideoCropperForResult(activity, outputPath, srcPath, 0, startMs, aspectX, aspectY, outputHeight, resultCode, true, taskId);
    }

    @Override
    public void startVideoCropperForResult(Activity activity, @NonNull String outputPath, @NonNull String srcPath, long startMs, long durationMs, int aspectX, int aspectY, int outputHeight, int resultCode, int taskId) {
        // This Activity variant uses the range setters and sets neither official nor guideVideo.
        VideoCropper.with(activity)
                .requestCode(resultCode)
                .outputPath(outputPath)
                .srcPath(srcPath)
                .rangeStartMs(startMs)
                .rangeDurationMs(durationMs)
                .aspectRatio(aspectX, aspectY)
                .outputHeight(outputHeight)
                .taskId(taskId)
                .start();
    }

    @Override
    public void startMediaPickerForResult(Fragment fragment, int resultCode, int maxCount, String[] images,
                                          int requestCode, int maxImageSelectionId, boolean who, boolean showCamera,
                                          int minSelectionCount, int maxSelectionCount, ArrayList<String> ossImages,
                                          ArrayList<MediaCropOption> mediaCropOptionsList) {

        // ossImages must not be null, since it is iterated. Each path becomes a LocalResource
        // carrying only its path, given to the selector as already selected.
        ArrayList<LocalResource> selectedRes = new ArrayList<>();
        for (String path : ossImages) {
            LocalResource res = new LocalResource();
            res.path = path;
            selectedRes.add(res);
        }

        // Stays null when no MediaCropOption list is given, so the selector gets null rather than
        // an empty list.
        ArrayList<CropOption> cropOptions = null;
        if (mediaCropOptionsList != null) {
            cropOptions = new ArrayList<>();
            for (MediaCropOption opt : mediaCropOptionsList) {
                cropOptions.add(imageSelectorCropOption(opt));
            }
        }

        // resultCode is the filter's minimum type-2 duration in ms, images its formats and
        // requestCode its flag word. maxImageSelectionId is the request code, maxCount the
        // selection limit. For example, resultCode 3000 hides type-2 entries shorter than 3000 ms,
        // and flag 4 lets gif and bmp images through.
        ResourceSelectorAPI.with(fragment).loader(ImageSelectorLoader.class)
                .sourceType(3)
                .selectedResources(selectedRes)
                .multiSelect(who)
                .selectLimit(maxCount)
                .showCamera(showCamera)
                .maxSelectCount(maxSelectionCount)
                .minSelectCount(minSelectionCount)
                .filters(new SelectableFilter[]{new MediaPickerSelectableFilter(resultCode, images, requestCode)})
                .requestCode(maxImageSelectionId)
                .cropOptions(cropOptions)
                .start();
    }

    @Override
    public void startVideoCropperForResult(Fragment fragment, @NonNull String srcPath, @NonNull String outputPath, long startMs, long durationMs, int aspectX, int aspectY, int outputHeight, int taskId, int requestCode) {
        // Parameter order here is srcPath before outputPath, and taskId before requestCode, unlike
        // the twelve-argument Fragment overload. Uses the range setters, without official or
        // guideVideo.
        VideoCropper.with(fragment)
                .requestCode(requestCode)
                .outputPath(outputPath)
                .srcPath(srcPath)
                .rangeStartMs(startMs)
                .rangeDurationMs(durationMs)
                .aspectRatio(aspectX, aspectY)
                .outputHeight(outputHeight)
                .taskId(taskId)
                .start();
    }

    @Override
    public void startVideoCropperForResult(Activity activity, @NonNull String outputPath, @NonNull String srcPath, long startMs, long durationMs, int aspectX, int aspectY, int outputHeight, int requestId, boolean cutGifAble, int taskId) {
        // cutGifAble is the value that reaches official. Start and duration go through startMs and
        // durationMs, not the range setters.
        VideoCropper.with(activity)
                .requestCode(requestId)
                .outputPath(outputPath)
                .srcPath(srcPath)
                .startMs(startMs)
                .durationMs(durationMs)
                .aspectRatio(aspectX, aspectY)
                .outputHeight(outputHeight)
                .taskId(taskId)
                .official(cutGifAble)
                .start();
    }

    /**
     * Album launcher with source type 1. requestCode is read only as a bit flag, and resultCode is
     * the selector's request code. maxImageSelectionId and maxImageSelectionId_3rd become the
     * minimum and maximum counts. With bit 4 clear (flags 0 or 3), one filter excludes gif, bmp
     * and heic. With bit 4 set (flags 4 or 6), the filters array holds a single null element.
     */
    private void pickFromAlbum(Fragment fragment, int requestCode, int resultCode, boolean isMultiSelect, boolean isShowCamera, int maxImageSelectionId, int maxImageSelectionId_3rd, ArrayList<String> ossImages, ArrayList<MediaCropOption> mediaCropOptionsList, String filePath, String title) {

        // ossImages must not be null. Each path is preselected as a LocalResource holding only its
        // path.
        ArrayList<LocalResource> selectedRes = new ArrayList<>();
        for (String path : ossImages) {
            LocalResource res = new LocalResource();
            res.path = path;
            selectedRes.add(res);
        }

        ArrayList<CropOption> cropOptions = null;
        if (mediaCropOptionsList != null) {
            cropOptions = new ArrayList<>();
            for (MediaCropOption opt : mediaCropOptionsList) {
                cropOptions.add(imageSelectorCropOption(opt));
            }
        }

        //noinspection unchecked
        ResourceSelectorAPI.with(fragment).loader(ImageSelectorLoader.class)
                .sourceType(1)
                .selectedResources(selectedRes)
                .multiSelect(isMultiSelect)
                .showCamera(isShowCamera)
                .maxSelectCount(maxImageSelectionId_3rd)
                .minSelectCount(maxImageSelectionId)
                // 标志位4未设置时，排除gif、bmp、heic
                .filters(new SelectableFilter[]{(requestCode & 4) == 0 ? new FileTypeSelectableFilter(2, "gif", "bmp", "heic") : null})
                .cropOptions(cropOptions)
                .title(title)
                .requestCode(resultCode)
                .start();
    }
}
