/*
 * Binds one list row of up to three emoticon images for the detail list and can show a fold/unfold
 * button in it. The adapter pushes the unfold mode, the row index, the total count and the
 * callbacks before each bind. bind then resets the placeholders and fills the three image slots,
 * wiring clicks only on slots that hold an image. Image clicks go to the listener kept in the base
 * class, together with the bound row; unfold clicks go to the adapter's unfold callback.
 */
package com.duowan.bi.doutu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.doutu.view.EmoticonCornerImgLayout;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.ContentItem;

import java.util.List;

public class EmoticonRowHolder extends EmoticonRowHolderBase {
    EmoticonCornerImgLayout firstImage;
    EmoticonCornerImgLayout secondImage;
    EmoticonCornerImgLayout thirdImage;
    View topDivider;
    private final int imageSize;
    private final int imageMargin;

    private int unfoldMode=-1;//为0时在unfoldRowIndex行显示收起展开按钮
    private int unfoldRowIndex=2;//收起展开按钮所在行
    View unfoldButton;
    TextView unfoldText;
    private EmoticonDetailListAdapter.OnChangeUnfoldStateCallback unfoldStateCallback;

    private View.OnClickListener emoticonClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (emoticonClickListener != null)
                emoticonClickListener.onEmoticonClick(v, boundComment, ((EmoticonCornerImgLayout) v).getIndex());
        }
    };

    private int totalCount;

    public EmoticonRowHolder(Context context, EmoticonDetailListAdapter adapter, View itemView) {
        super(context,adapter,itemView);
        Resources res = context.getResources();
        imageMargin = ScreenUtil.dip2px(context, 10.0F);
        // Same sizing as the package grid: the screen width minus four 10dp gaps, split in three.
        // On a 1080px-wide screen at 3x density that is 320px per image.
        imageSize = (res.getDisplayMetrics().widthPixels - imageMargin * 4) / 3;

        firstImage = (EmoticonCornerImgLayout)itemView.findViewById(R.id.emoticon0);
        secondImage = (EmoticonCornerImgLayout)itemView.findViewById(R.id.emoticon1);
        thirdImage = (EmoticonCornerImgLayout)itemView.findViewById(R.id.emoticon2);
        topDivider = itemView.findViewById(R.id.divider_top);

        unfoldButton=itemView.findViewById(R.id.unfold_all_emoticon_btn);
        unfoldText= (TextView) itemView.findViewById(R.id.unfold_all_emoticon_text);

        // A single params object is shared by all three images, so each gets the same square size
        // and the same left margin.
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageLp.leftMargin = imageMargin;
        firstImage.setLayoutParams(imageLp);
        secondImage.setLayoutParams(imageLp);
        thirdImage.setLayoutParams(imageLp);

        firstImage.setAcceptTagImageAndLayout(R.drawable.emoticon_detail_img_accept_tag_icon,0,0);
        secondImage.setAcceptTagImageAndLayout(R.drawable.emoticon_detail_img_accept_tag_icon,0,0);
        thirdImage.setAcceptTagImageAndLayout(R.drawable.emoticon_detail_img_accept_tag_icon,0,0);
    }

    public void setUnfoldRowIndex(int rowIndex) {
        this.unfoldRowIndex=rowIndex;
    }

    public void setUnfoldMode(int mode) {
        this.unfoldMode=mode;
    }

    public void bind(MaterialListComment emoticonRow, int position, boolean isLast) {
        this.boundComment = emoticonRow;

        showPlaceholders();

        bindImages(emoticonRow, position);
    }

    private void showPlaceholders() {
        firstImage.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        secondImage.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        thirdImage.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
    }

    public void setOnChangeUnfoldStateCallback(EmoticonDetailListAdapter.OnChangeUnfoldStateCallback callback) {
        this.unfoldStateCallback=callback;
    }

    private int bindImages(MaterialListComment emoticonRow, int position) {
        topDivider.setVisibility(View.GONE);

        ContentItem image0 = null, image1 = null, image2 = null;
        // A missing comment or an empty image list hides the whole row and returns 0.
        if (emoticonRow == null || emoticonRow.comment == null) {
            itemView.setVisibility(View.GONE);
            return 0;
        }

        List<ContentItem> items = emoticonRow.comment.vItem;
        if (items == null||items.size() == 0) {
            itemView.setVisibility(View.GONE);
            return 0;
        }

        itemView.setVisibility(View.VISIBLE);

        int imageCount = items.size();
        // Listeners are cleared first so that a recycled row does not keep click handling on slots
        // that are now empty.
        firstImage.setOnClickListener(null);
        secondImage.setOnClickListener(null);
        thirdImage.setOnClickListener(null);
        // The cases fall through without break: three images fill slots 2, 1 and 0, and two images
        // fill 1 and 0. A count above three matches no case, so all three slots stay empty while
        // the row stays visible.
        switch (imageCount) {
            case 3:
                image2 = items.get(2);
                thirdImage.setOnClickListener(emoticonClickHandler);
            case 2:
                image1 = items.get(1);
                secondImage.setOnClickListener(emoticonClickHandler);
            case 1:
                image0 = items.get(0);
                firstImage.setOnClickListener(emoticonClickHandler);
        }
        // Each slot gets the index row position times three plus its column; row 2, for example,
        // gives 6, 7 and 8. Empty slots also have their accept tag turned off.
        if(image0==null){
            firstImage.setDataWithIndex(null,position*3);
            firstImage.setItemAcceptTagState(false);
        }else{
            firstImage.setDataWithIndex(image0.sPicUrl,position*3);
        }
        if(image1==null){
            secondImage.setDataWithIndex(null,position*3+1);
            secondImage.setItemAcceptTagState(false);
        }else{
            secondImage.setDataWithIndex(image1.sPicUrl,position*3+1);
        }
        if(image2==null){
            thirdImage.setDataWithIndex(null,position*3+2);
            thirdImage.setItemAcceptTagState(false);
        }else{
            thirdImage.setDataWithIndex(image2.sPicUrl,position*3+2);
        }

        // With mode 0 the button shows only on the row whose position equals unfoldRowIndex. On
        // rows 0-2 it shows the view-all label, which includes totalCount when that is positive.
        // If the index is set above 2, that row shows the collapse label instead.
        if(unfoldMode==0){
            if(position==unfoldRowIndex) {
                unfoldButton.setVisibility(View.VISIBLE);
                unfoldButton.setOnClickListener(unfoldClickHandler);
                if(position<=2){
                    if(totalCount>0){
                        unfoldText.setText("查看全部"+totalCount+"张表情图");
                    }else{
                        unfoldText.setText("查看全部表情");
                    }
                }else{
                    unfoldText.setText("收起");
                }
            }else{
                unfoldButton.setVisibility(View.GONE);
            }
        }else{
            unfoldButton.setVisibility(View.GONE);
        }
        return imageCount;
    }

    private View.OnClickListener unfoldClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(unfoldStateCallback!=null){
                unfoldStateCallback.onChangeUnfoldState();
            }
        }
    };

    /**
     * Used only in the view-all label; a value of 0 or less drops the count from the text.
     */
    public void setTotalCount(int total) {
        this.totalCount=total;
    }
}
