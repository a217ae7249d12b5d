/*
 * Declares no fields or methods; only marks itself Serializable.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class GetEmoticonMsgListRsp implements Serializable {
}
