package com.yy.bimodule.music.view;

import android.content.Context;

import com.bi.musicstore.music.MusicCategory;

import java.util.List;

/**
 * The chooser screen as its presenter drives it: the music store's categories, or an error.
 */
public interface MusicChooseView {

    void showProgress();

    void hideProgress();

    void showToast(String msg);

    void showToast(int resId);

    void showError();

    void onMusicsLoaded(List<MusicCategory> categoryList, boolean isNetwork);

    Context getActivityContext();
}
