/*
 * Base fragment for effect-adding panels: each time it is unhidden while visible, or resumed while
 * visible, it tells the registered OnAddingEffectListener that the panel is shown. The listener is
 * called without a null check, so it must be set before the fragment becomes visible. Subclasses
 * get a sticker folder path built under the draft's save path and a no-op hook for a selected
 * effect.
 */
package com.bi.minivideo.main.camera.edit;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.Locale;

/**
 * 特效添加的fragment
 */
public class EffectAddingBaseFragment extends Fragment {

    public interface OnAddingEffectListener {

        void onAddingViewShown(EffectAddingBaseFragment fragment);

        void onSelectedEffect(EffectAddingBaseFragment fragment, Object effectBean);

        void onDismiss(EffectAddingBaseFragment fragment);
    }

    public OnAddingEffectListener addingEffectListener;

    public void setOnAddingEffectListener(OnAddingEffectListener addingEffectListener) {
        this.addingEffectListener = addingEffectListener;
    }

    /**
     * 获取贴纸文件夹存储路径。
     */
    protected String getStickerDirectory() {
        // The host activity must be an EditActivity for this cast; a detached fragment or an empty
        // save path yields "". Example: a save path of "/a/draft" gives "/a/draft/sticker/".
        EditActivity editActivity = (EditActivity) getActivity();
        if (editActivity == null) {
            return "";
        }
        String dirPath = editActivity.getEditDraftController().getVideoSavePath();
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        return String.format(Locale.US, "%s/sticker/", dirPath);
    }

    /**
     * @param ifHideView true-界面将要隐藏 false界面将要显示
     */
    @Override
    public void onHiddenChanged(boolean ifHideView) {
        super.onHiddenChanged(ifHideView);
        // Notifies only when the fragment is being unhidden and is visible at that moment.
        if (!ifHideView & isVisible()) {
            notifyAddingViewShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            notifyAddingViewShown();
        }
    }

    private void notifyAddingViewShown() {
        addingEffectListener.onAddingViewShown(this);
    }
    /**
     * Does nothing here; subclasses override it to react to a chosen effect.
     */
    public void onEffectSelected(Object effectBean){
    }
}
