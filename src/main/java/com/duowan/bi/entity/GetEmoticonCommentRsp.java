/*
 * Serializable type with no fields or methods; instances hold no data.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class GetEmoticonCommentRsp implements Serializable {
}
