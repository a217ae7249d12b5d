package com.duowan.bi.proto;

import com.duowan.bi.entity.TTSResult;

import java.util.ArrayList;

/**
 * The answer of TtsRequest: one result a text.
 */
public class ProGetTTSResultRsp extends ArrayList<TTSResult> {
}
