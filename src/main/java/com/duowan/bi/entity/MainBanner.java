package com.duowan.bi.entity;

import com.duowan.bi.wup.ZB.Draft;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A banner: img, text, and what a click does (action 2 opens or downloads app_package, else url).
 */
public class MainBanner implements Serializable {
    private static final String NEWS_PAGE_URL = "http://share.example/app/index.php?r=binews/news&id=";

    public String img;
    public String text;
    public String url;
    public int action;
    public String app_name;
    public String app_package;
    public String class_name;

    /**
     * Banners from selected news drafts: the first picture of each, opening the draft's news page.
     */
    public static ArrayList<MainBanner> instance(List<Draft> drafts) {
        ArrayList<MainBanner> banners = new ArrayList<>();
        if (drafts != null) {
            for (Draft draft : drafts) {
                if (draft == null) {
                    continue;
                }
                MainBanner banner = new MainBanner();
                banner.img = draft.vPic != null && !draft.vPic.isEmpty() ? draft.vPic.get(0) : null;
                banner.url = NEWS_PAGE_URL + draft.lDraftId;
                banners.add(banner);
            }
        }
        return banners;
    }
}
