/*
 * A message for a chosen, ready expression that pairs the item with an ExpressionExtInfo built
 * from that item when the message is created.
 */
package com.bi.minivideo.main.camera.record.game.event;

import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.expression.ExpressionExtInfo;

import tv.athena.core.sly.SlyMessage;

/**
 * An expression was chosen and is ready; extInfo describes it.
 */
public class ItemClickEvent implements SlyMessage {
    public final GameItem gameItem;
    public final ExpressionExtInfo extInfo;

    public ItemClickEvent(GameItem gameItem) {
        this.gameItem = gameItem;
        this.extInfo = new ExpressionExtInfo(gameItem);
    }
}
