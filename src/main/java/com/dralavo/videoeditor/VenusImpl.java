/*
 * Hands the editor's image-analysis calls (face detection, segmentation masks, cut-outs, landmarks
 * and background removal) to a Venus service fetched from the Axis registry at construction.
 * Arguments and results pass through unchanged. Model file names come from a separate resource
 * service that is looked up on each call.
 */
package com.dralavo.videoeditor;

import android.graphics.Bitmap;

import com.bralevex.vfly.VenusResourceService;
import com.bralevex.vfly.VenusService;
import com.yy.bi.videoeditor.interfaces.IVeVenus;

class VenusImpl implements IVeVenus {
    /**
     * Set once in the constructor and shared by every delegating method.
     */
    private VenusService venusService;

    VenusImpl() {
        venusService = tv.athena.core.axis.Axis.INSTANCE.getService(VenusService.class);
    }

    /**
     * 检测人脸
     */
    @Override
    public boolean detectFaceData(String modelPath, String... paths) {
        return venusService.detectFaceData(modelPath, paths);
    }

    /**
     * 图像分割接口
     *
     * @param bitmap 原始图片
     */
    @Override
    public Bitmap fetchSegmentMask(Bitmap bitmap, boolean isRefSkin) {
        return venusService.fetchSegmentMask(bitmap, isRefSkin);
    }


    /**
     * 头部抠图
     */
    @Override
    public Bitmap fetchHead(Bitmap bitmap) {
        return venusService.fetchHead(bitmap);
    }


    /**
     * 头发抠图
     */
    @Override
    public Bitmap fetchHair(Bitmap bitmap) {
        return venusService.fetchHair(bitmap);
    }


    /**
     * 天空抠图
     */
    @Override
    public Bitmap fetchSky(Bitmap bitmap) {
        return venusService.fetchSky(bitmap);
    }

    /**
     * 服装抠图
     */
    @Override
    public Bitmap fetchClothes(Bitmap bitmap) {
        return venusService.fetchClothes(bitmap);
    }

    /**
     * 猫狗抠图
     *
     * @param bitmap 指定要抠图的图片
     * @return 返回cat类型的mask图
     */
    @Override
    public Bitmap fetchCatDogMask(Bitmap bitmap, boolean isCat) {
        return venusService.fetchCatDogMask(bitmap, isCat);
    }


    /**
     * 获取人脸关键点
     */
    @Override
    public Object getLandmarks(Bitmap bitmap) {
        return venusService.getLandmarks(bitmap);
    }

    /**
     * 通用抠图
     */
    @Override
    public Bitmap removeBackground(Bitmap bitmap) {
        return venusService.removeBackground(bitmap);
    }

    @Override
    public String[] getVenusModelFiles() {
        // Looked up on each call. A missing service or a null model list both give an empty array,
        // so callers never receive null.
        VenusResourceService venusResourceService = tv.athena.core.axis.Axis.INSTANCE.getService(VenusResourceService.class);
        if (venusResourceService == null) return new String[0];
        // Asks for the models already loaded under the venus key.
        String[] models = venusResourceService.getVenusModelHadLoad("venus");
        if (models == null) {
            models = new String[0];
        }
        return models;
    }

    @Override
    public Bitmap fetchClothes(Bitmap bitmap, boolean isRefSkin) {
        // Each isRefSkin overload passes the flag to the matching service overload, so the
        // single-argument forms stay separate calls.
        return venusService.fetchClothes(bitmap, isRefSkin);
    }

    @Override
    public Bitmap fetchHair(Bitmap bitmap, boolean isRefSkin) {
        return venusService.fetchHair(bitmap, isRefSkin);
    }

    @Override
    public Bitmap fetchSky(Bitmap bitmap, boolean isRefSkin) {
        return venusService.fetchSky(bitmap, isRefSkin);
    }
}
