/*
 * Shows one row of emoticon corner-image cells and turns a click on any cell into a single
 * callback carrying that cell, this row's index and the cell's own index. onClick only works as a
 * listener on cells, because it casts the clicked view to EmoticonCornerImgLayout. The two setters
 * push shared state down to the cells held in cornerLayouts.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class EmoticonRowLayout extends LinearLayout implements View.OnClickListener {
    private int visibleCount = 4;
    /**
     * Starts empty, so both setters do nothing until cells are put here; setEditState also stops
     * after visibleCount cells, e.g. with 6 cells only the first 4 change.
     */
    ArrayList<EmoticonCornerImgLayout> cornerLayouts = new ArrayList<EmoticonCornerImgLayout>();
    private OnEmoticonClickListener emoticonClickListener;
    private int rowIndex = 0;

    public EmoticonRowLayout(Context context) {
        this(context, null);
    }

    public EmoticonRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View view) {
        if(emoticonClickListener != null){
            EmoticonCornerImgLayout cornerImgLayout = (EmoticonCornerImgLayout)view;
            emoticonClickListener.emoticonClick((cornerImgLayout), rowIndex, (cornerImgLayout).getIndex());
        }
    }


    public void setAcceptTagResId(int resId){
        for  (int i = 0; i < cornerLayouts.size(); i++ ){
            cornerLayouts.get(i).setAcceptTagResId(resId);
        }
    }

    public void setEditState(boolean isEdited){
        for  (int i = 0; i < cornerLayouts.size() && i < visibleCount; i++){
            cornerLayouts.get(i).setEditState(isEdited);
        }
    }

    public void setEmoticonClickListener(OnEmoticonClickListener emoticonClickListener) {
        this.emoticonClickListener = emoticonClickListener;
    }


    public interface OnEmoticonClickListener{
        public void emoticonClick(EmoticonCornerImgLayout cornerImgLayout, int rowIndex, int colIndex);
    }
}
