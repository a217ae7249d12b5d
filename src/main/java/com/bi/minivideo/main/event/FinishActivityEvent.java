package com.bi.minivideo.main.event;

import tv.athena.core.sly.SlyMessage;

/**
 * The record flow is done: its pages close.
 */
public class FinishActivityEvent implements SlyMessage {
}
