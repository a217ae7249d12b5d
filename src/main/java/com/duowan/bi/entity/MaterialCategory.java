/*
 * Serializable pair of strings: a type and its name.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class MaterialCategory implements Serializable {
    public String type;
    public String name;
}
