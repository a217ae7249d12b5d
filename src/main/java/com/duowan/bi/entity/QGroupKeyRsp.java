/*
 * Serializable type with no fields or methods of its own.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class QGroupKeyRsp implements Serializable {
}
