/*
 * Declares the three server calls: request a token for a task, upload a file, and query a make job
 * by id.
 */
package com.yy.bi.videoeditor.serverapi;

import com.yy.bi.videoeditor.pojo.InputBean;

import java.io.File;

import tv.athena.annotation.ProguardKeepClass;

@ProguardKeepClass
public interface ServerAPIService {

    TokenResponse requestApi(String taskId, InputBean.ServerInputCfg temp_token);

    UploadResponse upload(File inputFile);

    /**
     * 查询制作图片是否完成
     */
    QueryResponse query(String id);
}
