/*
 * Serializable request holding comment text and a list of image strings.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AddEmoticonCommentRequest implements Serializable {
    public String commentText;
    public ArrayList<String> img;
}
