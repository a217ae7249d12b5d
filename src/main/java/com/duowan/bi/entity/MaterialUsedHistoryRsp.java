/*
 * Empty Serializable class; instances carry no fields and no behaviour.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class MaterialUsedHistoryRsp implements Serializable {
}
