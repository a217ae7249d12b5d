/*
 * Provides shared plumbing for float-window tab fragments: lazily created empty and error views, a
 * loading bar that the subclass assigns, and helpers that forward previews, selections, messages
 * and refreshes to the host activity. Each forwarding helper checks the host's type and acts only
 * for NewFloatWindowActivity or, for some helpers, DoutuFaceMixActivity. Under any other host, or
 * when detached, they do nothing. onResume registers the views from getPreviewViews with a
 * NewFloatWindowActivity under the subclass's class name, and onPause unregisters that name.
 * downloadImage finds an image in the local cache and copies it into the DOUTU cache directory
 * before calling back.
 */
package com.duowan.bi.floatwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.BiApplication;
import com.duowan.bi.R;
import com.duowan.bi.doutu.DoutuFaceMixActivity;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.floatwindow.view.FloatWinErrorLayout;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UrlStringUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.util.Method;

import java.io.File;

public abstract class FloatWindowBaseFragment extends BaseFragment {

    protected String pageTitle;
    protected EditText searchInput;
    protected ProgressBar loadingBar;
    protected RelativeLayout contentLayout;
    protected TextView emptyView;
    protected FloatWinErrorLayout errorLayout;

    protected void showToast(String msg) {
        showMessage(msg, false);
    }

