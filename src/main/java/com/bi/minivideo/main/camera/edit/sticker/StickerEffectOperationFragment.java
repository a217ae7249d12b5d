/*
 * Owns the StickerView on which chosen effects are placed and edited. onEffectSelected hands each
 * selection to addSticker, which turns an image path, a TextStickerData, or a LocalEffectItem
 * (whose .ofeffect JSON lists animation frames) into a scaled StickerDrawable on the view. Each
 * add, delete, drag end, zoom end and flip serializes the StickerDrawables into the EditActivity
 * draft on an IO thread. Draft stickers are placed by restoreStickers, which runs from both
 * loadStickerData and onViewCreated, so they appear whichever of the two comes second.
 * getStickerSnapshots turns each sticker's on-screen pose into coordinates normalized to a camera
 * image rect.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.EditActivity;
import com.bi.minivideo.main.camera.edit.EffectOperationBaseFragment;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData;
import com.bi.minivideo.widget.sticker.BitmapStickerIcon;
import com.bi.minivideo.widget.sticker.DeleteIconEvent;
import com.bi.minivideo.widget.sticker.IconClickEvent;
import com.bi.minivideo.widget.sticker.ScaleIconEvent;
import com.bi.minivideo.widget.sticker.Sticker;
import com.bi.minivideo.widget.sticker.StickerView;
import com.yy.commonutil.system.RuntimeContext;
import com.yy.mobile.ui.utils.DimensUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

public class StickerEffectOperationFragment extends EffectOperationBaseFragment {

    private StickerView stickerView;

    /**
     * 48 dp in pixels, the target height for new image and text stickers, e.g. 144 px at density
     * 3.
     */
    private final float stickerIconSize = DimensUtils.dip2pixel(RuntimeContext.getAppContext(), 48.0F);

    /**
     * Parsed from draft JSON; null until loadStickerData runs.
     */
    private List<StickerDrawable<Object>> stickers = null;

    /**
     * Reads the file as UTF-8 and joins its lines. On any IO error it returns what was read so
     * far, possibly an empty string, which then fails JSON parsing in addSticker and is logged
     * there.
     */
    private String readFileToString(String fileName) {
        File file = new File(fileName);

        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "utf-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            String data = null;
            // readLine strips line terminators, so the lines are joined with no separator.
            while ((data = bufferedReader.readLine()) != null) {
                sb.append(data);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * The list is built on the calling thread before the task is posted, so the IO task never
     * reads stickerView. Non-StickerDrawable stickers are left out of the draft.
     */
    private void saveStickers() {
        List<StickerDrawable<Object>> stickerList = new ArrayList<>();
        for (int i = 0; i < stickerView.getStickerCount(); ++i) {
            if (stickerView.getSticker(i) instanceof StickerDrawable) {
                stickerList.add((StickerDrawable<Object>) stickerView.getSticker(i));
            }
        }
        YYTaskExecutor.getIOThreadPool().execute(() -> {
            // The activity is looked up on the IO thread and may be gone by then, in which case
            // nothing is saved.
            EditActivity activity = getEditActivity();
            if (activity == null) {
                return;
            }

            activity.getDraftModel().getEditPrivate().stickers = StickerData.Companion.toJson(stickerList);
            activity.getDraftModel().updateDraft(true);
            KLog.info("StickerEffectFragment", "save Stickers : %s", stickerList.size());
        });
    }

    /**
     * Needs both the view and a non-empty parsed list. Restored stickers pass 32 where newly
     * chosen ones pass 1.
     */
    private void restoreStickers() {
        if (stickerView != null && stickers != null && !stickers.isEmpty()) {
            for (StickerDrawable<Object> sticker : stickers) {
                stickerView.addSticker(sticker, 32);
            }
        }
    }

    /**
     * If the view does not exist yet, the restore is skipped here and happens in onViewCreated
     * instead.
     */
    public void loadStickerData(String cameraJson) {
        stickers = StickerData.Companion.fromJson(cameraJson);
        restoreStickers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_effect_operation, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context ctx = getContext();

        stickerView = (StickerView) view.findViewById(R.id.container_effects);
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(ctx, R.drawable.sticker_ic_delete), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon scaleIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(ctx, R.drawable.sticker_ic_scale), 3);
        scaleIcon.setIconEvent(new ScaleIconEvent());

        BitmapStickerIcon editIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(ctx, R.drawable.sticker_ic_edit), 1);
        // The edit icon acts only on a text sticker whose data is a TextStickerData; it hands that
        // data to the activity for editing.
        editIcon.setIconEvent(new IconClickEvent() {
            @Override
            public void onIconClick(StickerView view) {
                StickerDrawable editSticker = (StickerDrawable) view.getCurrentSticker();
                FragmentActivity activity = getActivity();
                if (editSticker == null || activity == null || !editSticker.isTextSticker() ||
                        !(editSticker.getData() instanceof TextStickerData)) {

                    return;
                }

                // 编辑
                ((EditActivity) activity).editTextSticker((TextStickerData) editSticker.getData());
            }
        });

        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, editIcon));

        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // The operation listener is attached on the next line, so callbacks from these restored
        // adds cannot reach it.
        restoreStickers();
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Drawable drawable = sticker.getDrawable();
                // Frame-animated stickers are started as soon as they are added.
                if (drawable instanceof SampledFrameDrawable) {
                    SampledFrameDrawable animatedSticker = (SampledFrameDrawable) drawable;
                    animatedSticker.start();
                }
                saveStickers();
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                saveStickers();
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                saveStickers();
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                saveStickers();
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                saveStickers();
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * Requires onViewCreated to have run, since stickerView is only assigned there.
     */
    public void setStickerLocked(boolean lock) {
        stickerView.setLocked(lock);
        KLog.info("StickerEffectFragment", "lockedStickView:" + lock);
    }

    private void addSticker(Object effectItem) {
        List<File> emojiFiles = new ArrayList<>();

        // A String is a path to an image file; missing or empty files are logged and dropped.
        if (effectItem instanceof String) {
            File emojiFile = new File((String) effectItem);
            if (!emojiFile.exists() || emojiFile.length() <= 0) {
                KLog.error("StickerEffectFragment", "Add emoji Failed!!! Effect Path %s", effectItem);
                return;
            }

            KLog.info("StickerEffectFragment", "Add emoji?? Effect %s", effectItem);
            Sticker emojiSticker = new StickerDrawable<>(emojiFile, effectItem);
            // Scales the sticker height to stickerIconSize, e.g. 144 / 288 gives 0.5.
            float scale = stickerIconSize / emojiSticker.getBounds().height();
            emojiSticker.getMatrix().postScale(scale, scale);
            stickerView.addSticker(emojiSticker, 1);
        } else if (effectItem instanceof TextStickerData) {
            TextStickerData data = (TextStickerData) effectItem;
            File drawFile = data.bitmap;
            if (!drawFile.exists() || drawFile.length() <= 0) {
                KLog.error("StickerEffectFragment", "Add emoji Failed!!! Effect Path %s", effectItem);
                return;
            }

            // A sticker holding the very same TextStickerData object (compared with ==) gets its
            // image file replaced and saved instead of a new sticker being added. This loop casts
            // every sticker to StickerDrawable.
            int max = stickerView.getStickerCount();
            for (int i = 0; i < max; ++i) {
                StickerDrawable drawable = (StickerDrawable) stickerView.getSticker(i);
                if (drawable.getData() == effectItem) {
                    drawable.setImageFile(data.bitmap);
                    saveStickers();
                    KLog.info("StickerEffectFragment", "Update Text?? Effect %s", effectItem);
                    return;
                }
            }

            KLog.info("StickerEffectFragment", "Add Text?? Effect %s", effectItem);
            Sticker textSticker = new StickerDrawable<>(data.bitmap, effectItem);
            float scale = stickerIconSize / textSticker.getBounds().height();
            textSticker.getMatrix().postScale(scale, scale);
            stickerView.addSticker(textSticker, 1);
        } else if (effectItem instanceof LocalEffectItem) {
            // The limit of 10 counts every sticker on the view, including emoji and text, but only
            // blocks effect items.
            if (stickerView.getStickerCount() >= 10) {
                ToastUtil.show(R.string.sticker_reach_limit);
                return;
            }

            LocalEffectItem item = ((LocalEffectItem) effectItem);
            String ofeffectFilePath = item.ofeffectFilePath();
            if (ofeffectFilePath == null) {
                MLog.error("Sticker Operation", ".ofeffect file path is null");
                return;
            }
            try {
                // Expects filter_list entries with a type. A TrackPlaneAnimationFilter entry needs
                // paramf.Width and ext_data.pngPathArr and timeInterval; a missing key throws
                // JSONException, caught below. Each matching entry adds its own sticker.
                JSONObject obj = new JSONObject(readFileToString(ofeffectFilePath));
                JSONArray filterArr = obj.getJSONArray("filter_list");
                for (int i = 0; i < filterArr.length(); i++) {
                    JSONObject filter = filterArr.getJSONObject(i);
                    String filterType = filter.getString("type");
                    if (filterType.equals("TrackPlaneAnimationFilter")) {
                        double width = filter.getJSONObject("paramf").getDouble("Width");

                        JSONArray pathArr = filter.getJSONObject("ext_data").getJSONArray("pngPathArr");
                        long interval = filter.getJSONObject("ext_data").getLong("timeInterval");
                        emojiFiles = new ArrayList<>();
                        for (int j = 0; j < pathArr.length(); j++) {
                            // Frame paths are relative to item.unzipPath; frames that do not exist
                            // are skipped.
                            File file = new File(item.unzipPath + "/" + pathArr.getString(j));
                            if (file.exists()) {
                                emojiFiles.add(file);
                            }
                        }
                        if(emojiFiles.size() > 0) {
                            // A non-positive interval, or one above 100,000,000, falls back to
                            // 100, so the int cast below cannot overflow.
                            if (interval <= 0 || interval > 100000000) {
                                interval = 100;
                            }
                            Sticker emojiSticker = new StickerDrawable<>(emojiFiles, (int) interval, ((LocalEffectItem) effectItem), 2);
                            //计算sticker的缩放倍数
                            float scale = (float) (((EditActivity) getActivity()).getPreviewRect().width() * width / emojiSticker.getBounds().width());
                            if (scale < 0.01) {
                                scale = 1.2f;
                            }
                            emojiSticker.getMatrix().postScale(scale, scale);
                            stickerView.addSticker(emojiSticker, 1);
                        }
                    }
                }
            }catch (JSONException e) {
                KLog.error("StickerEffectFragment", "Parse Effect Item Failed! EffectItem:%s", e, new Object[]{item.info});
            }
        }
    }

    @Override
    public void onEffectSelected(Object effectItem) {
        super.onEffectSelected(effectItem);

        if (effectItem == null) {
            return;
        }

        try {
            addSticker(effectItem);
        } catch (OutOfMemoryError e) {
            KLog.error("StickerEffectFragment", "OOM! Failed Add Effect,", e, new Object[0]);
            ToastUtil.show(R.string.not_enough_memory);
        }
    }

    /**
     * x and y are normalized so the camera rect center is 0 and its edges are ±1, with y positive
     * upward. Adding stickerView.getX/getY moves view-space bounds into the space of
     * cameraImageRect. Example: rect width 1000 centered at 500, sticker center 750 with view x 0
     * gives (750 - 500) / 500 = 0.5.
     */
    public List<StickerSnapshot> getStickerSnapshots(RectF cameraImageRect) {
        List<StickerSnapshot> snapshots = new ArrayList<>();
        for (int i = 0; i < stickerView.getStickerCount(); ++i) {
            StickerDrawable sticker = (StickerDrawable) stickerView.getSticker(i);
            StickerSnapshot snapshot = new StickerSnapshot();
            snapshot.files.addAll(sticker.getFiles());
            StickerSnapshot.Placement placement = new StickerSnapshot.Placement();
            RectF bounds = sticker.getBounds();
            RectF boundsOnView = sticker.getMappedBounds();
            float aspectOfImage = sticker.getCurrentScale();
            float widthOfCamera = cameraImageRect.width();
            // The scale is the share of the camera width, e.g. current scale 1.5 × width 200 /
            // 1000 = 0.3.
            placement.scale = aspectOfImage * bounds.width() / widthOfCamera;
            placement.angle = sticker.getCurrentAngle();

            float stickerDeltaX = boundsOnView.centerX() + stickerView.getX() - cameraImageRect.centerX();
            float halfWidthOfCamera = cameraImageRect.width() / 2.0f;
            placement.x = (stickerDeltaX / halfWidthOfCamera);

            float stickerDeltaY = boundsOnView.centerY() + stickerView.getY() - cameraImageRect.centerY();
            float halfHeightOfCamera = cameraImageRect.height() / 2.0f;
            placement.y = -(stickerDeltaY / halfHeightOfCamera);
            snapshot.placement = placement;

            snapshot.frameDelay = sticker.getFrameDelay();

            snapshots.add(snapshot);
        }

        return snapshots;
    }
}
