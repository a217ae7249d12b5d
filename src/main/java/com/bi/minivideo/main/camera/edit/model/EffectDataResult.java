package com.bi.minivideo.main.camera.edit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to an effect list request: the categories with their effects.
 */
public class EffectDataResult {
    public int code;
    public String message;
    public List<EffectCategory> data = new ArrayList<>();
}
