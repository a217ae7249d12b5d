/*
 * Serializable type that declares no fields or methods at all.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class MaterialPicLockShareRsp implements Serializable {
}
