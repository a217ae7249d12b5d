/*
 * Declares no members; a Serializable class whose instances hold no data.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class PostEmoticonCommentFavorRsp implements Serializable {
}
