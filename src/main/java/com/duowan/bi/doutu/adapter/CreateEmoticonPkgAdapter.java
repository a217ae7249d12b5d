/*
 * Feeds a draggable three-column grid of emoticon package items and makes every cell a square, so
 * that three cells plus four 10dp gaps fill the screen width. getView either reuses a view or
 * inflates the item layout, and keeps a holder in the view's tag. It then hands the bean at that
 * position, the position itself and the click listener to the item view to bind.
 */
package com.duowan.bi.doutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.EmoticonPkgBean;
import com.duowan.bi.doutu.view.CreateEmoticonPkgItemView;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.draggridview.DragGridBaseAdapter;

public class CreateEmoticonPkgAdapter extends DragGridBaseAdapter<EmoticonPkgBean> {

    private CreateEmoticonPkgItemView.OnEmoticonClickListener clickListener;

    private final int itemSize;

    public CreateEmoticonPkgAdapter(Context c){
        super(c,3);
        int padding=ScreenUtil.dip2px(c,10.0F);
        // Example: on a 1080px-wide screen at 3x density the padding is 30px, so itemSize is
        // (1080-120)/3 = 320px. Integer division drops any remainder.
        itemSize=(c.getResources().getDisplayMetrics().widthPixels-padding*4)/3;
    }

    public void setOnEmoticonClickListener(CreateEmoticonPkgItemView.OnEmoticonClickListener listener) {
        this.clickListener=listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PkgItemHolder itemHolder=null;
        if(convertView!=null){
            // The holder is stored as the tag when the view is first inflated, so a recycled view
            // always carries one.
            itemHolder=(PkgItemHolder)convertView.getTag();
        }else{
            convertView=LayoutInflater.from(getContext()).inflate(R.layout.create_doutu_pkg_list_item_layout,parent,false);
            itemHolder=new PkgItemHolder(convertView,itemSize);
            convertView.setTag(itemHolder);
        }
        bindItem(position,itemHolder);
        return convertView;
    }

    private void bindItem(int position,PkgItemHolder itemHolder){
        EmoticonPkgBean data=items.get(position);
        itemHolder.itemView.bindData(data,position,clickListener);
    }

    private class PkgItemHolder{
        CreateEmoticonPkgItemView itemView;

        PkgItemHolder(View view,int itemSize){
            // The inflated layout's root must be a CreateEmoticonPkgItemView or this cast fails.
            // The square layout params are set once per inflated view, not on every bind.
            itemView=(CreateEmoticonPkgItemView)view;
            AbsListView.LayoutParams params=new AbsListView.LayoutParams(itemSize,itemSize);
            itemView.setLayoutParams(params);
        }
    }
}
