/*
 * Serializable pair of a template category id and name, built empty or with both values.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class FaceTemplateCategory implements Serializable {
    public String categoryId;
    public String categoryName;

    public FaceTemplateCategory() {
    }

    public FaceTemplateCategory(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }
}
