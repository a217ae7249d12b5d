/*
 * Serializable type that declares nothing of its own, fields or methods.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class GetFloatWindowIconRsp implements Serializable {
}
