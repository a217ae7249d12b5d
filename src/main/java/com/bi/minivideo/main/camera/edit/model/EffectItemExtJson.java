package com.bi.minivideo.main.camera.edit.model;

/**
 * The extra settings of an effect: the device class it needs ("high" for high-end devices).
 */
public class EffectItemExtJson {
    public String dependOnDevice;
}
