package com.duowan.bi.tool.bean;

import java.io.Serializable;

/**
 * One part of a custom material as the user laid it out; the list is saved with the material as
 * JSON.
 */
public class CustomMaterialInfo implements Serializable {
}
