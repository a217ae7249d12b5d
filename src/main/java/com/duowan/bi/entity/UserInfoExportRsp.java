/*
 * Serializable response holder that carries one public URL string.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class UserInfoExportRsp implements Serializable {
    public String url;
}
