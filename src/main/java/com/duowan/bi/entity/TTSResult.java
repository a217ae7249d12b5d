package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * Result of text to speech: result_code 1 is success, url the audio.
 */
public class TTSResult implements Serializable {
    public int result_code;
    public String url;
    public String msg;
}
