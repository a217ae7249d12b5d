/*
 * Converts text to a WAV temp file with Android's TextToSpeech, using one engine shared by all
 * calls. convertTextToWav wraps engine start-up in an Observable that emits whether a usable
 * language was set. On an io thread it maps the caller's volume, pitch and rate scales to engine
 * values, then calls synthesizeToWav. synthesizeToWav stores the caller under the file path in
 * callbacks and starts synthesis, and the progress listener later removes that entry and reports
 * success or failure. The static fields textToSpeech, ttsReady, starting and callbacks are shared
 * across all calls, and results always arrive asynchronously.
 */
package com.yy.bi.videoeditor.util;

import android.annotation.SuppressLint;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.dralavo.commonutil.util.StringUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.athena.klog.api.KLog;

public class TTSUtil {

    public interface ITTSListener{
        void onSuccess(String file);
        void onFail(String msg);
    }

    /**
     * Starts true and is set false only when the init callback receives SUCCESS but neither the
     * default locale nor Locale.US can be set. The value is then cached for all later calls.
     */
    private static boolean ttsReady=true;
    private static TextToSpeech textToSpeech;
    /**
     * Requests made while the engine is starting, answered with its readiness once its init
     * result arrives; null while no engine is starting.
     */
    private static List<ObservableEmitter<Boolean>> starting;
    /**
     * Callers waiting for their file, keyed by utterance id (the WAV file's path), since the
     * engine has one progress listener for all requests.
     */
    private static final Map<String, ITTSListener> callbacks = Collections.synchronizedMap(new HashMap<>());

    /**
     * Expects textToSpeech to exist and to have reported its init status. convertTextToWav calls
     * this only after the engine has emitted its readiness as true.
     */
    private static void synthesizeToWav(String inputTxt,final ITTSListener callback, float _vol, float _pitch ,float _rate) {
        try {
            // The millisecond prefix meets createTempFile's three-character minimum; the file's
            // unique path is the utterance id.
            File wavAudioFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".wav");
            String utteranceId = wavAudioFile.getAbsolutePath();
            callbacks.put(utteranceId, callback);
            // This replaces the engine's listener on every call. Each utterance's outcome goes to
            // the caller that asked for it, and onDone hands back the path of the WAV file.
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String id) {
                }
                @Override
                public void onDone(String id) {
                    ITTSListener target = callbacks.remove(id);
                    if(target!=null){
                        target.onSuccess(id);
                    }
                }

                @Override
                public void onError(String id) {
                    ITTSListener target = callbacks.remove(id);
                    if(target!=null) {
                        target.onFail("synthesizeToFile fail");
                    }
                }
            });
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            hashMap.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(_vol));
            textToSpeech.setPitch(_pitch);
            textToSpeech.setSpeechRate(_rate);
            // When synthesis cannot be queued, the stored callback is removed before reporting.
            // This way the map does not keep an entry that no onDone or onError will ever remove.
            int ret = textToSpeech.synthesizeToFile(inputTxt,hashMap,wavAudioFile.getAbsolutePath());
            if(ret != TextToSpeech.SUCCESS){
                callbacks.remove(utteranceId);
                if(callback!=null) {
                    callback.onFail("synthesizeToFile fail : " + ret);
                }
            }
        } catch (IOException e) {
            // If the temp file cannot be created, nothing is put in callbacks and the caller
            // receives no callback. The failure is only logged.
            KLog.error("OrangeFilterUtil", "wavWithText fail msg: ", e);
        }
    }

    /**
     *
     * @param _vol :0-100
     * @param _pitch :0-15
     * @param _rate :0-100
     */
    @SuppressLint("CheckResult")
    public static void convertTextToWav(String inputTxt,float _vol, float _pitch ,float _rate, final ITTSListener callback) {
        // The callback is not called for empty input.
        if (StringUtils2.isEmpty(inputTxt)) {
            KLog.warn("OrangeFilterUtil", "wavWithText fail msg: input txt empty");
            return;
        }

        //创建TTS(TextToSpeech)异步初始化，仅初始化一次(后期使用复用)
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // The engine is built once. Calls while it starts wait for its init result; later calls
            // emit the cached readiness immediately.
            synchronized (TTSUtil.class) {
                if (starting != null) {
                    starting.add(emitter);
                    return;
                }
                if (textToSpeech != null) {
                    emitter.onNext(ttsReady);
                    return;
                }
                starting = new ArrayList<>();
            }
            // The engine is built outside the lock. The starting list marks start-up as in
            // progress, so concurrent callers only join the list and never build a second engine.
            textToSpeech = new TextToSpeech(tv.athena.util.RuntimeInfo.sAppContext, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    int local = textToSpeech.setLanguage(Locale.getDefault());
                    if (local < TextToSpeech.LANG_AVAILABLE) {
                        //本地语言不支持时尝试切换到英语
                        local = textToSpeech.setLanguage(Locale.US);
                        if (local < TextToSpeech.LANG_AVAILABLE) {
                            ttsReady = false;
                        }
                    }
                }
                // The caller that started the engine is answered directly. Callers that arrived
                // during start-up are answered from the list under the same lock that guarded
                // their joining.
                emitter.onNext(ttsReady);
                synchronized (TTSUtil.class) {
                    for (ObservableEmitter<Boolean> waiting : starting) {
                        waiting.onNext(ttsReady);
                    }
                    // Clearing the list sends later calls down the cached-readiness path, which
                    // emits immediately.
                    starting = null;
                }
            });
        }).observeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean ready) {
                if (!ready) {
                    if(callback!=null) {
                        callback.onFail(String.format("wavWithText fail msg: language: %s not support", Locale.getDefault().getLanguage()));
                    }
                } else {
                    //转换语音参数
                    //vol : 0 - 100 ==> 0 - 1
                    float vol;
                    // Volume is clamped and scaled from 0–100 to 0–1, for example 50 becomes 0.5.
                    if (_vol < 0) {
                        vol=0;
                    } else if (_vol > 100)
                        vol = 1;
                    else
                        vol = _vol / 100;

                    //pitch : 0-15 ==> 0-1
                    float pitch;
                    // Pitch inside 0–15 is scaled to 0–1, for example 7.5 becomes 0.5. Values
                    // outside that range become 1.
                    if (_pitch < 0) {
                        pitch=1;
                    } else if (_pitch > 15)
                        pitch = 1;
                    else
                        pitch = _pitch / 15;
                    //speed : 0-100 ==> 0-2 , 0 为 0 , 50 与 100 为原速
                    float rate;
                    // Rate inputs up to 50 scale linearly, so 25 becomes 0.5. Above 50 the rate
                    // falls back toward 1, so 75 becomes 1 + 25/50 = 1.5 and 100 becomes 1. Values
                    // outside 0–100 become 1.
                    if (_rate < 0) {
                        rate=1;
                    } else if (_rate > 100)
                        rate = 1;
                    else if (_rate <= 50) {
                        rate = _rate / 50;
                    }else{
                        rate = 1 +  ( (100-_rate) / 50 );
                    }
                    synthesizeToWav(inputTxt,callback, vol,pitch,rate);
                }
            }

            // Errors from the Observable are ignored here, so the caller's callback is not invoked
            // for them.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
