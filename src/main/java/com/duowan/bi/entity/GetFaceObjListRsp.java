/*
 * Empty Serializable class: no fields, no methods, no state to carry.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class GetFaceObjListRsp implements Serializable {
}
