package com.bi.minivideo.main.camera.record.component.game;

/**
 * What the game part of the record page offers the other parts: the expression button.
 */
public interface IRecordGameComponentApi {

    void disableExpressionBtn();

    void enableExpressionBtn();

    void setExpressionVisible(int visible);
}
