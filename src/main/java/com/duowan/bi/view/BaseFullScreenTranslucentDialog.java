package com.duowan.bi.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.duowan.bi.R;

/**
 * A dialog over the whole screen on a see-through background: the layout of getLayoutId,
 * prepared by initView.
 */
public abstract class BaseFullScreenTranslucentDialog extends DialogFragment {

    protected abstract int getLayoutId();

    protected abstract View initView(View rootView);

    /**
     * Shows the dialog over activity under tag; nothing when the activity is gone or finishing.
     */
    public void showDialog(FragmentActivity activity, String tag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show(activity.getSupportFragmentManager(), tag);
    }

    // false keeps the dialog open on the back key
    public void setBackCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    protected int getDialogStyle() {
        return R.style.bi_dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getDialogStyle());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        View view = initView(root);
        return view != null ? view : root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
