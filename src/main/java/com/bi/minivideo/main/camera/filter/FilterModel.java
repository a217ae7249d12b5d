/*
 * Lists the record and edit pages' filters and keeps the effect chosen last, through one shared
 * instance. requestFilterList loads the server's list on an io thread and hands each category's
 * items to prepare, which downloads a package, unpacks it and looks for its lookup file. Items
 * that fail are dropped, and any error gives an empty list. The result reaches the callback on the
 * main thread. Each request is held in one container so that release can cancel it. currentEffect
 * is separate state that callers set and read; nothing in this class reads it.
 */
package com.bi.minivideo.main.camera.filter;

import com.bi.basesdk.util.FileUtil2;
import com.bi.minivideo.main.camera.edit.model.EffectCategory;
import com.bi.minivideo.main.camera.edit.model.EffectItem;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.edit.repo.EffectRepository;
import com.bi.minivideo.storage.AppFileStorage;
import com.yy.mobile.http.download.DownloadMgr;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The filters (color lookup tables) of the record and edit pages: listed by the server, each
 * package downloaded and unpacked into the effect folder, then handed to the presenters. Also
 * keeps the effect chosen last.
 */
public class FilterModel {
    private static final String TAG = "FilterModel";
    /**
     * Created eagerly, so getInstance never returns null and every caller shares the same
     * disposables and current effect.
     */
    private static final FilterModel INSTANCE = new FilterModel();

    public interface GetFilterListCallback {
        void onReceiveFilterList(List<LocalEffectItem> filterList);
    }

    private final CompositeDisposable disposables = new CompositeDisposable();
    private LocalEffectItem currentEffect;

    public static FilterModel getInstance() {
        return INSTANCE;
    }

    public LocalEffectItem getCurrentEffect() {
        return currentEffect;
    }

    public void setCurrentEffect(LocalEffectItem effect) {
        currentEffect = effect;
    }

    /**
     * Answers with the filters whose packages are on the device (downloading those that are
     * not); an empty list when none can be had.
     */
    public void requestFilterList(final GetFilterListCallback callback) {
        // subscribeOn(io) keeps the blocking download and unzip in prepare off the calling thread.
        disposables.add(EffectRepository.getInstance().loadFilterList()
                .subscribeOn(Schedulers.io())
                .map(result -> {
                    List<LocalEffectItem> items = new ArrayList<>();
                    // A null data list gives an empty list, and the callback is still called once.
                    if (result.data != null) {
                        for (EffectCategory category : result.data) {
                            for (EffectItem info : category.icons) {
                                // A null item means its package could not be prepared and is
                                // skipped. For example, a category of 3 items with one failed
                                // download yields 2.
                                LocalEffectItem item = prepare(info, category.id);
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }
                    }
                    return items;
                })
                .onErrorResumeNext(error -> {
                    MLog.error(TAG, "filter list failed: " + error);
                    return Observable.just(new ArrayList<>());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onReceiveFilterList));
    }

    /**
     * Downloads and unpacks a filter package; null when that fails.
     */
    private static LocalEffectItem prepare(EffectItem info, int categoryId) {
        LocalEffectItem item = new LocalEffectItem();
        item.info = info;
        item.categoryId = categoryId;
        // Layout is <effectDir>/filter/<id>/<md5>.zip plus an unpacked folder <md5>. Because the
        // md5 is in the names, a package with a new md5 gets new files beside the old ones.
        File dir = new File(AppFileStorage.getEffectDir(), "filter" + File.separator + info.id);
        File zip = new File(dir, info.md5 + ".zip");
        File unzipDir = new File(dir, String.valueOf(info.md5));
        try {
            // An existing zip is reused without checking it.
            if (!zip.exists()) {
                // blockingLast waits until the download stream ends. An error from it comes out as
                // a RuntimeException and is caught below, and so does an empty stream
                // (NoSuchElementException).
                DownloadMgr.getIns().download(info.url, zip.getAbsolutePath()).blockingLast();
            }
            // Unpacks only when the folder is missing. A result of 0 or below counts as failure.
            if (!unzipDir.exists() && FileUtil2.unzipFile(zip.getAbsolutePath(), unzipDir.getAbsolutePath()) <= 0) {
                return null;
            }
        } catch (RuntimeException e) {
            MLog.error(TAG, "filter " + info.id + " not prepared: " + e);
            return null;
        }
        item.zipPath = zip.getAbsolutePath();
        item.unzipPath = unzipDir.getAbsolutePath();
        item.effectPath = findLut(unzipDir);
        item.state = 5;
        // state and paths are set before this check, but the item is returned only when findLut
        // found a file.
        return item.effectPath == null ? null : item;
    }

    private static String findLut(File dir) {
        // listFiles gives null when dir is not a readable directory; that counts as no file found.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        // Depth first in listFiles order, which the platform does not fix. The first .png or
        // .ofeffect found wins, even inside a subfolder listed before a later sibling file.
        for (File file : files) {
            if (file.isDirectory()) {
                String found = findLut(file);
                if (found != null) {
                    return found;
                }
            } else if (file.getName().endsWith(".png") || file.getName().endsWith(".ofeffect")) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Stops the requests under way.
     */
    public void release() {
        // clear disposes the running requests but leaves the container usable, so
        // requestFilterList still works after release.
        disposables.clear();
    }
}
