/*
 * Serializable pair of a string id and a name.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class TuKuCate implements Serializable {
    public String id;
    public String name;
}
