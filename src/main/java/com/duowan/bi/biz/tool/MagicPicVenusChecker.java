/*
 * Makes sure a set of model resources from the VenusResourceService given by Axis exist on disk
 * before a caller goes on. ensureModelsLoaded calls onSuccess and returns true at once when every
 * model's files are present. Otherwise it registers one reused VenusResourceListener, starts the
 * load and returns false, and the result is reported later through prepareListener. Progress,
 * success and failure callbacks drive a single ProgressDialog. A failure on a watched model offers
 * a retry dialog that registers again and restarts the load, and the cancelled flag set by the
 * dialogs stops progress updates.
 */
package com.duowan.bi.biz.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.duowan.bi.R;
import com.dralavo.commonutil.util.ActivityUtil;
import com.dralavo.log.AppLogger;
import com.bralevex.vfly.VenusResourceListener;
import com.bralevex.vfly.VenusResourceService;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import tv.athena.core.axis.Axis;

public class MagicPicVenusChecker {

    private Context context;
    private final String[] modelTypes;
    /**
     * Created on first use and reused for every progress update, so repeated calls only change its
     * message.
     */
    private ProgressDialog progressDialog = null;
    private VenusResourceListener listener;
    private VenusPrepareListener prepareListener;
    /**
     * Set by cancelling the progress dialog or the retry dialog. It stops further progress dialogs
     * until a new load or retry clears it.
     */
    private boolean cancelled;

    public MagicPicVenusChecker(Context context, String[] modelTypes) {
        this.context = context;
        this.modelTypes = modelTypes;
    }

    /**
     * Does nothing if the service is unavailable or the listener has not been built yet.
     */
    private void unregisterListener() {
        VenusResourceService venusResourceService = Axis.INSTANCE.getService(VenusResourceService.class);
        if (venusResourceService != null && listener != null) {
            venusResourceService.unRegister(listener);
        }
    }

    /**
     * prepareListener is replaced on each call, and the reused listener reads it when a callback
     * fires, so only the latest caller is told the result. If the service is unavailable, the
     * method returns false and no callback ever follows.
     */
    public boolean ensureModelsLoaded(VenusPrepareListener listener) {
        prepareListener = listener;
        if (areModelsLoaded(modelTypes)) {
            listener.onSuccess();
            return true;
        }
        VenusResourceService venusResourceService = Axis.INSTANCE.getService(VenusResourceService.class);
        if (venusResourceService == null) {
            return false;
        }

        // Cancelling the progress dialog only stops listening. No call here stops the load itself.
        DialogInterface.OnCancelListener cancelListener = di -> {
            cancelled = true;
            unregisterListener();
        };

        // The listener is built once per checker. Later calls register the same object again.
        if (this.listener == null) {
            this.listener = new VenusResourceListener() {
                @Override
                public void onSingleVenusLoading(@NotNull final String modelType, float percentage) {
                    Log.d("MagicPicVenusChecker", "onSingleVenusLoading() modelType = [" + modelType + "], progress = [" + percentage + "]");
                    if (cancelled) {
                        return;
                    }
                    // percentage is scaled by 100 and truncated. For example, 0.425 shows "Loading
                    // files…42%".
                    showProgress(String.format(Locale.US, "Loading files…%d%%", (int) (percentage * 100)), cancelListener);
                }

                @Override
                public void onSingleVenusSuccess(@NotNull String modelType, @NotNull String[] strings) {
                    AppLogger.info("MagicPicVenusChecker", "onSingleVenusSuccess() : modelType = [" + modelType + "]");
                    // One model finishing is not enough. Success is reported only once every
                    // requested model's files exist on disk.
                    if (areModelsLoaded(modelTypes)) {
                        unregisterListener();
                        dismissProgress();
                        prepareListener.onSuccess();
                        if (cancelled) {
                        }
                    }
                }

                @Override
                public void onSingleVenusFail(@NotNull String modelType, Throwable throwable) {
                    throwable.printStackTrace();
                    AppLogger.info("MagicPicVenusChecker", "onSingleVenusFail() : modelType = [" + modelType + "]");
                    unregisterListener();
                    // onFail below runs for every failure, including failures of models not in
                    // modelTypes. A caller that retries may get onFail first and onSuccess later.
                    String msg = throwable.getMessage();
                    boolean noSpace = false;
                    if (msg != null) {
                        // A lack of storage is detected only from the exception message containing
                        // "no space left", checked without regard to case.
                        noSpace = msg.toLowerCase(Locale.US).contains("no space left");
                    }
                    for (String testModelType : modelTypes) {
                        if (modelType.equals(testModelType)) {
                            dismissProgress();
                            String errorMsg;
                            if (noSpace) {
                                errorMsg = context.getString(R.string.str_venus_model_load_fail_no_space);
                            } else {
                                errorMsg = context.getString(R.string.str_venus_model_load_fail);
                            }
                            // Retry clears cancelled, shows the progress again and restarts the
                            // load for all models. Cancel only sets cancelled.
                            showRetryDialog(errorMsg, (dialog, which) -> {
                                        cancelled = false;
                                        showProgress("Loading files…0%", cancelListener);
                                        venusResourceService.register(MagicPicVenusChecker.this.listener);
                                        venusResourceService.startLoad(modelTypes);
                                    },
                                    (dialog, which) -> cancelled = true);
                            break;
                        }
                    }
                    prepareListener.onFail(msg);
                }

                @Override
                public String[] validModelTypeList() {
                    return modelTypes;
                }
            };
        }
        // Cleared before every fresh load so that progress updates are shown again after an
        // earlier cancel.
        cancelled = false;
        showProgress("Loading files…0%", cancelListener);

        venusResourceService.register(this.listener);
        venusResourceService.startLoad(modelTypes);
        return false;
    }

    /**
     * Returns true only if each type has at least one path and every path exists. For example,
     * with {a, b}, if a's two files exist and b has none, the result is false. An empty array
     * returns true.
     */
    private boolean areModelsLoaded(String[] modelTypes) {

        VenusResourceService venusResourceService = Axis.INSTANCE.getService(VenusResourceService.class);
        if (venusResourceService == null) {
            return false;
        }

        HashMap<String, String[]> pathMap = venusResourceService.getVenusModelHadLoadList(modelTypes);

        boolean modelLoaded = true;
        for (String modelType : modelTypes) {
            String[] paths = pathMap.get(modelType);
            if (paths == null || paths.length <= 0) {
                modelLoaded = false;
                break;
            }
            boolean exists = true;
            for (String path : paths) {
                if (!new File(path).exists()) {
                    exists = false;
                    break;
                }
            }
            modelLoaded = exists;
            if (!modelLoaded) {
                break;
            }
        }

        return modelLoaded;
    }

    /**
     * Does nothing unless context resolves to an Activity that is not destroyed. The cancel
     * listener is set again on every call.
     */
    private void showProgress(final String messge, DialogInterface.OnCancelListener cancel) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(messge);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog.setMessage(messge);
        }
        progressDialog.setOnCancelListener(cancel);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showRetryDialog(String message, DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener cancelListener) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // The dialog cannot be dismissed by back or outside touch, so the user must pick retry or
        // cancel.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, cancelListener)
                .setPositiveButton(R.string.video_ex_retry, retryListener)
                .setCancelable(false)
                .show();
    }

    public interface VenusPrepareListener {
        void onSuccess();

        void onFail(String errMsg);
    }

}
