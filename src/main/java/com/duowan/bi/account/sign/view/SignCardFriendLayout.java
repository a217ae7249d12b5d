/*
 * A vertical card whose only child is a title line. setSignCard stores the card and rewrites the
 * title with the number of sign-in entries, so a null card or null list shows 好友 (0). getSignCard
 * returns the card last given, or null before any.
 */
package com.duowan.bi.account.sign.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.entity.SignCard;

/**
 * The 好友 card of the sign-in page: its title and the number of its entries.
 */
public class SignCardFriendLayout extends LinearLayout {
    private final TextView titleTv;
    private SignCard signCard;

    public SignCardFriendLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleTv = new TextView(context);
        titleTv.setText("好友");
        addView(titleTv);
    }

    public void setSignCard(SignCard card) {
        signCard = card;
        int count = card != null && card.sSignInList != null ? card.sSignInList.size() : 0;
        titleTv.setText("好友 (" + count + ")");
    }

    public SignCard getSignCard() {
        return signCard;
    }
}
