/*
 * Lets the user choose the video cover frame: a strip of thumbnails taken from the draft's video
 * with a seek bar over it, where dragging seeks the shared preview and pauses it. On opening, the
 * preview and the bar are moved to the cover timestamp stored in the draft's RecordPrivate. The
 * thumbnail count comes from the screen width divided by the thumbnail width, clamped between 5
 * and sMaxDurationSeconds.
 */
package com.bi.minivideo.main.camera.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.bi.basesdk.util.ScreenUtils;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.edit.effect.EffectApplierFragment;
import com.bi.minivideo.main.camera.edit.view.CoverSelectBar;
import com.bi.minivideo.main.camera.edit.viewmodel.VideoEditViewModel;
import com.bi.minivideo.opt.RecordPrivate;
import com.yy.mobile.util.log.MLog;

import java.util.List;

import tv.athena.klog.api.KLog;

public class VideoCoverSelectedFragment extends EffectApplierFragment {

    private VideoEditViewModel viewModel;

    private CoverSelectBar coverSelectBar;

    public void initCoverSelector(View rootView) {
        coverSelectBar = rootView.findViewById(R.id.coverSelector);
        coverSelectBar.setMax(getEffectHolder().getDuration());
        // Only drags by the user seek the preview, so setProgress from code does not cause another
        // seek.
        coverSelectBar.setOnSeekBarChangeListener((progress, fromUser) -> {
            if (fromUser) {
                getEffectHolder().seekTo(progress);
                getEffectHolder().pause();
            }
        });
        // Scoped to the activity, so the fragments of the same activity share this view model.
        viewModel = ViewModelProviders.of(requireActivity()).get(VideoEditViewModel.class);
        viewModel.initDraft(getEditDraftController().getDraftId(), getEditDraftController());
        int frameCount = computeFrameCount();
        // One thumbnail path is returned for each frame requested.
        List<String> previewPicPath = viewModel.captureVideoShots(frameCount);
        coverSelectBar.setFrames(previewPicPath);

        long draftId = getEditDraftController().getDraftId();
        RecordPrivate rp = getEditDraftController().getDraftModel().getRecordPrivate(draftId);
        // Seeking and then pausing leaves the preview still on the saved cover frame.
        getEffectHolder().seekTo(rp.mCoverTimeStamp);
        getEffectHolder().pause();
        coverSelectBar.setProgress(rp.mCoverTimeStamp);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MLog.info("VideoCoverSelectedFragment", "onCreateView");
        return inflater.inflate(R.layout.fragment_video_cover_selected, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        MLog.info("VideoCoverSelectedFragment", "onViewCreated");
        // The selector is set up before super.onViewCreated runs.
        initCoverSelector(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Example: a 1080 px screen with 30 px margins leaves 1020 px; a 150 px frame height gives a
     * 99 px thumbnail width, and 1020 / 99 = 10.3, plus 0.5, truncates to 10.
     */
    private int computeFrameCount() {
        int parentWidth = (int) ScreenUtils.getInstance().getScreenWidth() - 2 * getResources().getDimensionPixelOffset(R.dimen.edit_cover_margin_h);
        float width = getResources().getDimensionPixelOffset(R.dimen.edit_cover_frame_height) * 0.66f;
        //视频视图宽度除以帧视图宽度再四舍五入
        int frameCount = (int) (parentWidth / width + 0.5f);
        //限制帧视图数量
        if (frameCount > VideoRecordConstants.sMaxDurationSeconds) {
            frameCount = VideoRecordConstants.sMaxDurationSeconds;
        } else if (frameCount < 5) {
            frameCount = 5;
        }
        KLog.info("VideoCoverSelectedFragment", "FrameCount : " + frameCount);
        return frameCount;
    }
}
