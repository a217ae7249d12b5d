/*
 * Builds the template's input controls from a list of input beans, stacks their views in this
 * fragment's LinearLayout, and passes touches, activity results, validation and destroy on to them
 * in list order. One shared listener follows each handling run. It shows the loading dialog when a
 * run starts, shows a retry dialog on error, and tells the OnUIChangedListener on the main thread
 * when inputs change. Before initComponents, the input list and resource path must be set,
 * createMediaPicker must have succeeded, and the fragment must be attached with its view created.
 */
package com.yy.bi.videoeditor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.PresetInputData;
import com.yy.bi.videoeditor.parser.InputComponentParser;
import com.yy.bi.videoeditor.component.BaseInputComponent;
import com.yy.bi.videoeditor.component.InputComponentHandler;
import com.yy.bi.videoeditor.component.InputEffectComponent;
import com.yy.bi.videoeditor.component.InputMultiImageComponent;
import com.yy.bi.videoeditor.component.InputMultiVideoComponent;
import com.yy.bi.videoeditor.component.OnHandleListener;
import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.athena.klog.api.KLog;

public class UserInputFragment extends VEBaseFragment {

    private static final String TAG = "UserInputFragment";

    /**
     * Filled only by initComponents, in the order the parser returns. Every loop over it stops or
     * acts in that order, so an earlier component wins touches and activity results.
     */
    private final List<BaseInputComponent<?>> components = new ArrayList<>();

    /**
     * Root of the inflated layout, assigned in onViewCreated; initComponents fails until it is
     * set.
     */
    private LinearLayout container;
    private AlertDialog errorDialog;
    /**
     * Application context taken in onAttach; used for the parser and for screen density.
     */
    private Context appContext;

    private List<InputBean> inputBeanList;
    private String materialId;
    private String materialName;
    private Map<String, Object> params;
    @Nullable
    private PresetInputData presetInputData;
    /**
     * Set only by createMediaPicker; checkRequiredParams rejects a null value.
     */
    private IMediaPicker mediaPicker;
    private String inputResourcePath;
    private OnUIChangedListener uiChangedListener;

    /**
     * Shared by every component: a run goes through onPreHandle, then onSuccess or onError.
     */
    private OnHandleListener handleListener =  new OnHandleListener() {

        // Raised when the user cancels the loading dialog and cleared at the start of each run;
        // components read it through isCanceled.
        boolean canceled = false;
        @Override
        public boolean isCanceled() {
            // A detached fragment also counts as canceled, so running work can stop.
            return  UserInputFragment.this.isDetached() || canceled;
        }

        @Override
        public void onCancel() {
            KLog.info(TAG, "OnHandleListener onCancel()");
        }

        @Override
        public void onPreHandle() {
            KLog.info(TAG, "onPreHandle");
            canceled = false;
            if (uiChangedListener != null) {
                // The listener is checked again inside the post because it can be replaced or
                // cleared before the post runs.
                getMainHandler().post(() -> {
                    if (uiChangedListener != null) {
                        uiChangedListener.preChanged();
                    }
                });
            }
            // Cancelling the dialog only sets the flag; the work stops only if the component polls
            // isCanceled.
            showLoadingDialog(dialog -> canceled = true);
        }

        @Override
        public void onError(BaseInputComponent<?> component, VideoEditException error) {
            getMainHandler().post(() -> { // 主线程弹窗
                VeServices.getInstance().getStatisticsSrv().onEvent("MaterialLocalVideoInputComponentFail", error.toString());
                VeServices.getInstance().getReportSrv().onReportEvent("素材本地化视频制作UI输入器操作",
                        VeServices.getInstance().getChannelId(), error.toString());
                cancelPendingLoading();
                // Loading is ended before the error dialog opens; Retry calls startHandle on the
                // same failed component.
                showErrorDialog(error.getUiTips(), (dialog, which) -> component.startHandle());
            });
            KLog.error(TAG, component + "Handle Failed!");
        }

        @Override
        public void onSuccess(BaseInputComponent<?> component, InputComponentHandler<?> handler, boolean isChained) {
            KLog.info(TAG, component + " Handle Success!");
            // After a direct (unchained) effect success, every non-effect component is restarted,
            // and listeners get the selected dropdown's video path. The loading dialog is not
            // dismissed on this branch.
            if (component instanceof InputEffectComponent && !isChained) {
                for (BaseInputComponent sub: components) {
                    if (!(sub instanceof InputEffectComponent)) {
                        sub.startHandle();
                    }
                }
                notifyChanged(((InputEffectComponent) component).getSelectedDropdown().videoPath);
            } else {
                // Any other success, or a chained one, ends the loading. Only an unchained success
                // notifies listeners, with a null argument.
                cancelPendingLoading();
                if (!isChained) {
                    notifyChanged(null);
                }
            }
        }

        void notifyChanged(String args) {
            if (uiChangedListener != null) {
                getMainHandler().post(() -> {
                    if (uiChangedListener != null) {
                        uiChangedListener.onChanged(args);
                    }
                });
            }
        }
    };

