/*
 * An empty Serializable class with no fields or methods.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class WeiXinSwitchVideo implements Serializable {
}
