/*
 * Serializable type without fields or methods, so every instance is alike.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class GetFaceCategoryRsp implements Serializable {
}
