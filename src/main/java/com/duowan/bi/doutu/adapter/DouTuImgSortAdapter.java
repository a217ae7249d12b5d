/*
 * Shows a row of category headers for the image sort screen and tracks which one is selected.
 * Tapping a header asks the owning activity to scroll its list to that category, records the index
 * and redraws. Only the selected header gets the dark text and the visible underline; the others
 * get the yellow text and a hidden underline.
 */
package com.duowan.bi.doutu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.doutu.DouTuImgSortActivity;
import com.duowan.bi.entity.DouTuHotImgSort;

public class DouTuImgSortAdapter extends BaseListAdapter<DouTuHotImgSort> {

    private DouTuImgSortActivity activity;
    /**
     * Starts at 0, so the first header is drawn as selected before any tap.
     */
    private int selectedIndex;

    protected DouTuImgSortAdapter(DouTuImgSortActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SortHeaderHolder headerHolder=null;
        if(convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.doutu_img_sort_header_list_item_layout,parent,false);
            // The holder's constructor stores itself as the view's tag, and the recycled branch
            // below reads it back from there.
            headerHolder = new SortHeaderHolder(convertView);
        }else {
            headerHolder = (SortHeaderHolder) convertView.getTag();
        }
        headerHolder.nameText.setText(items.get(position).name);
        // Both branches set the color and the underline, because a recycled header may last have
        // been drawn in the other state.
        if(selectedIndex==position){
            headerHolder.nameText.setTextColor(0xFF262626);
            headerHolder.underline.setVisibility(View.VISIBLE);
        }else{
            headerHolder.nameText.setTextColor(0xFFC6A500);
            headerHolder.underline.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on every bind, because the captured position changes when the view
        // is recycled for another header.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.scrollListToSort(position);
                selectedIndex=position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private static class SortHeaderHolder{
        TextView nameText;
        View underline;
        SortHeaderHolder(View view){
            nameText=(TextView) view.findViewById(R.id.sort_name_tv);
            underline=view.findViewById(R.id.sort_name_underline);
            view.setTag(this);
        }
    }
}