    /**
     * Checks only the three inputs that component creation cannot do without. The suffix (1), (2)
     * or (3) in the user message tells which one was missing.
     */
    private void checkRequiredParams() throws VideoEditException {
        if (inputBeanList == null) {
            throw new VideoEditException(getString(R.string.video_editor_input_params_null) + "(1)", "inputBeanList is null, You should set it before init().");
        }

        if (mediaPicker == null) {
            throw new VideoEditException(getString(R.string.video_editor_input_params_null) + "(2)", "mIMediaPicker is null, You should set it before init().");
        }

        if (inputResourcePath == null) {
            throw new VideoEditException(getString(R.string.video_editor_input_params_null) + "(3)", "inputResourcePath is null, You should set it before init().");
        }
    }

    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    public boolean checkTouchEvent(MotionEvent event) {
        // Returns true at the first component that consumes the event; false if none does or the
        // list is empty.
        for (BaseInputComponent<?> sub : components) {
            if (sub.onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public int getMultiImageCount() {
        int count = 0;
        // Two multi-image components holding 3 and 2 images give 5; no such components give 0.
        for (BaseInputComponent<?> sub : components) {
            if (sub instanceof InputMultiImageComponent) {
                InputMultiImageComponent multiImageComponent = (InputMultiImageComponent) sub;
                count += multiImageComponent.getImages().size();
            }
        }
        return count;
    }

    /**
     * Sum of getResources sizes across all multi-video components, or 0 when there are none.
     */
    public int getMultiVideoCount() {
        int count = 0;
        for (BaseInputComponent<?> component : components) {
            if (component instanceof InputMultiVideoComponent) {
                InputMultiVideoComponent multiVideoComponent = (InputMultiVideoComponent) component;
                count += multiVideoComponent.getResources().size();
            }
        }
        return count;
    }

    /**
     * Each call replaces both the component list and the container's views, so it can be repeated
     * when inputs change.
     */
    public void initComponents() throws VideoEditException {
        checkRequiredParams();
        InputComponentParser parser = new InputComponentParser(this, appContext);
        components.clear();
        components.addAll(parser.createInputComponents(inputBeanList, container, mediaPicker, inputResourcePath, handleListener, params, presetInputData));
        // Top margin is 10dp in pixels: at density 3.0, (int) (10 * 3.0) = 30.
        float density = appContext.getResources().getDisplayMetrics().density;
        container.removeAllViews();
        for (BaseInputComponent<?> sub : components) {
            sub.setHints(materialId, materialName);
            // Each component view must already carry MarginLayoutParams, or the cast throws; the
            // same params object is edited and passed to addView.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sub.getView().getLayoutParams();
            params.topMargin = (int) (10 * density);
            container.addView(sub.getView(), params);
        }
    }

    public void createMediaPicker() throws VideoEditException {
        try {
            // Any failure in the lookup becomes a VideoEditException with a user-facing message,
            // and mediaPicker keeps its old value.
            mediaPicker = tv.athena.core.axis.Axis.INSTANCE.getService(IMediaPicker.class);
        } catch (Exception e) {
            throw new VideoEditException(getString(R.string.video_editor_create_media_picker),
                    "Unable to instantiate IMediaPicker : make sure class name exists, is public, and has an empty constructor that is public");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to each component in turn until one returns true to claim it.
        for (BaseInputComponent component : components) {
            if (component.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the application context so later uses do not hold on to the activity.
        appContext = context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onViewCreated casts this layout's root to LinearLayout, so the root must stay one.
        return inflater.inflate(R.layout.video_editor_user_input_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Components are destroyed, but the list itself is kept.
        for (BaseInputComponent<?> sub : components) {
            sub.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The error dialog is built on the activity, so it is closed together with the view.
        dismissErrorDialog();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (LinearLayout) view;
    }

    public void setInputBeanList(@NonNull List<InputBean> inputBeanList) {
        this.inputBeanList = inputBeanList;
    }

    public void setMaterialInfo(@NonNull String materialId, @NonNull String materialName) {
        KLog.info(TAG, "setMaterialInfo materialId:%s, materialName:%s", materialId, materialName);
        this.materialId = materialId;
        this.materialName = materialName;
    }

    public void setPresetInputData(PresetInputData presetInputData) {
        this.presetInputData = presetInputData;
    }

    public void setParams(@NonNull Map<String, Object> params) {
        this.params = params;
    }

    public void setInputResourcePath(String inputResourcePath) {
        this.inputResourcePath = inputResourcePath;
    }

    public void setUIChangedListener(OnUIChangedListener listener) {
        uiChangedListener = listener;
    }

    public boolean validateAll(boolean withVideoSizeValidation) {
        // Stops at the first failure, so later components are not validated; true when all pass or
        // the list is empty.
        for (BaseInputComponent<?> component: components) {
            if (!component.validate(withVideoSizeValidation)) {
                return false;
            }
        }
        return true;
    }

    public void showErrorDialog(String msg, DialogInterface.OnClickListener retryListener) {
        try {
            // Closes any dialog already up, so at most one is shown. Nothing is shown without an
            // activity. Errors while building are printed, not thrown. Cancel only closes; Retry
            // runs retryListener.
            dismissErrorDialog();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setMessage(msg);
                builder.setNegativeButton(R.string.video_editor_cancel, null);
                builder.setPositiveButton(R.string.video_editor_retry, retryListener);
                errorDialog = builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
