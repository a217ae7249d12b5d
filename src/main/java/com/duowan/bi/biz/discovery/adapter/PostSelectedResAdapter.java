/*
 * List adapter for a grid of resources picked for a post, where each bean's mType chooses the
 * overlays: 0 shows only the add button, 1 shows the cover with delete, 2 shows cover, play and
 * delete. Delete taps go through one shared listener that reads the row position from the delete
 * button's tag and hands it to OnItemDelListener. getUploadedResources returns every entry that is
 * not the add placeholder.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 备选资源适配器
 */
public class PostSelectedResAdapter extends BaseListAdapter<PostSelectedResourceBean> {
    /**
     * Shared by all rows; the position comes from the tag written in getView on every bind, so it
     * follows recycled views. Without a listener set, taps do nothing.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer stored by getView.
            int position = (int) v.getTag();
            if (itemDelListener != null) {
                itemDelListener.itemDel(position);
            }
        }
    };
    private PostSelectedResAdapter.OnItemDelListener itemDelListener;

    public PostSelectedResAdapter(Context context) {
        super(context);
    }

    /**
     * Receives the adapter position of the tapped row; removing the item is left to the
     * implementer.
     */
    public interface OnItemDelListener {
        void itemDel(int position);
    }

    /**
     * Builds a new list each call, keeping order and dropping type-0 entries.
     */
    public ArrayList<PostSelectedResourceBean> getUploadedResources() {
        ArrayList<PostSelectedResourceBean> list = new ArrayList<>();
        List<PostSelectedResourceBean> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).mType != 0) {
                list.add(items.get(i));
            }
        }
        return list;
    }

    /**
     * Inflates and tags a ResViewHolder only when there is no convertView; otherwise it reuses the
     * holder from the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResViewHolder resViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.post_selected_res_item, parent, false);
            resViewHolder = new ResViewHolder(convertView);
            convertView.setTag(resViewHolder);
        } else {
            resViewHolder = (ResViewHolder) convertView.getTag();
        }

        PostSelectedResourceBean item = getItem(position);
        // An mType other than 0, 1 or 2 matches no case, so the recycled view keeps its previous
        // visibilities.
        switch (item.mType) {
            case 0:
                resViewHolder.coverImage.setVisibility(View.GONE);
                resViewHolder.addButton.setVisibility(View.VISIBLE);
                resViewHolder.playButton.setVisibility(View.GONE);
                resViewHolder.delButton.setVisibility(View.GONE);
                break;
            case 1:
                resViewHolder.coverImage.setVisibility(View.VISIBLE);
                resViewHolder.addButton.setVisibility(View.GONE);
                resViewHolder.playButton.setVisibility(View.GONE);
                resViewHolder.delButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                resViewHolder.coverImage.setVisibility(View.VISIBLE);
                resViewHolder.addButton.setVisibility(View.GONE);
                resViewHolder.playButton.setVisibility(View.VISIBLE);
                resViewHolder.delButton.setVisibility(View.VISIBLE);
                break;
        }
        // Written for every type, including type 0 where the button is hidden.
        resViewHolder.delButton.setTag(position);
        resViewHolder.delButton.setOnClickListener(deleteClickListener);
        // Runs even for type 0, while the cover is hidden.
        ImageSelectorUtil.loadImage(resViewHolder.coverImage, item.mPath);

        return convertView;
    }

    class ResViewHolder {
        View delButton;
        View addButton;
        View playButton;
        SimpleDraweeView coverImage;

        public ResViewHolder(View root) {
            delButton = root.findViewById(R.id.btn_del_res);
            addButton = root.findViewById(R.id.btn_add_res);
            playButton = root.findViewById(R.id.btn_play_video);
            coverImage = (SimpleDraweeView) root.findViewById(R.id.res_cover);

            // Cell side is a third of the screen width after subtracting 28.0f through dip2px; for
            // example a width of 1080 with dip2px returning 84 gives (1080 - 84) / 3 = 332.
            int imageWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(context, 28.0f)) / 3;
            // Width and height are equal, so each cell is square.
            root.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
        }
    }

    public void setOnItemDelListener(PostSelectedResAdapter.OnItemDelListener itemDelListener) {
        this.itemDelListener = itemDelListener;
    }
}
