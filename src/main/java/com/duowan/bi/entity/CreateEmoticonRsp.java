/*
 * Serializable holder of the id string of an emoticon package.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class CreateEmoticonRsp implements Serializable {
    public String emoticonId;
}
