/*
 * Runs a server-side AI task for an input component: it uploads input files, submits the task,
 * polls for the result, downloads file outputs and writes text outputs into effect JSON files
 * before passing the component on. handleBySelf skips all of this when no server service exists or
 * the InputBean lacks a complete server config; otherwise processServerTask runs the steps in
 * order on a pool thread. Each step reports its own failure through reportError and signals the
 * caller to stop, so onError is raised once per failure and handleOrNext is not called after it.
 * Cancellation is checked before the request, on every poll, and in the download callbacks; a
 * cancelled run stops without any callback. The work is done on copy() results of the input and
 * output configs.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dralavo.commonutil.thread.TaskExecutor;
import com.dralavo.storage.downloader.DownloadResult;
import com.dralavo.storage.downloader.FileCallback;
import com.dralavo.storage.downloader.FileDownloader;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.serverapi.QueryResponse;
import com.yy.bi.videoeditor.serverapi.TokenResponse;
import com.yy.bi.videoeditor.serverapi.UploadResponse;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.JsonReplaceUtils;
import com.yy.bi.videoeditor.util.TextWrapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.athena.klog.api.KLog;
import tv.athena.util.NetworkUtils;
import tv.athena.util.RuntimeInfo;

/**
 * 线上处理逻辑
 */
public class InputServerHandler<T extends BaseInputComponent<?>> extends InputComponentHandler<T> {

    private static final String TAG = "InputServerHandler";

    /**
     * Used only to look up localized error strings.
     */
    private Context appContext;

    /**
     * Base directory for the param localPath and effectPath values, which are all stored relative
     * to it.
     */
    private String resDir;

    /**
     * Taken once in the constructor. When it is null, every component passes through without
     * server work.
     */
    private ServerAPIService serverApi;

    public InputServerHandler(Context context, String resDir) {
        this.appContext = context.getApplicationContext();
        this.resDir = resDir;
        this.serverApi = VeServices.getInstance().getServerApiService();
    }

    @Override
    void handleBySelf(@NonNull T component, OnHandleListener listener) {
        if (serverApi == null) {
            // 服务未实现，直接退出处理流程
            handleOrNext(component, listener);
            return;
        }

        InputBean inputBean = component.getInputBean();

        // no need to process
        if (!needsServerProcessing(inputBean)) {
            KLog.info(TAG, "handleBySelf() no need to process.");
            handleOrNext(component, listener);
            return;
        }

        // process on thread
        KLog.info(TAG, "handleBySelf() runInPoolThread.");
        // Uploading, polling with sleeps and downloading all block, so the whole sequence runs on
        // a pool thread. Completion or error is then signalled from that thread or from the
        // download callback.
        TaskExecutor.execute(() -> processServerTask(component, inputBean, listener));
    }

    /**
     * Requires a non-empty AI type and both configs with at least one param. For example, an
     * output config with an empty params list skips server processing entirely.
     */
    private boolean needsServerProcessing(InputBean inputBean) {
        InputBean.ServerInputCfg serverInputCfg = inputBean.serverInputCfg;
        InputBean.ServerOutputCfg serverOutputCfg = inputBean.serverOutputCfg;
        return !TextUtils.isEmpty(inputBean.serverAiType)
                && serverInputCfg != null
                && serverOutputCfg != null
                && serverInputCfg.params != null
                && serverInputCfg.params.size() > 0
                && serverOutputCfg.params != null
                && serverOutputCfg.params.size() > 0;
    }

