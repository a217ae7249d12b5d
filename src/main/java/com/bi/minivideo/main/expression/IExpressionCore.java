package com.bi.minivideo.main.expression;

import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;

import java.util.List;

/**
 * The expressions in use on the record page (looked up through Axis).
 */
public interface IExpressionCore {

    /**
     * The expression of this kind in use, or null.
     */
    ExpressionInfo getCurrentExpression(GroupExpandJson.ExpressionType type);

    /**
     * Whether the face effect in use is a game.
     */
    boolean isUsingGameExpression();

    /**
     * Expressions with their own music cannot be used while music is chosen for the recording.
     */
    boolean isMusicExpressionForbidden();

    void setCurrentMusicPath(String musicPath);

    /**
     * Whether the face effect in use needs the face (a face sticker).
     */
    void setIsUsingFaceSticker(boolean usingFaceSticker);

    /**
     * Forgets the expressions in use (the record page is closed).
     */
    void reset();

    /**
     * The kinds of expressions of the last list loaded (empty before).
     */
    List<ExpressionTypeInfo> getExpressionType();

    /**
     * The expressions of a kind (ExpressionTypeInfo.id) of the last list loaded (empty if none).
     */
    List<GameItem> getExpressions(String typeId);

    /**
     * Loads the expression list of a kind ("0": every kind); the answer is posted as an
     * ExpressionTypeSuccessEvent or ExpressionTypeErrorEvent.
     */
    void requestExpressionList(String typeId);
}
