package com.bi.minivideo.main.expression;

import android.text.TextUtils;

import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.ClearEvent;
import com.bi.minivideo.main.camera.record.game.event.ItemClickEvent;

import java.util.EnumMap;
import java.util.Map;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;

/**
 * Follows the chosen expressions: an ItemClickEvent puts one in use for its kind, a ClearEvent
 * takes it off.
 */
public class ExpressionCoreImpl implements IExpressionCore {
    private final Map<GroupExpandJson.ExpressionType, ExpressionInfo> current = new EnumMap<>(GroupExpandJson.ExpressionType.class);
    private String currentMusicPath;
    private boolean usingFaceSticker;

    public ExpressionCoreImpl() {
        Sly.Companion.subscribe(this);
    }

    @MessageBinding
    public void onItemClick(ItemClickEvent event) {
        if (event.gameItem != null && event.extInfo != null && event.extInfo.expressionInfo != null) {
            synchronized (current) {
                current.put(event.gameItem.type, event.extInfo.expressionInfo);
            }
        }
    }

    @MessageBinding
    public void onClear(ClearEvent event) {
        synchronized (current) {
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
        return effect != null && "5".equals(effect.operationType);
    }

    @Override
    public boolean isMusicExpressionForbidden() {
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
        synchronized (current) {
            current.clear();
        }
        currentMusicPath = null;
        usingFaceSticker = false;
    }
}
