/*
 * A vertical layout with a state line above a container for the three sign-in cards, which are
 * created elsewhere and handed in through addCards. addCards must come before initCards and
 * setSignData, since both use the card fields without null checks. initCards places the cards and
 * then posts the animation-end listener. The state line doubles as a retry button: a tap calls the
 * reload listener only while the state is 2.
 */
package com.duowan.bi.account.sign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.ebevent.UserRelationChangeEvent;
import com.duowan.bi.entity.SignCard;
import com.dralavo.commonutil.util.Method;
import com.funbox.lang.wup.CachePolicy;

/**
 * The sign-in page's body: the three sign-in cards under a state line (0 loaded, 1 loading, 2 failed: tap to reload).
 */
public class SignMainLayout extends LinearLayout {
    private final TextView stateTv;
    private final LinearLayout cardsLayout;
    private SignCardFortuneLayout fortuneCard;
    private SignCardMaterialLayout materialCard;
    private SignCardFriendLayout friendCard;
    private Method.Func<Void> animationEndListener;
    private Method.Func<Void> signReloadListener;
    /**
     * Stays -1 until setSignState is called, so a tap on the state line does nothing before a
     * failure has been recorded.
     */
    private int signState = -1;

    public SignMainLayout(Context context) {
        this(context, null);
    }

    public SignMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        stateTv = new TextView(context);
        addView(stateTv);
        cardsLayout = new LinearLayout(context);
        cardsLayout.setOrientation(VERTICAL);
        addView(cardsLayout);
        stateTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the failed state reloads; taps while loading or loaded are ignored, as are
                // taps when no listener is set.
                if (signState == 2 && signReloadListener != null) {
                    signReloadListener.invoke();
                }
            }
        });
    }

    public void addCards(SignCardFortuneLayout fortune, SignCardMaterialLayout material, SignCardFriendLayout friend) {
        fortuneCard = fortune;
        materialCard = material;
        friendCard = friend;
    }

    public void initCards() {
        // Clearing first lets initCards run again, because a card view that still has a parent
        // cannot be added a second time.
        cardsLayout.removeAllViews();
        cardsLayout.addView(fortuneCard);
        cardsLayout.addView(materialCard);
        cardsLayout.addView(friendCard);
        // Posted, so the listener runs on a later pass of the UI thread's queue, after this call
        // returns and the cards have been added.
        post(new Runnable() {
            @Override
            public void run() {
                if (animationEndListener != null) {
                    animationEndListener.invoke();
                }
            }
        });
    }

    public void setOnAnimationEndListener(Method.Func<Void> listener) {
        animationEndListener = listener;
    }

    public void setSignReloadListener(Method.Func<Void> listener) {
        signReloadListener = listener;
    }

    public void setSignState(int state) {
        signState = state;
        // State 0 hides the line. Any other value shows it, with the loading text for 1 and the
        // retry text for every other value, including the initial -1.
        stateTv.setVisibility(state == 0 ? GONE : VISIBLE);
        stateTv.setText(state == 1 ? "加载中..." : "加载失败，点击重试");
    }

    public int getSignState() {
        return signState;
    }

    /**
     * Each card keeps its own data and recounts its title; a null SignCard makes that card show a
     * count of 0.
     */
    public void setSignData(SignCard fortune, SignCard material, SignCard friend, CachePolicy cachePolicy) {
        fortuneCard.setSignCard(fortune);
        materialCard.setSignCard(material);
        friendCard.setSignCard(friend);
    }

    /** The cards save nothing, so no card waits on a storage permission. */
    public void onPermissionGranted(int requestCode) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        // Clears only this layout's own animation; the card views are not touched.
        clearAnimation();
    }

    /** The friend card lists no follow buttons, so a relation change changes nothing shown. */
    public void setRelationChangeEvent(UserRelationChangeEvent event) {
    }
}
