/*
 * Empty Serializable class with no fields or methods.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class ContributeRsp implements Serializable {
}
