/*
 * Lists the users who collected an emoticon. Each row shows a nickname and an avatar loaded from
 * the response's icon URL. Rows are recycled through a holder kept in the view tag, and the
 * divider under the last row is hidden so the list ends without a trailing line.
 */
package com.duowan.bi.doutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.entity.EmoticonCollectorRsp;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class EmoticonCollectorAdapter extends BaseListAdapter<EmoticonCollectorRsp> {

    public EmoticonCollectorAdapter(Context c) {
        super(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectorHolder collectorHolder=null;
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.emoticon_collecter_item,parent,false);
            collectorHolder=new CollectorHolder(convertView);
            convertView.setTag(collectorHolder);
        }else{
            collectorHolder=(CollectorHolder) convertView.getTag();
        }

        EmoticonCollectorRsp collector=getItem(position);
        collectorHolder.nameText.setText(collector.sNickname);
        ImageSelectorUtil.loadImage(collectorHolder.avatar, collector.sIcon);
        // Visibility is set in both branches, because a view that was last may be reused in the
        // middle of the list, and the reverse.
        if (position == items.size() - 1) {
            collectorHolder.divider.setVisibility(View.GONE);
        } else {
            collectorHolder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Looks up the avatar, name and divider views once per inflated row, so later binds skip
     * findViewById.
     */
    private class CollectorHolder{
        SimpleDraweeView avatar;
        TextView nameText;
        View divider;
        public CollectorHolder(View view) {
            avatar=(SimpleDraweeView) view.findViewById(R.id.user_icon);
            nameText=(TextView) view.findViewById(R.id.user_name);
            divider=view.findViewById(R.id.divider);
        }
    }
}
