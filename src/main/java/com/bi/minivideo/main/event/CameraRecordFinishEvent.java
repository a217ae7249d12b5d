package com.bi.minivideo.main.event;

/**
 * The camera record flow is over: the pages opened from it close.
 */
public class CameraRecordFinishEvent {
}
