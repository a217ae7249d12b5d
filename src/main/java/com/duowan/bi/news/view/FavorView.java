/*
 * A like button built on a text view that shows a count or a "点赞" label beside a liked or
 * not-liked icon. bindState sets the state and the visuals. A click either goes to a delegate
 * listener or, for a logged-in user, sends a like or unlike request. The response comes back in
 * LikeCallback, which reaches the view through a weak reference. On success it moves the count by
 * one in the direction the server returned, rebinds, and tells the FavorCallback.
 */
package com.duowan.bi.news.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.LikeRequest;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.PostLikeRsp;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;
import com.umeng.analytics.MobclickAgent;

public class FavorView extends TextView implements View.OnClickListener {
    public interface FavorCallback {
        /**
         * bSucc is passed as true in every call made here, since failed responses never reach this
         * callback.
         */
        void onFavor(long newsId, boolean bSucc, boolean favor);
    }

    private FavorCallback favorCallback;

    private long newsId = 0;
    private int likeCount = 0;
    private int category = 0;
    /**
     * Current like state. It decides whether a click sends a like or an unlike.
     */
    private boolean favored = false;

    private OnClickListener delegateClickListener;

    public FavorView(Context context) {
        this(context, null);
    }

    public FavorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view listens to its own clicks, so a later outside setOnClickListener would replace
        // this handling.
        setOnClickListener(this);
    }

    /**
     * When set, the delegate takes every click and no request is sent.
     */
    public void setDelegateClickListener(OnClickListener listener) {
        delegateClickListener = listener;
    }

    public void setFavorCallback(FavorCallback callback) {
        this.favorCallback = callback;
    }

    public void bindState(long newsId, int likeCount, int category, boolean favored) {
        this.newsId = newsId;
        this.likeCount = likeCount;
        this.favored = favored;
        this.category = category;
        this.setCompoundDrawablesWithIntrinsicBounds(favored ? R.drawable.favored_news_icon0 : R.drawable.favor_news_icon0, 0, 0, 0);
        // A zero or negative count shows the text label instead of a number.
        if (likeCount <= 0) {
            setText("点赞");
        } else {
            setText(String.valueOf(likeCount));
        }
    }

    @Override
    public void onClick(View v) {
        if (delegateClickListener != null) {
            delegateClickListener.onClick(v);
        } else {
            final Activity activity = AppContextHolder.getActivity(getContext());
            MobclickAgent.onEvent(activity, "newsfavorclick");

            // Users who are not logged in are sent to login, and no request goes out.
            if (!UserModel.isLogined()) {
                ImageViewerLauncher.startLogin(activity);
                return;
            }

            // 1 asks the server to like and 0 to unlike, flipping the current state.
            int iOp = 1;
            if (favored) {
                iOp = 0;
            }
            LikeRequest request = new LikeRequest(
                    newsId,
                    iOp,
                    category
            );
            // The request is keyed by this view's hashCode and goes to the network only.
            // LikeCallback keeps just a weak reference, so the request does not keep the view
            // alive.
            WupMaster.create(Integer.valueOf(hashCode()), request).execute(CachePolicy.ONLY_NET, new LikeCallback(this));
        }
    }

    private static class LikeCallback extends WeakHolder<FavorView> implements ProtoCallback {
        public LikeCallback(FavorView holder) {
            super(holder);
        }

        @Override
        public void onResponse(WupResponse response) {
            FavorView host = get();
            // If the view has already been collected, the response is dropped.
            if (null == host) return;

            PostLikeRsp rsp = response.getResponse(LikeRequest.class);
            if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                ToastUtil.showTextRes(R.string.net_null);
                return;
            }
            // Success means a non-null body and a result code of 0 or more. Anything else leaves
            // the state and count unchanged.
            if (!(rsp == null || response.getResultCode(LikeRequest.class) <= -1)) {
                boolean favor = rsp.iOp == 1 ? true : false;
                int likeCount = 0;
                // The direction comes from the response's iOp, not from the request. Example: a
                // count of 5 with iOp 1 becomes 6, and with iOp 0 becomes 4.
                if (favor) {
                    likeCount = ++host.likeCount;
                } else {
                    likeCount = --host.likeCount;
                }
                host.bindState(host.newsId, likeCount, host.category, favor);
                if (host.favorCallback != null) {
                    host.favorCallback.onFavor(host.newsId, true, favor);
                }
            }
        }
    }
}
