/*
 * Serializable download outcome: a success flag, the file and a message, set through either
 * constructor.
 */
package com.duowan.bi.entity;

import java.io.File;
import java.io.Serializable;

public class DownloadResult implements Serializable {
    public boolean res;
    public File file;
    public String msg;

    /**
     * Leaves res false and file and msg null.
     */
    public DownloadResult() {
    }

    public DownloadResult(boolean res, File file, String msg) {
        this.res = res;
        this.file = file;
        this.msg = msg;
    }
}
