/*
 * Serializable wrapper around a single list of strings named detail.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HotKeywordsBean implements Serializable {
    public ArrayList<String> detail;
}
