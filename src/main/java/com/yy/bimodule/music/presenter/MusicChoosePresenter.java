/*
 * Loads the chooser's category tabs. loadData shows the progress indicator, asks the model for
 * categories, then hides the indicator and shows either the error view (for a null list) or the
 * categories. setModel must be called before loadData, and an answer arriving after detachView is
 * ignored.
 */
package com.yy.bimodule.music.presenter;

import com.bi.basesdk.mvp.presenter.BasePresenter;
import com.bi.musicstore.music.MusicCategory;
import com.yy.bimodule.music.loader.LocalMusicLoader;
import com.yy.bimodule.music.model.MusicListModel;
import com.yy.bimodule.music.view.MusicChooseView;

import java.util.List;

/**
 * The chooser's presenter: loads the music store's categories for the chooser's tabs.
 */
public class MusicChoosePresenter extends BasePresenter<MusicChooseView> {
    private final MusicChooseView view;
    private MusicListModel model;
    /**
     * Set by detachView. It is checked in the callback because the model answers asynchronously,
     * possibly after the screen is gone.
     */
    private boolean released;

    public MusicChoosePresenter(MusicChooseView view) {
        this.view = view;
    }

    public void setModel(MusicListModel model) {
        this.model = model;
    }

    public void loadData() {
        view.showProgress();
        model.loadCategories(new LocalMusicLoader.LoadCallback<List<MusicCategory>>() {
            @Override
            public void onMusicLoaded(List<MusicCategory> categories) {
                if (released) {
                    return;
                }
                view.hideProgress();
                if (categories == null) {
                    view.showError();
                } else {
                    view.onMusicsLoaded(categories, true);
                }
            }
        });
    }

    @Override
    public void detachView() {
        super.detachView();
        released = true;
    }
}
