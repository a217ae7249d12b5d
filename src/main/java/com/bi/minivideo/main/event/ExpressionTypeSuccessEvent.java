/*
 * A Sly message carrying the fetched expression kinds; the list passed in is kept and returned as
 * the same object, not a copy.
 */
package com.bi.minivideo.main.event;

import com.bi.minivideo.main.expression.ExpressionTypeInfo;

import java.util.ArrayList;

import tv.athena.core.sly.SlyMessage;

/**
 * The expression list arrived: its kinds, in the server's order.
 */
public class ExpressionTypeSuccessEvent implements SlyMessage {
    private final ArrayList<ExpressionTypeInfo> typeList;

    public ExpressionTypeSuccessEvent(ArrayList<ExpressionTypeInfo> typeList) {
        this.typeList = typeList;
    }

    public ArrayList<ExpressionTypeInfo> getTypeList() {
        return typeList;
    }
}
