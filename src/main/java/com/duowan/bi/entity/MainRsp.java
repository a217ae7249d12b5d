package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The head of the home page: banners, categories and materials.
 */
public class MainRsp implements Serializable {
    public ArrayList<MainBanner> banner;
    public ArrayList<MainCategory> category;
    public ArrayList<MaterialItem> list;
}
