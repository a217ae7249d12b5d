/*
 * Base for the editor's form input widgets. The constructor takes two request codes from a shared
 * static counter, then calls the subclass hooks createView and bindListeners. The owner then wires
 * in a fragment (which also registers lifecycle callbacks), a media picker, the input bean (which
 * triggers bindData), a resource path, a task and a listener. startHandle and stopHandle both call
 * onPreHandle and then task.handle, differing only in the propagated flag they set. Subclasses
 * store the user's choice into the bean through setSelectData.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.widget.VeCommonLoadingDialog;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseInputComponent<T extends Serializable> implements LifecycleObserver {
    /**
     * Shared by every instance and not synchronized: the first component gets pick 501 and crop
     * 502, the next 503 and 504, and so on.
     */
    private static short requestCodeCounter = 501;
    private Fragment fragment;
    private Map<String, Object> extras;
    private InputBean inputBean;
    private String inputResourcePath;
    private Context appContext;

    public String hintKey;
    public String hintValue;

    private OnHandleListener listener;
    private InputComponentHandler task;

    private short pickCode;
    private short cropCode;
    private VeCommonLoadingDialog loadingDialog;
    private IMediaPicker mediaPicker;


    BaseInputComponent(@NonNull Context context, @NonNull ViewGroup root, int index) {
        appContext = context.getApplicationContext();
        // Each component takes two request codes; restart the counter before it overflows a short
        if (requestCodeCounter + 1000 >= Short.MAX_VALUE) {
            // With the counter at 31767, 31767 + 1000 reaches Short.MAX_VALUE and the counter
            // restarts at 501, so codes handed out before the restart can repeat in later
            // components.
            requestCodeCounter = 501;
        }
        pickCode = requestCodeCounter++;
        cropCode = requestCodeCounter++;
        // Both hooks run inside the super constructor, before any subclass field initializers run,
        // so a subclass field with an initializer would overwrite what createView stored.
        // bindListeners comes second because it uses the views that createView built.
        createView(appContext, root);
        bindListeners(appContext);
    }

    public void setHints(@NonNull String key, @NonNull String value) {
        hintKey = key;
        hintValue = value;
    }

    public final Context getAppContext() {
        return appContext;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public IMediaPicker getMediaPicker() {
        return mediaPicker;
    }

    public short getPickCode() {
        return pickCode;
    }

    public InputBean getInputBean() {
        return inputBean;
    }

    public String getInputResourcePath() {
        return inputResourcePath;
    }

    public short getCropCode() {
        return cropCode;
    }

    abstract void createView(@NonNull Context context, @NonNull ViewGroup root);

    abstract void bindListeners(@NonNull Context context);

    public abstract View getView();

    /**
     * Does nothing when there is no fragment, no activity, or the activity is finishing.
     */
    void hideLoading() {
        Activity activity = getFragment() == null ? null : getFragment().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.getShowsDialog()) {
            loadingDialog.hide();
        }
    }

    /**
     * Needs a task. If the listener is null, propagated is still set to true but handle is not
     * called.
     */
    public void startHandle() {
        if (task != null) {
            if (listener != null) {
                listener.onPreHandle();
            }
            task.propagated = true;
            if (listener != null) {
                task.handle(this, listener);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Keep
    public void onLifecycleResume() {
        onResume();
    }

    /**
     * The bean is stored before bindData runs, so subclasses can call getInputBean inside their
     * bindData.
     */
    public void setInputBean(@NonNull InputBean inputBean) {
        this.inputBean = inputBean;
        bindData(inputBean);
    }

    public void setInputResourcePath(@NonNull String inputResourcePath) {
        this.inputResourcePath = inputResourcePath;
    }

    abstract void bindData(@NonNull InputBean inputBean);

    /**
     * Writes the chosen value into the bean; it is silently dropped if no bean has been set.
     */
    protected void setSelectData(T data) {
        if (inputBean != null) {
            inputBean.selectData = data;
        }
    }

    public abstract boolean validate(boolean showTips);

    /**
     * Returns true only when the request code belonged to this component and was consumed; the
     * base class consumes nothing.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @CallSuper
    public void setFragment(@NonNull Fragment fragment) {
        this.fragment = fragment;
        // If the fragment is already resumed, the lifecycle registry delivers ON_RESUME to this
        // observer right away.
        this.fragment.getLifecycle().addObserver(this);
    }

    public void setMediaPicker(@NonNull IMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void setExtras(@NonNull Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setTask(@NonNull InputComponentHandler task) {
        this.task = task;
    }

    public void setListener(@NonNull OnHandleListener listener) {
        this.listener = listener;
    }

    protected void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * Same sequence as startHandle but with propagated set to false. The task and listener are
     * read into locals first.
     */
    void stopHandle() {
        InputComponentHandler handler = task;
        OnHandleListener listener = this.listener;
        if (handler != null) {
            if (listener != null) {
                listener.onPreHandle();
            }
            handler.propagated = false;
            if (listener != null) {
                task.handle(this, listener);
            }
        }
    }

    /**
     * The message is applied only when the dialog is first created; later calls reuse it. The
     * listener is replaced on every call and hears when the dialog closes.
     */
    void showLoading(String message, DialogInterface.OnCancelListener onDismiss) {
        FragmentActivity activity = getFragment() == null ? null : getFragment().getActivity();
        if (loadingDialog == null) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            loadingDialog = new VeCommonLoadingDialog();
            loadingDialog.setMessage(message);
        }
        // The dialog fragment passed back is unwrapped to its Dialog, so the caller sees a plain
        // OnCancelListener.
        loadingDialog.setCancelListener(onDismiss == null ? null : dialog -> onDismiss.onCancel(dialog.getDialog()));
        // When the dialog already exists but the activity is gone, only the listener is updated
        // and nothing is shown.
        if (activity != null) {
            loadingDialog.showLoading(activity, "loading progress");
        }
    }


}
