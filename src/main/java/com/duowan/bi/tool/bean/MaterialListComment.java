/*
 * Wraps a CommentEx as one row of a multi-type comment list, with the row type reported by
 * getItemType plus optional label text and nesting level.
 */
package com.duowan.bi.tool.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.duowan.bi.wup.ZB.CommentEx;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class MaterialListComment implements MultiItemEntity {
    @Retention(RetentionPolicy.SOURCE)
    @interface CommentType {
    }

    public String text;
    public CommentEx comment;
    public int itemType;
    public int level;

    public MaterialListComment(int itemType, String text, CommentEx comment) {
        this.itemType = itemType;
        this.text = text;
        this.comment = comment;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns null, not an empty list, for null or empty input. Otherwise null entries are
     * skipped, and each comment gets the hot flag written into the CommentEx itself and is wrapped
     * as a type 2 row with empty text, the comment row type in CommentAdapter.
     */
    public static ArrayList<MaterialListComment> fromComments(ArrayList<CommentEx> vComment, int iIsHotComment) {
        if (vComment != null && vComment.size() > 0) {
            ArrayList<MaterialListComment> listComments = new ArrayList<>();
            for (CommentEx comment : vComment) {
                if (comment == null) {
                    continue;
                }
                comment.iIsHotComment = iIsHotComment;
                listComments.add(new MaterialListComment(2, "", comment));
            }
            return listComments;
        }
        return null;
    }

}
