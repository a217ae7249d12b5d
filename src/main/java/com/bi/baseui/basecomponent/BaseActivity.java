package com.bi.baseui.basecomponent;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.Window;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bi.baseapi.service.login.ILoginService;
import com.bi.baseapi.user.Account;
import com.bi.baseapi.user.LoginEvent;
import com.bi.baseapi.user.UserInfo;
import com.bi.basesdk.service.ServiceManager;
import com.bi.basesdk.util.NetworkUtils;
import com.bi.baseui.R;
import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.baseui.utils.ToastUtil;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

/**
 * Base of the record and music screens: a main-thread handler, whether the screen is in the
 * foreground, runtime permissions, and status/navigation bar helpers. onCreate calls
 * {@link #initContent()} and then {@link #checkStart()}.
 */
public class BaseActivity extends AppCompatActivity {

    /** The request code of {@link #requestPermissions(PermissionCallbackEx, PermissionChecker, String...)}. */
    protected static final int PERMISSION_REQUEST_CODE = 202;

    /**
     * Told the outcome of a permission request.
     */
    public interface PermissionCallbackEx {
        void hasPermission();

        void noPermission();

        /** The system permission dialog is about to show. */
        void onPermissionDialogShow();
    }

    /**
     * Decides from the request's results whether what was needed was granted.
     */
    public interface PermissionChecker {
        boolean allPermissionsGranted(@NonNull String[] permissions, @NonNull int[] grantResults);
    }

    private static boolean serviceInitialized;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean foreground;
    private boolean uiReady;
    private PermissionCallbackEx permissionCallback;
    private PermissionChecker permissionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sly.Companion.subscribe(this);
        initContent();
        checkStart();
    }

    /**
     * Called once, after the screen first showed; subclasses start their heavier work here.
     */
    public void onUIReady() {
    }

    /**
     * Whether the app's module services were started (by any screen).
     */
    public boolean isServiceInitialized() {
        return serviceInitialized;
    }

    /**
     * Starts the app's module services (ServiceManager) once.
     */
    public void initializeService() {
        uiBeforeInitializeService();
        ServiceManager.getInstance().start(getApplicationContext());
        serviceInitialized = true;
    }

    /**
     * Called right before the services start.
     */
    public void uiBeforeInitializeService() {
    }

    /**
     * The signed-in user changed.
     */
    public void onUserInfoChanged(UserInfo userInfo) {
    }

    @MessageBinding
    public void onLoginEvent(LoginEvent event) {
        ILoginService loginService = Axis.INSTANCE.getService(ILoginService.class);
        if (loginService != null) {
            Account account = loginService.getCurrentAccount();
            onUserInfoChanged(new UserInfo(loginService.getUid(), account == null ? null : account.getNickName()));
        }
    }

    /**
     * Neither finishing nor destroyed.
     */
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    public void showToast(String message) {
        ToastUtil.showToast(message);
    }

    /**
     * Sets the screen's content; subclasses override it.
     */
    public void initContent() {
    }

    /**
     * Decides whether the screen can start its work; subclasses override it.
     */
    public void checkStart() {
    }

    /**
     * Whether the screen may do its work now (checked by subclasses in checkStart).
     */
    public boolean canStart() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * The screen may not do its work: it closes.
     */
    public void onStartDenied() {
        finish();
    }

    /**
     * Sets up the base of a screen once its content is set: it draws under a transparent status bar.
     */
    public void initBaseView() {
        initWindow();
    }

    /**
     * Lets the screen draw under a transparent status bar.
     */
    protected void initWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the camera may be used; when not and showDialog, says so.
     */
    protected boolean checkCameraPermission(boolean showDialog) {
        boolean granted = hasPermissions(new String[]{android.Manifest.permission.CAMERA});
        if (!granted && showDialog) {
            showPermissionSettingDialog();
        }
        return granted;
    }

    /**
     * Asks for the permissions not granted yet; the callback hears whether checker finds the
     * results good. With everything granted already it hears hasPermission at once.
     */
    public void requestPermissions(PermissionCallbackEx callback, PermissionChecker checker, String... permissions) {
        if (hasPermissions(permissions)) {
            callback.hasPermission();
            return;
        }
        permissionCallback = callback;
        permissionChecker = checker;
        callback.onPermissionDialogShow();
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        PermissionCallbackEx callback = permissionCallback;
        permissionCallback = null;
        if (permissionChecker.allPermissionsGranted(permissions, grantResults)) {
            callback.hasPermission();
        } else {
            callback.noPermission();
        }
    }

    /**
     * Tells the user to allow the permission in the settings; subclasses show their own.
     */
    protected void showPermissionSettingDialog() {
        showPermissionDeniedDialog(false, null);
    }

    /**
     * A dialog saying a permission is missing; confirm runs listener. cancelable: whether a touch
     * outside closes it.
     */
    protected void showPermissionDeniedDialog(boolean cancelable, ConfirmDialog.Builder.OnConfirmListener listener) {
        new ConfirmDialog.Builder()
                .title(getString(R.string.allow_permission_in_setting_hint))
                .canceledOnTouchOutside(cancelable)
                .confirmListener(listener)
                .build()
                .show(this);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isForeground() {
        return foreground;
    }

    /**
     * Called by a child fragment when it resumes; subclasses that care override it.
     */
    public void onChildFragmentResumed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        if (!uiReady) {
            uiReady = true;
            handler.post(() -> {
                if (isActive()) {
                    onUIReady();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        foreground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        Sly.Companion.unSubscribe(this);
        super.onDestroy();
    }

    /**
     * Hides the navigation bar until the user swipes it back (immersive sticky).
     */
    protected void hideNavigationBar() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    protected void setStatusBarColor(@ColorRes int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }
}