    /**
     * 根据设置的参数进行处理
     */
    private void processServerTask(T component, InputBean inputBean, OnHandleListener listener) {
        // params prepare
        InputBean.ServerInputCfg serverInputCfg = inputBean.serverInputCfg.copy();
        // Fills text params from the component and rewrites file params to absolute paths in the
        // copy. A false result means the error has already been reported.
        if (!prepareInputParams(serverInputCfg, component, listener)) {
            return;
        }

        // upload
        if (hasFileParam(serverInputCfg)) {
            // Uploading only happens when at least one param is a file; text-only inputs go
            // straight to the request.
            if (!uploadFileParams(serverInputCfg, component, listener)) {
                return;
            }
        }

        // check cancel
        if (listener.isCanceled()) {
            // Returns silently; the listener has been cancelled, so neither onError nor
            // handleOrNext is called.
            return;
        }

        // This copy receives the content and remoteUrl values while polling, and is then used for
        // downloading and text application.
        InputBean.ServerOutputCfg serverOutputCfg = inputBean.serverOutputCfg.copy();

        // request
        String token = requestServerTask(inputBean.serverAiType, serverInputCfg, component, listener);
        // A null token means the request failed and was already reported. An empty string means
        // the request succeeded but the server returned no token.
        if (token == null) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            // An empty token is reported as a network error when the device is offline, and
            // otherwise as an invalid token with a statistics event.
            if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.sAppContext)) {
                reportError("Network error, Make failed. token null.", component, listener);
            } else {
                VeServices.getInstance().getStatisticsSrv().onEvent("ServerApiFailed", "token_invalid");
                reportError("Make failed. token invalid.", component, listener);
            }
            return;
        }

        // query result
        if (!pollTaskResult(token, serverOutputCfg, component, listener)) {
            return;
        }

        // generate ouput
        downloadOutputs(token, serverOutputCfg, component, listener);
    }

    /**
     * Advances the chain only when a listener exists.
     */
    private void finishHandle(T component, OnHandleListener listener) {
        if (listener != null) {
            handleOrNext(component, listener);
        }
    }

    /**
     * 准备参数，并没有提交上去，在这里判断准备的文件能不能读到，
     */
    private boolean prepareInputParams(InputBean.ServerInputCfg serverInputCfg, T component, OnHandleListener listener) {
        // A text param takes the component's value only when the component is an
        // InputStringComponent; other text params keep their configured content. The first missing
        // file stops preparation, with its absolute path in the message.
        for (InputBean.ServerInputCfg.Param p : serverInputCfg.params) {
            if (p.isTextType() && component instanceof InputStringComponent) {
                p.content = ((InputStringComponent) component).getValue();
            } else if (p.isFileType()) {
                String absPath = VideoEditOptions.getResAbsolutePath(resDir, p.localPath);
                if (!new File(absPath).exists()) {
                    KLog.error(TAG, "prepareData() file not exist");
                    reportError(String.format("%s is not Exist, please check it.", absPath), component, listener);
                    return false;
                } else {
                    p.localPath = absPath;
                }
            }
        }
        return true;
    }

    /**
     * 上传文件
     */
    private boolean uploadFileParams(InputBean.ServerInputCfg serverInputCfg, T component, OnHandleListener listener) {
        // Files are uploaded one at a time in param order. File params without a localPath are
        // skipped. A response counts as successful only when it is flagged successful, has data,
        // and has an http or https URL; the first failure aborts the remaining uploads.
        for (InputBean.ServerInputCfg.Param p : serverInputCfg.params) {
            if (p.isFileType()) {
                if (p.localPath == null) {
                    continue;
                }

                File f = new File(p.localPath);
                UploadResponse res = serverApi.upload(f);
                if (res.isSuccess() && res.data != null && URLUtil.isNetworkUrl(res.data.url)) {
                    p.remoteUrl = res.data.url;
                } else {
                    KLog.error(TAG, "upload() code=" + res.code + ", msg=" + res.msg);
                    reportError("Failed to upload file." + "(" + res.code + ")", component, listener);
                    VeServices.getInstance().getStatisticsSrv().onEvent("ServerApiFailed", "upload_error_" + res.code);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean hasFileParam(InputBean.ServerInputCfg config) {
        for (InputBean.ServerInputCfg.Param p : config.params) {
            if (p.isFileType()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 提交处理任务
     */
    private String requestServerTask(String aiType, InputBean.ServerInputCfg serverInputCfg, T component, OnHandleListener listener) {
        // Returns null after reporting a failed or data-less response. It returns "" when data
        // exists but its token is null, and otherwise returns the token.
        TokenResponse res = serverApi.requestApi(aiType, serverInputCfg);
        if (!res.isSuccess()) {
            KLog.error(TAG, "request() code=" + res.code + ", msg=" + res.msg);
            reportError("Request error. " + res.msg + "(" + res.code + ")" + ".", component, listener);
            VeServices.getInstance().getStatisticsSrv().onEvent("ServerApiFailed", "request_error_" + res.code);
            return null;
        }

        if (res.data == null) {
            KLog.error(TAG, "request() res.data == null");
            reportError("Network error. " + res.msg + "(" + res.code + ")" + ".", component, listener);
            VeServices.getInstance().getStatisticsSrv().onEvent("ServerApiFailed", "request_data_null_" + res.code);
            return null;
        }

        return res.data.token == null ? "" : res.data.token;
    }

    /**
     * 查询处理结果
     */
    private boolean pollTaskResult(String token, InputBean.ServerOutputCfg serverOutputCfg, T component, OnHandleListener listener) {
        // Each pass queries once. A success with params and nextCheck <= 0 applies the results.
        // nextCheck > 0 sleeps and retries. Anything else, including a success without params and
        // with no further check, is reported as a failure. Cancellation ends the loop and returns
        // false without a report.
        while (!listener.isCanceled()) {
            QueryResponse res = serverApi.query(token);

            int nextCheck = res.getNextCheck();
            if (res.isSuccess()) {
                if (res.hasParams() && nextCheck <= 0) {
                    return applyOutputResults(serverOutputCfg, component, listener, res.data.makeResult.params);
                } else if (nextCheck > 0) {
                    // nextCheck is in seconds; for example, 3 sleeps 3000 ms before the next
                    // query.
                    SystemClock.sleep(nextCheck * 1000);
                    continue;
                }
            }

            KLog.error(TAG, "Make failed. " + res.msg + "(" + res.code + ").");
            reportError("Make failed. " + res.msg + "(" + res.code + ").", component, listener);
            VeServices.getInstance().getStatisticsSrv().onEvent("ServerApiFailed", "query_result_" + res.code);
            break;
        }

        return false;
    }

    /**
     * 将处理结果写入输出参数
     */
    private boolean applyOutputResults(InputBean.ServerOutputCfg serverOutputCfg, T component, OnHandleListener listener, List<QueryResponse.MakeParam> tmParams) {
        // Server params are matched to configured output params by case-insensitive name, and only
        // the first match counts. Output params with no match keep their existing values. Any
        // matched param that failed on the server aborts the whole result.
        for (InputBean.ServerOutputCfg.Param p : serverOutputCfg.params) {
            for (QueryResponse.MakeParam tmp : tmParams) {
                if (!p.name.equalsIgnoreCase(tmp.name)) {
                    continue;
                }

                if (tmp.isMakeSuccess()) {
                    if (p.isTextType()) {
                        p.content = tmp.value;
                    } else if (p.isFileType()) {
                        p.remoteUrl = tmp.value;
                    }
                } else {
                    KLog.error(TAG, "Make failed. makeCode=" + tmp.makeCode);
                    reportError("Make Failed(" + tmp.makeCode + ")", component, listener);
                    VeServices.getInstance().getStatisticsSrv().onEvent("ServerApiFailed", "make_code_" + tmp.makeCode);
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * File outputs are collected into two lists kept in step by index: listSaves[i] is the
     * absolute destination and listUrls[i] is its remoteUrl. Text outputs are kept aside for
     * later.
     */
    private void downloadOutputs(String token, InputBean.ServerOutputCfg serverOutputCfg, T component, OnHandleListener listener) {
        List<String> listUrls = new ArrayList<>();
        List<String> listSaves = new ArrayList<>();
        List<InputBean.ServerOutputCfg.Param> textParams = new ArrayList<>();
        for (InputBean.ServerOutputCfg.Param outputParam : serverOutputCfg.params) {
            if (outputParam.isFileType()) {
                listSaves.add(VideoEditOptions.getResAbsolutePath(resDir, outputParam.localPath));
                listUrls.add(outputParam.remoteUrl);
            } else if (outputParam.isTextType()) {
                textParams.add(outputParam);
            }
        }

        // When there are files, text application waits until the downloads finish; otherwise it
        // runs immediately on this thread.
        if (listSaves.size() > 0) {
            downloadAndCacheFiles(token, listSaves, listUrls, textParams, component, listener);
        } else {
            applyTextEffects(textParams, component, listener);
        }
    }

    /**
     * Files download to the destination path plus "_wtptmp", for example "res/out.png_wtptmp", so
     * existing outputs are only replaced once the whole download reports success.
     */
    private void downloadAndCacheFiles(String token, final List<String> listSaves, List<String> listUrls, final List<InputBean.ServerOutputCfg.Param> textParams, final T component, final OnHandleListener listener) {
        final List<String> tmpPaths = new ArrayList<>();
        for (String s : listSaves) {
            tmpPaths.add(s + "_wtptmp");
        }

        FileDownloader.download(token, listUrls, tmpPaths, new FileCallback<DownloadResult>() {
            @Override
            public void onSuccess(Object o, DownloadResult response) {
                if (listener.isCanceled()) {
                    KLog.info(TAG, "downloadAndCacheFile() success, but listener is canceled! ");
                    return;
                }

                KLog.info(TAG, "downloadAndCacheFile() success.");
                // using multi-thread
                TaskExecutor.execute(() -> {
                    for (String s : tmpPaths) {
                        File f = new File(s);
                        // Strips the suffix at its last occurrence to recover the destination, so
                        // "res/out.png_wtptmp" becomes "res/out.png".
                        String saveFile = s.substring(0, s.lastIndexOf("_wtptmp"));
                        File of = new File(saveFile);
                        if (f.exists()) {
                            // The old destination is deleted before the rename. A temp file that
                            // is missing leaves the old destination in place. The results of
                            // delete and renameTo are not checked.
                            if (of.exists()) {
                                of.delete();
                            }
                            f.renameTo(of);
                        }
                    }

                    applyTextEffects(textParams, component, listener);
                });
            }

            @Override
            public void onFailure(Object o, DownloadResult response) {
                if (listener.isCanceled()) {
                    KLog.info(TAG, "downloadAndCacheFile() failed and listener is canceled! ");
                    return;
                }

                // Cancels the remaining transfers of this download before the error is reported.
                FileDownloader.cancel(o);
                KLog.error(TAG, "downloadAndCacheFile() failed. " + response.error.getMessage());
                reportError("Network error, download failed.", component, listener);
                VeServices.getInstance().getStatisticsSrv().onEvent("ServerApiFailed", "network_" + response.error.getClass().getName());
            }
        });
    }

    /**
     * 应用文本到编辑器
     */
    private void applyTextEffects(List<InputBean.ServerOutputCfg.Param> textParams, final T component, final OnHandleListener listener) {
        // Without text outputs, the component finishes right away.
        if (textParams.size() <= 0) {
            finishHandle(component, listener);
            return;
        }

        for (InputBean.ServerOutputCfg.Param p : textParams) {
            // Each text param needs content, an effectPath and at least one key. The first invalid
            // param stops the loop, and effect files written for earlier params remain changed.
            if (p.content == null) {
                KLog.error(TAG, "param.content == null");
                reportError("content is null", component, listener);
                return;
            }

            if (p.effectPath == null || p.keys == null || p.keys.size() <= 0) {
                KLog.error(TAG, "effectPath=" + p.effectPath);
                KLog.error(TAG, "keysSize=" + (p.keys == null ? 0 : p.keys.size()));
                reportError("Params error.", component, listener);
                return;
            }

            String actualPath = VideoEditOptions.getResAbsolutePath(resDir, p.effectPath);
            String strJson = com.yy.bi.videoeditor.utils.FileUtils2.readAsString(actualPath);
            if (strJson == null) {
                KLog.error(TAG, p.effectPath + " can not convert to json");
                reportError(appContext.getString(R.string.video_editor_read_file_error), component, listener);
                return;
            }

            String content = p.content;
            // Wrapping applies only when multiline is 1 and the text is longer than
            // autoWrapLength. For example, 12 characters with autoWrapLength 8 are wrapped, while
            // 8 characters are left as they are.
            if (p.multiline == 1) {
                if (content.length() > p.autoWrapLength) {
                    content = TextWrapUtil.INSTANCE.autoWrap(p.content, p.autoWrapLength);
                }
            }

            try {
                Gson builder = new Gson();
                JsonParser gson = new JsonParser();

                // The keys are round-tripped through Gson into a JsonArray. The effect file's
                // parsed tree is handed to applyReplacements and then serialized back over the
                // same effect file.
                JsonArray keysJsonTree = gson.parse(builder.toJson(p.keys, List.class)).getAsJsonArray();
                JsonElement inputJsonTree = gson.parse(strJson);

                JsonReplaceUtils.applyReplacements(content, inputJsonTree, keysJsonTree);
                com.yy.bi.videoeditor.utils.FileUtils2.writeString(actualPath, builder.toJson(inputJsonTree));
            } catch (Exception e) {
                // Any parse, replace or write exception is logged to the report service and turned
                // into a localized replace-failure error.
                VeServices.getInstance().getReportSrv().logException(e);
                reportError(appContext.getString(R.string.video_editor_replace_word_fail), component, listener);
                return;
            }
        }

        finishHandle(component, listener);
    }

    /**
     * Logs the component's hint key and value for context, then raises onError using the message
     * as both arguments of the VideoEditException.
     */
    private void reportError(String errMsg, T component, OnHandleListener listener) {
        KLog.info(TAG, "materialId" + component.hintKey);
        KLog.info(TAG, "materialName" + component.hintValue);
        KLog.info(TAG, "onError() " + errMsg);
        listener.onError(component, new VideoEditException(errMsg, errMsg));
    }

}
