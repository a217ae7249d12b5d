package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialItem;

/**
 * Keeps a material the user starts making in the user's recently used materials on the server,
 * before the material is generated (so it is listed even when generating fails).
 */
public class DraftSaver {

    public static void save(MaterialItem item) {
        if (item == null) {
            return;
        }
        SaveUsedMaterialRequest.submit(item.bi_id, item.bi_name, item.bi_img, item.bi_cate_type);
    }
}
