/*
 * A RelativeLayout tile showing one emoticon package's cover. The constructor inflates the item
 * layout, caches the cover view and sets the tile background; setData stores the package and loads
 * its cover into that cached view.
 */
package com.duowan.bi.biz.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.biz.comment.bean.EmoticonPackageBean;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class EmojiHistoryItemLayout extends RelativeLayout {

    private SimpleDraweeView coverView;

    public EmoticonPackageBean getData() {
        return data;
    }

    public void setData(EmoticonPackageBean data) {
        // The bean is kept so that getData can return which package this tile shows. Its cover is
        // read from it right after, so the argument must not be null.
        this.data =  data;
        ImageSelectorUtil.loadImage(coverView,this.data.mCover);
    }

    private EmoticonPackageBean data;

    public EmojiHistoryItemLayout(Context context) {
        this(context,null);
    }

    public EmojiHistoryItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fw_history_emoji_layout,this);
        coverView = findViewById(R.id.emoji_sdv);

        setBackgroundResource(R.drawable.fw_history_emoji_layout_bg_shape);
    }
}
