package com.bi.minivideo.data.bean;

/**
 * The payload of a push notification: where tapping it leads (an app link).
 */
public class PushPayloadData {
    public String skiplink;
}
