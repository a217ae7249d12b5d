package com.bi.minivideo.main.camera.record.game.preload;

import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;

/**
 * What shows the expressions being prepared: the list, the downloads and their end.
 */
public interface IPreloadMvpView {

    void onDataBack(GameData gameData);

    void updateList();

    void updateItem(int typeId, int itemId);

    void autoSelectItem(int index, int typeId);

    void onDownloadLoading();

    void onComplete(GameItem gameItem);

    void onNothingFind();

    void onError(String error);

    void showToast(String message);
}
