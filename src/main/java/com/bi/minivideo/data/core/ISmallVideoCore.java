package com.bi.minivideo.data.core;

/**
 * The short video being recorded (looked up through Axis).
 */
public interface ISmallVideoCore {

    /**
     * How many segments the current draft has.
     */
    int getRecordBreakPoints();
}