    public void setContentVisible(boolean show) {
        if (null != contentLayout) {
            contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    protected void hideLoading() {
        // Subclasses must assign loadingBar in createView before this or showLoadingBar runs.
        loadingBar.setVisibility(View.GONE);
    }
    /**
     * Any host other than NewFloatWindowActivity always allows previews. That activity allows them
     * only while getCurrentMode returns 2.
     */
    protected boolean isPreviewAllowed(){
       return !(getActivity() instanceof NewFloatWindowActivity) ||
               ((NewFloatWindowActivity)getActivity()).getCurrentMode() == 2;
    }

    /**
     * The empty view is inflated once and then reused. When the fragment is detached, the
     * application context is used for inflating. A null or empty msg keeps whatever text the view
     * already had.
     */
    protected View getEmptyView(String msg){
        if(null == emptyView){
            Context context = getContext();
            if(null == context){
                context = BiApplication.getInstance();
            }
            emptyView = (TextView)LayoutInflater.from(context).inflate(R.layout.float_win_empty_layout,null);
        }
        if(!TextUtils.isEmpty(msg)){
            emptyView.setText(msg);
        }
        return emptyView;
    }

    protected View createErrorView(View.OnClickListener listener){
        return showErrorView("拉取失败，点击重试","戳我再试试",listener);
    }

    protected View getDefaultEmptyView(){
         return getEmptyView(null);
    }
    /**
     * The error layout is created once, and the click listener is attached only on that first
     * call; a listener passed on later calls is not used. Later calls make the existing layout
     * visible again and update both texts.
     */
    protected View showErrorView(String title,String btnTitle, View.OnClickListener listener){
        if(null == errorLayout){
            errorLayout = new FloatWinErrorLayout(getActivity());
            errorLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            errorLayout.setOnBtnRefreshClickListener(listener);
        }else{
            errorLayout.setVisibility(View.VISIBLE);
        }
        errorLayout.setErrorText(title,btnTitle);
        return errorLayout;
    }


    /**
     * refreshState is followed by notifyActivityUpdate, which calls update on the same activity.
     */
    protected void refreshActivityState(){
        if(getActivity() != null && getActivity() instanceof  NewFloatWindowActivity){
            ((NewFloatWindowActivity) getActivity()).refreshState();
            notifyActivityUpdate();
        }
    }

    /**
     * Active means attached, added, and isStateInvalid returning false.
     */
    protected boolean isFragmentActive(){
        return getActivity() != null && isAdded() && !isStateInvalid();
    }

    protected void showMessage(String msg, boolean longShow) {
        if (getActivity() != null && getActivity() instanceof NewFloatWindowActivity) {
            ((NewFloatWindowActivity) getActivity()).showMessage(msg, longShow);
        }
    }

    protected void notifyActivityUpdate() {
        if (getActivity() != null && getActivity() instanceof NewFloatWindowActivity) {
            ((NewFloatWindowActivity) getActivity()).update();
        }
    }

    /**
     * Hides the preview in whichever of the two host activities is attached.
     */
    protected void closeWindow(){
        if (getActivity() != null) {
            if (getActivity() instanceof NewFloatWindowActivity) {
                ((NewFloatWindowActivity) getActivity()).hidePreview();
            } else if (getActivity() instanceof DoutuFaceMixActivity) {
                ((DoutuFaceMixActivity) getActivity()).hidePreview();
            }
        }
    }

    protected void showLoadingBar() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public abstract void refreshContent();

    @Override
    public void onPause() {
        super.onPause();
        // Unregistration uses the class name, the same key onResume registers under, so two
        // instances of one class share a key.
        if (getActivity() != null && getActivity() instanceof NewFloatWindowActivity) {
            ((NewFloatWindowActivity) getActivity()).unregisterPreviewViews(this.getClass().getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A subclass that keeps the default null from getPreviewViews registers nothing.
        View[] views = getPreviewViews();
        if (views != null && getActivity() != null && getActivity() instanceof NewFloatWindowActivity) {
            NewFloatWindowActivity activity = (NewFloatWindowActivity) getActivity();
            String name = this.getClass().getName();
            for (View v : views) {
                activity.registerPreviewView(v, name);
            }
        }
    }

    protected View[] getPreviewViews() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    protected void notifyActivityRefresh() {
        if (getActivity() != null && getActivity() instanceof NewFloatWindowActivity) {
            ((NewFloatWindowActivity) getActivity()).refresh();
        }
    }

    public void onReload() {
        //override by subclass
    }

    /**
     * Looks up the image's cached file by URL. On a miss, it asks showImage to load the URL into
     * preView and looks up again. Returns null when the image or URL is missing or when both
     * lookups miss.
     */
    private File loadCachedFile(SimpleDraweeView preView, DouTuHotImg douTuHotImg) {
        if (douTuHotImg != null) {
            String url = getImageUrl(douTuHotImg);
            if (!TextUtils.isEmpty(url)) {
                File cachedFile = CommonUtils.getCachedImageFile(url);
                if (cachedFile == null) {
                    showImage(preView, douTuHotImg);
                    cachedFile = CommonUtils.getCachedImageFile(url);
                }

                return cachedFile;
            }
        }
        return null;
    }

    /**
     * Only NewFloatWindowActivity receives the target view, index and offsets;
     * DoutuFaceMixActivity gets just the image.
     */
    protected void showImagePreview(View target, DouTuHotImg douTuHotImg, int index, int screenOffX, int screenOffY){
        if (getActivity() != null) {
            if (getActivity() instanceof NewFloatWindowActivity) {
                ((NewFloatWindowActivity)getActivity()).showPreview(target, douTuHotImg, index, screenOffX, screenOffY);
            }else if(getActivity() instanceof DoutuFaceMixActivity){
                ((DoutuFaceMixActivity)getActivity()).showPreview(douTuHotImg);
            }
        }
    }

    /**
     * pic_type 2 selects the GIF thumbnail; every other value, such as 1, selects fthumb.
     */
    protected String getImageUrl(DouTuHotImg douTuHotImg) {
        return douTuHotImg.pic_type == 2 ? douTuHotImg.fgif_thumb : douTuHotImg.fthumb;
    }

    /**
     * Returns the host's answer, or false when detached or under any other host.
     */
    protected boolean onImageDoubleClick(DouTuHotImg doutuImg) {
        if (getActivity() != null) {
            if (getActivity() instanceof NewFloatWindowActivity) {
                return ((NewFloatWindowActivity) getActivity()).onImageDoubleClick(doutuImg);
            }else if(getActivity() instanceof DoutuFaceMixActivity){
                return  ((DoutuFaceMixActivity) getActivity()).isEditable(doutuImg);
            }
        }
        return false;
    }

    /**
     * Only the DoutuFaceMixActivity path also reports a statistics event. cachedFile may be null
     * when a copy failed.
     */
    protected void onImageSelected(DouTuHotImg douTuHotImg, File cachedFile) {
        if (getActivity() != null) {
            if (getActivity() instanceof NewFloatWindowActivity) {
                ((NewFloatWindowActivity) getActivity()).onImageSelected(douTuHotImg, cachedFile);
            } else if (getActivity() instanceof DoutuFaceMixActivity) {
                ((DoutuFaceMixActivity) getActivity()).onImageFileReady(douTuHotImg, cachedFile);
                StatisticsUtil2.reportEvent(getContext(),"ZBEmojiChangeFaceCountClicked");
            }
        }
    }

    /**
     * 缓存图片并拷贝到目标目录
     */
    public void downloadImage(SimpleDraweeView preView, DouTuHotImg douTuHotImg,
                              Method.Func1<File, Void> callback) {
        // If no cached file is found, nothing is copied and callback is never invoked.
        File resFile = loadCachedFile(preView, douTuHotImg);
        if (resFile != null) {
            File targetRootDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
            String url = getImageUrl(douTuHotImg);
            // The copy is named after the URL's file name inside the DOUTU cache directory. The
            // callback gets that file only when the copy reports success and the file exists;
            // otherwise it gets null.
            final File targetFile = new File(targetRootDir, UrlStringUtils.getFileName(url));
            FileUtils.copyFileAsync(resFile, targetFile, new TaskExecutor.Callback<Boolean>() {
                @Override
                public void onCallback(Boolean result) {
                    if (result && targetFile.exists()) {
                        callback.invoke(targetFile);
                    }else{
                        callback.invoke(null);
                    }
                }
            });
        }
    }

    public void showImage(SimpleDraweeView douTuView, DouTuHotImg douTuHotImg) {
        CommonUtils.loadImage(douTuView, getImageUrl(douTuHotImg));
    }
}
