package com.yy.bi.videoeditor.bean;

import java.io.Serializable;

/**
 * A value given in advance to the first input of the form: the text of a string input or the
 * file of an image or video input.
 */
@SuppressWarnings("serial")
public class PresetInputData implements Serializable {
    public String data;
}
