/*
 * Compound list item that inflates its own layout into this LinearLayout and keeps a reference
 * only to the duration label, which setCoverTotalTime fills or hides.
 */
package com.duowan.bi.discover.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.duowan.bi.R;
import com.duowan.bi.utils.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class NewsHorListItemView extends LinearLayout {

    private TextView totalTimeView;

    public NewsHorListItemView(Context context) {
        this(context, null);
    }

    public NewsHorListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LinearLayout.inflate(context, R.layout.news_hor_list_item_layout, this);
        SimpleDraweeView videoCover = findViewById(R.id.video_cover_sdv);
        TextView videoTitle = findViewById(R.id.news_title_tv);
        totalTimeView = findViewById(R.id.total_time_tv);
        findViewById(R.id.video_cover_area);
        findViewById(R.id.play_btn_iv);
    }

    /**
     * 设置视频时长
     */
    private void setCoverTotalTime(final int playTime) {
        // playTime is in seconds and is scaled to milliseconds for TimeUtils.formatDuration. Zero
        // or a negative value gives an empty string, which hides the label with GONE so it takes
        // no space in the layout.
        String value;
        if (playTime <= 0) {
            value = "";
        } else {
            value = TimeUtils.formatDuration(playTime * 1000);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(value);
            totalTimeView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        }
    }
}
