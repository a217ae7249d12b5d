/*
 * Keeps, per expression kind, the expression last chosen: the constructor subscribes the instance
 * to Sly, ItemClickEvent and ClearEvent then write the map, and lookups read it under a lock on
 * that same map. It also holds the loaded expression groups: requestExpressionList loads them on
 * an IO thread, swaps the whole list in and then posts the kinds, while getExpressionType and
 * getExpressions build fresh lists from whichever groups were swapped in last. The music path and
 * face-sticker flag are plain fields that reset clears together with the map.
 */
package com.bi.minivideo.main.expression;

import android.text.TextUtils;

import com.bi.minivideo.main.camera.edit.repo.EffectRepository;
import com.bi.minivideo.main.camera.record.game.data.GameBean;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.ClearEvent;
import com.bi.minivideo.main.camera.record.game.event.ItemClickEvent;
import com.bi.minivideo.main.event.ExpressionTypeErrorEvent;
import com.bi.minivideo.main.event.ExpressionTypeSuccessEvent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;

/**
 * Follows the chosen expressions: an ItemClickEvent puts one in use for its kind, a ClearEvent
 * takes it off.
 */
public class ExpressionCoreImpl implements IExpressionCore {
    /**
     * Every access synchronizes on this map; as an EnumMap it holds one entry per kind, so
     * choosing a second expression of the same kind replaces the first.
     */
    private final Map<GroupExpandJson.ExpressionType, ExpressionInfo> current = new EnumMap<>(GroupExpandJson.ExpressionType.class);
    private String currentMusicPath;
    private boolean usingFaceSticker;
    /**
     * Only ever replaced as a whole by requestExpressionList, never changed in place, so a loop
     * over it sees one complete list; volatile makes the new list visible to readers on other
     * threads.
     */
    private volatile List<GameData.DataBean> groups = new ArrayList<>();

    public ExpressionCoreImpl() {
        // Registers the @MessageBinding methods below; without this no click or clear would reach
        // the map.
        Sly.Companion.subscribe(this);
    }

    @MessageBinding
    public void onItemClick(ItemClickEvent event) {
        // A click lacking its item, its extra info or the resolved expression is ignored, and the
        // kind keeps its previous choice.
        if (event.gameItem != null && event.extInfo != null && event.extInfo.expressionInfo != null) {
            synchronized (current) {
                current.put(event.gameItem.type, event.extInfo.expressionInfo);
            }
        }
    }

    @MessageBinding
    public void onClear(ClearEvent event) {
        synchronized (current) {
            // Removing a kind that has no entry does nothing.
            current.remove(event.getType());
        }
    }

    @Override
    public ExpressionInfo getCurrentExpression(GroupExpandJson.ExpressionType type) {
        synchronized (current) {
            return current.get(type);
        }
    }

    @Override
    public boolean isUsingGameExpression() {
        ExpressionInfo effect = getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT);
        // True only for the EFFECT kind and only when its operationType is exactly the text "5"; a
        // null operationType gives false.
        return effect != null && "5".equals(effect.operationType);
    }

    @Override
    public boolean isMusicExpressionForbidden() {
        // Any non-empty path forbids; null or an empty path allows.
        return !TextUtils.isEmpty(currentMusicPath);
    }

    @Override
    public void setCurrentMusicPath(String musicPath) {
        currentMusicPath = musicPath;
    }

    @Override
    public void setIsUsingFaceSticker(boolean usingFaceSticker) {
        this.usingFaceSticker = usingFaceSticker;
    }

    public boolean isUsingFaceSticker() {
        return usingFaceSticker;
    }

    @Override
    public void reset() {
        // reset leaves the loaded groups in place, so getExpressionType and getExpressions still
        // answer afterwards.
        synchronized (current) {
            current.clear();
        }
        currentMusicPath = null;
        usingFaceSticker = false;
    }

    @Override
    public List<ExpressionTypeInfo> getExpressionType() {
        List<ExpressionTypeInfo> types = new ArrayList<>();
        for (GameData.DataBean group : groups) {
            types.add(ExpressionTypeInfo.from(group));
        }
        return types;
    }

    @Override
    public List<GameItem> getExpressions(String typeId) {
        List<GameItem> items = new ArrayList<>();
        for (GameData.DataBean group : groups) {
            // The id is compared as text, so "12" matches group 12 while " 12" or "012" match
            // nothing; a matching group without emoticons adds no items.
            if (!String.valueOf(group.id).equals(typeId) || group.emoticons == null) {
                continue;
            }
            for (GameBean bean : group.emoticons) {
                GameItem item = new GameItem();
                item.type = group.getExtendObj().type;
                item.categoryID = group.id;
                item.id = bean.id;
                item.itemType = 1;
                // Counts across every matching group in order of addition, so position always
                // equals the item's index in the returned list.
                item.position = items.size();
                item.setGameBean(bean);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void requestExpressionList(String typeId) {
        // On failure the previous groups stay as they were and only an ExpressionTypeErrorEvent
        // with the error's message is posted.
        EffectRepository.getInstance().loadGameList()
                .subscribeOn(Schedulers.io())
                .subscribe(gameData -> {
                    List<GameData.DataBean> loaded = new ArrayList<>();
                    if (gameData != null && gameData.data != null) {
                        for (GameData.DataBean group : gameData.data) {
                            // "0" keeps every group; any other id keeps only groups whose id has
                            // that text. A null answer or null data leaves an empty list, which
                            // still gets posted as success.
                            if ("0".equals(typeId) || String.valueOf(group.id).equals(typeId)) {
                                loaded.add(group);
                            }
                        }
                    }
                    // Assigned before posting, so a listener that calls getExpressionType or
                    // getExpressions while handling the event sees the new groups.
                    groups = loaded;
                    Sly.Companion.postMessage(new ExpressionTypeSuccessEvent(new ArrayList<>(getExpressionType())));
                }, error -> Sly.Companion.postMessage(new ExpressionTypeErrorEvent(error.getMessage())));
    }
}
