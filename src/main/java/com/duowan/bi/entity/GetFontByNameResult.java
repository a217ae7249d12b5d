/*
 * Serializable record of an int code, a name and a font_path string.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class GetFontByNameResult implements Serializable {
    public int code;
    public String name;
    public String font_path;
}
