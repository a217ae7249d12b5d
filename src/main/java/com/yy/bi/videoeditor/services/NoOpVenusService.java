/*
 * Fallback venus service that VeServices creates when the factory gives none: it has no model
 * files, finds no face, returns null landmarks, and every bitmap method returns its input. Because
 * the same Bitmap object comes back, a caller that recycles the result also recycles its source,
 * and segmentation callers get the original image instead of a mask.
 */
package com.yy.bi.videoeditor.services;

import android.graphics.Bitmap;

import com.yy.bi.videoeditor.interfaces.IVeVenus;

/**
 * 空实现的venus服务
 *
 */
class NoOpVenusService implements IVeVenus {


    @Override
    public String[] getVenusModelFiles() {
        // Returns an empty array rather than null, so callers can loop over it.
        return new String[0];
    }

    @Override
    public boolean detectFaceData(String venusModelFolder, String... picPaths) {
        return false;
    }

    @Override
    public Object getLandmarks(Bitmap resBmp) {
        return null;
    }

    @Override
    public Bitmap removeBackground(Bitmap resBmp) {
        return resBmp;
    }

    @Override
    public Bitmap fetchSegmentMask(Bitmap resBmp, boolean isHuman) {
        return resBmp;
    }

    @Override
    public Bitmap fetchCatDogMask(Bitmap resBmp, boolean isHuman) {
        return resBmp;
    }

    @Override
    public Bitmap fetchSky(Bitmap resBmp) {
        return resBmp;
    }

    @Override
    public Bitmap fetchHair(Bitmap resBmp) {
        return resBmp;
    }

    @Override
    public Bitmap fetchClothes(Bitmap resBmp) {
        return resBmp;
    }

    @Override
    public Bitmap fetchHead(Bitmap resBmp) {
        return resBmp;
    }


    @Override
    public Bitmap fetchSky(Bitmap resBmp, boolean isMaskRefine) {
        return resBmp;
    }

    @Override
    public Bitmap fetchHair(Bitmap resBmp, boolean isMaskRefine) {
        return resBmp;
    }

    @Override
    public Bitmap fetchClothes(Bitmap resBmp, boolean isMaskRefine) {
        return resBmp;
    }
}
