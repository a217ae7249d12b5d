package com.bi.minivideo.main.camera.record.game.http;

import com.bi.basesdk.http.HttpResult;

import java.util.List;

/**
 * The music server's answer to a request for music by ids.
 */
public class MusicDataResult extends HttpResult<List<MusicInfo>> {
}
