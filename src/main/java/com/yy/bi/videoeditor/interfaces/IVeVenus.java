package com.yy.bi.videoeditor.interfaces;

import android.graphics.Bitmap;

/**
 * 组件内用来做图像分割、抠图等处理的方法
 */
public interface IVeVenus {
    /**
     * 检测venus在指定路径下需要用的模型
     *
     * @param modelDir  放置模型文件夹的路径
     * @param modelName venus支持的模型名称，可以填写多个，最少要一个
     */
    boolean detectFaceData(String modelDir, String... modelName);

    /**
     * 获取Venus模型的Name
     */
    String[] getVenusModelFiles();

    /**
     * 获取venus处理后的人像遮罩图
     *
     * @param bitmap 原始图片
     * @return 人像遮罩图
     */
    Bitmap fetchSegmentMask(Bitmap bitmap, boolean isExternal);

    /**
     * 传入猫狗分割的图片，返回猫狗的遮罩图
     *
     * @param bitmap 原始图片
     * @return 猫狗遮罩图
     */
    Bitmap fetchCatDogMask(Bitmap bitmap, boolean isExternal);


    /**
     * 抠图
     *
     * @param originalBitmap 原始图片
     * @return 去除背景后的图片
     */
    Bitmap removeBackground(Bitmap originalBitmap);


    /**
     * 获取人脸关键点
     *
     * @param facePoints 原始图片
     * @return 关键点数据
     */
    Object getLandmarks(Bitmap facePoints);

    /**
     * 获取衣服的遮罩图
     *
     * @param originalBitmap 原始图片
     * @param isExternal     外部传进来的Bitmap需要用到Matrix处理下
     * @return 遮罩图
     */
    Bitmap fetchClothes(Bitmap originalBitmap, boolean isExternal);

    /**
     * 获取衣服的遮罩图
     *
     * @param originalBitmap 原始图片
     * @return 遮罩图
     */
    Bitmap fetchClothes(Bitmap originalBitmap);

    /**
     * 获取头部的遮罩图
     *
     * @param originalBitmap 原始图片
     * @return 遮罩图
     */
    Bitmap fetchHead(Bitmap originalBitmap);

    /**
     * 获取天空的遮罩图
     *
     * @param originalBitmap 原始图片
     * @param isExternal     外部传进来的Bitmap需要用到Matrix处理下
     * @return 遮罩图
     */
    Bitmap fetchSky(Bitmap originalBitmap, boolean isExternal);

    /**
     * 获取天空的遮罩图
     *
     * @param originalBitmap 原始图片
     * @return 遮罩图
     */
    Bitmap fetchSky(Bitmap originalBitmap);

    /**
     * 获取头发的遮罩图
     *
     * @param originalBitmap 原始图片
     * @param isExternal     外部传进来的Bitmap需要用到Matrix处理下
     * @return 遮罩图
     */
    Bitmap fetchHair(Bitmap originalBitmap, boolean isExternal);

    /**
     * 获取头发的遮罩图
     *
     * @param originalBitmap 原始图片
     * @return 遮罩图
     */
    Bitmap fetchHair(Bitmap originalBitmap);
}
