/*
 * A `ViewPager` adapter that shows one card per image in the popup window. The card class is
 * chosen by the `cardType` given to the constructor. Cards removed by `destroyItem` go into a pool
 * that `instantiateItem` reuses. Every bind sets the card's `from` value, activity, image and both
 * listeners again, so a reused card takes on the current settings. `recycleCards` calls
 * `onDestroy` on the pooled cards.
 */
package com.duowan.bi.doutu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.duowan.bi.doutu.view.DoutuImgPopupWindow;
import com.duowan.bi.doutu.view.DoutuImgPopupWindowCardLayout;
import com.duowan.bi.doutu.view.DoutuLocalImgPopupWindowCardLayout;
import com.duowan.bi.doutu.view.DoutuMixImgPopupWindowCardLayout;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DoutuImgPopupWindowAdapter extends PagerAdapter {

    private Context context;
    private List<DouTuHotImg> items;
    /**
     * Cards removed from the pager wait here until `instantiateItem` reuses them.
     */
    private LinkedList<DoutuImgPopupWindowCardLayout> recycledCards = null;

    private DoutuImgPopupWindowCardLayout currentCard;

    /**
     * Values 1, 2 and 3 pick the card class used when the pool is empty.
     */
    private int cardType;
    /**
     * The default is replaced by the constructor argument, and the value is handed to every bound
     * card.
     */
    private int from = 2;

    private DoutuImgPopupWindow.OnUncollectListener uncollectListener;
    private DoutuImgPopupWindow.IFinalShareFileListener shareFileListener;

    public DoutuImgPopupWindowAdapter(Context context, int cardType, int from) {
        this.context = context;
        this.cardType = cardType;
        this.from = from;
        this.items = new ArrayList<>();
        recycledCards = new LinkedList<>();
    }

    public void setItems(List<DouTuHotImg> items, boolean clear) {
        if (clear) {
            this.items.clear();
        }
        // Without `clear`, the new images are added after the existing ones; a null or empty list
        // adds nothing.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        recycledCards.add((DoutuImgPopupWindowCardLayout) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public DoutuImgPopupWindowCardLayout instantiateItem(@NonNull ViewGroup container, int position) {
        currentCard = recycledCards.size() > 0 ? recycledCards.pop() : null;
        if (currentCard == null) {
            if (cardType == 1) {
                currentCard = new DoutuImgPopupWindowCardLayout(context);
            } else if (cardType == 2) {
                currentCard = new DoutuLocalImgPopupWindowCardLayout(context);
            } else if (cardType == 3) {
                currentCard = new DoutuMixImgPopupWindowCardLayout(context);
            }
        }

        // Set on every bind, because a reused card may still hold values from an earlier page.
        currentCard.setFrom(from);

        DouTuHotImg image;
        if (position < items.size()) {
            image = items.get(position);
        } else {
            image = new DouTuHotImg();
            image.pic_type = 1;
            image.fthumb = "res://com.duowan.bi/2131231351";
        }
        currentCard.setActivity(AppContextHolder.getActivity(context));
        currentCard.bindImage(image);
        // The listeners are read when a card is bound, so setting them later affects only cards
        // bound afterwards.
        currentCard.setUncollectListener(uncollectListener);
        currentCard.setOnFinalShareFileListener(shareFileListener);
        container.addView(currentCard);
        return currentCard;
    }

    public void recycleCards() {
        // Only pooled cards are destroyed; cards still attached to the pager are not, and the pool
        // itself is left unchanged.
        for (DoutuImgPopupWindowCardLayout card : recycledCards) {
            card.onDestroy();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void setUncollectListener(DoutuImgPopupWindow.OnUncollectListener uncollectListener) {
        this.uncollectListener = uncollectListener;
    }

    public void setShareFileListener(DoutuImgPopupWindow.IFinalShareFileListener fileListener) {
        this.shareFileListener = fileListener;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // `POSITION_NONE` makes `ViewPager` rebuild all pages on `notifyDataSetChanged`.
        return POSITION_NONE;
    }

    public DouTuHotImg getItem(int pos) {
        // An out-of-range position gives null instead of throwing.
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        } else {
            return null;
        }
    }
}
