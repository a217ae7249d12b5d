/*
 * Turns text into a voice file in two asynchronous steps. A TTS protocol request returns result
 * entries, and when the first entry has result code 1 and an http or https URL, that audio is
 * downloaded to outputPath. Each branch ends in one listener call: onCancel, onError, or onDone
 * after a successful download.
 */
package com.dralavo.videoeditor;

import android.util.Pair;
import android.webkit.URLUtil;

import com.duowan.bi.entity.TTSResult;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.ProGetTTSResultRsp;
import com.duowan.bi.proto.TtsRequest;
import com.funbox.lang.wup.CachePolicy;
import com.yy.bi.retrofithttpclient.HttpClientManager;
import com.yy.bi.retrofithttpclient.callback.HttpCallback;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.interfaces.IVeTTS;
import com.yy.bi.videoeditor.interfaces.TaskExecuteListener;

/**
 * 配音实现
 */
class TtsImpl implements IVeTTS {
    @Override
    public void getTTS(String text, String tts, int ren, int sd, int yd, String outputPath, TaskExecuteListener resultListener) {

        // This object's hashCode is the request's first argument, and ONLY_NET means no cached TTS
        // result is used. The ren, sd and yd values are passed through unchanged.
        ProtoRequest.create(hashCode(), new TtsRequest(new String[]{text}, tts, ren, sd, yd))
                .execute(CachePolicy.ONLY_NET, new ProtoCallback2() {
                    @Override
                    public void onResponse(ProtoResponse response) {
                        // Cancellation is checked only when the TTS response arrives, not during
                        // the download that follows.
                        if (resultListener.isCanceled()) {
                            resultListener.onCancel();
                            return;
                        }
                        if (response.resultCode == ResponseCode2.SUCCESS) {
                            ProGetTTSResultRsp ttsList = response.getResponse(TtsRequest.class);
                            // Only the first entry is read, matching the one-element text array. A
                            // null or empty list reports an error.
                            if (ttsList != null && ttsList.size() > 0) {
                                TTSResult ttsResult = ttsList.get(0);
                                if (ttsResult.result_code == 1 && URLUtil.isNetworkUrl(ttsResult.url)) {
                                    downloadTtsAudio(ttsResult.url, outputPath, resultListener);
                                } else {
                                    String msg;
                                    // The code check runs first, so an entry with both a bad code
                                    // and a bad URL reports the code error.
                                    if (ttsResult.result_code != 1) {
                                        msg = "文字转语音失败, 返回码(" + ttsResult.result_code + ")";
                                        resultListener.onError(new VideoEditException(msg, "TTSResult.mResultCode is not equal success!"));
                                    } else {
                                        msg = "文字转语音失败, 返回地址错误";
                                        resultListener.onError(new VideoEditException(msg, "TTSResult.url is invalid!"));
                                    }

                                }
                            } else {
                                resultListener.onError(new VideoEditException("文字转语音失败，数据为空", "ProGetTTSResultRsp is null or empty"));
                            }
                        } else {
                            String tip;
                            // An unavailable network gets its own message. Any other non-success
                            // code is appended to the generic failure text.
                            if(response.resultCode == ResponseCode2.NETWORK_UNAVAILABLE){
                                tip = "文字转语音失败, 网络不可用";
                            } else {
                                tip = "文字转语音失败," + response.resultCode;
                            }
                            resultListener.onError(new VideoEditException(tip, "result.code is " + response.resultCode));
                        }
                    }
                });
    }

    /**
     * Downloads url to outputPath, passing the URL as the second argument as well. The result pair
     * is ignored, and success only triggers onDone.
     */
    private void downloadTtsAudio(String url, String outputPath, TaskExecuteListener resultListener) {

        HttpClientManager.getInstance().downloadFile(url, url, outputPath, new HttpCallback<Pair<String, String>>() {

            @Override
            public void onSuccess(Pair<String, String> result) {
                resultListener.onDone();
            }

            @Override
            public void onFailure(Throwable throwable) {
                resultListener.onError(new VideoEditException("下载语音数据失败", throwable));
            }
        });
    }
}
