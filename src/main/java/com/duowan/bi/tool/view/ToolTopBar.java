/*
 * The top bar of the tool page, holding a search box, a search icon and a sign-in view.
 * loadHotSearch refreshes the sign-in state and requests hot search words. The weakly held
 * callback stores the words and, after a network reply, starts HintRotator, which every 10 seconds
 * puts the next word into the box's hint. A tap on the box or the icon opens SearchActivity with
 * the current hint; the two taps differ only in the boolean passed. release stops the rotation,
 * unregisters the sign-in view and cancels the request.
 */
package com.duowan.bi.tool.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.entity.HotSearchRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.HotSearchScrollRequest;
import com.duowan.bi.proto.HotSearchWordRequest;
import com.duowan.bi.tool.SearchActivity;
import com.duowan.bi.utils.AppContextHolder;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import java.util.LinkedList;

public class ToolTopBar extends RelativeLayout implements View.OnClickListener {
    private final EditText searchEdit;
    private final ImageView searchIcon;
    /**
     * A queue of hint words that HintRotator rotates in place, so the head is always the next hint
     * to show.
     */
    private LinkedList<String> hotSearchWords = new LinkedList<>();
    private Handler handler;
    private HintRotator hintRotator;
    private Activity activity;
    private ToolSignInView signInView;
    /**
     * The response callback ignores replies while this is true.
     */
    private boolean destroyed = false;

    public ToolTopBar(Context context) {
        this(context, null);
    }

    public ToolTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.tool_topbar_layout, this);
        this.activity = AppContextHolder.getActivity(context);
        searchEdit = (EditText) findViewById(R.id.keyword_et);
        searchIcon = (ImageView) findViewById(R.id.search_iv);
        signInView = (ToolSignInView) findViewById(R.id.sign_in);

        searchEdit.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
    }

    private void setSearchEditHint(String hint) {
        searchEdit.setHint(hint);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.keyword_et) {
            // Both taps pass the current hint text. The box passes false and the icon passes true.
            SearchActivity.start(activity, searchEdit.getHint().toString(), false);
        } else if (id == R.id.search_iv) {
            SearchActivity.start(activity, searchEdit.getHint().toString(), true);
        }
    }

    public void loadHotSearch() {
        signInView.refreshSignState();

        ProtoRequest.create(hashCode(), new HotSearchScrollRequest())
                .execute(CachePolicy.CACHE_NET, new HotSearchCallback(this));
    }

    private static class HotSearchCallback extends WeakHolder<ToolTopBar> implements ProtoCallback2 {
        public HotSearchCallback(ToolTopBar ref) {
            super(ref);
        }

        @Override
        public void onResponse(ProtoResponse response) {
            ToolTopBar host = get();
            if (host != null && !host.destroyed) {
                HotSearchRsp rsp = response.getResponse(HotSearchScrollRequest.class);
                // The words are replaced only on a non-negative result with a non-empty list.
                // Otherwise the previous words stay.
                if (response.resultCode >= 0 && rsp != null) {
                    if (rsp.list != null && rsp.list.size() > 0) {
                        host.hotSearchWords.clear();
                        host.hotSearchWords.addAll(rsp.list);
                    }
                }
                // A cached reply only stores words. The rotation, or the fixed fallback hint when
                // there are no words, waits for the network reply.
                if (response.dataFrom == DataFrom.Net) {
                    if (host.hotSearchWords.size() > 0) {
                        host.startHintRotation();
                    } else {
                        host.setSearchEditHint("搜索你想要的模板");
                    }
                }
            }
        }
    }

    private void startHintRotation() {
        // The handler and the rotator are made once, on the first start, and reused by later
        // starts.
        if (handler == null) {
            hintRotator = new HintRotator(this);
            handler = new Handler();
        }
        scheduleNextHint();
    }

    private void scheduleNextHint() {
        // Each run shows one word, then posts itself again 10000 ms later.
        handler.postDelayed(hintRotator, 10000);
    }

    // Cycles the hot search words through the search box hint
    private static class HintRotator extends WeakHolder<ToolTopBar> implements Runnable {

        public HintRotator(ToolTopBar ref) {
            super(ref);
        }

        @Override
        public void run() {

            ToolTopBar host = get();
            // An empty list, or a view that has been collected, ends the cycle without posting
            // again.
            if (null == host || host.hotSearchWords == null || host.hotSearchWords.size() <= 0) {
                return;
            }
            // For example, [a, b, c] shows a as the hint and leaves [b, c, a].
            String sKeyword = host.hotSearchWords.removeFirst();
            // An empty word is not put back, so it leaves the rotation for good.
            if (!TextUtils.isEmpty(sKeyword)) {
                host.setSearchEditHint(sKeyword);

                host.hotSearchWords.addLast(sKeyword);
            }

            host.scheduleNextHint();
        }
    }

    public void release() {
        if (handler != null) {
            // Removing the pending runnable stops the cycle. The handler is kept, so the null
            // checks in startHintRotation no longer create a new one.
            handler.removeCallbacks(hintRotator);
            hintRotator = null;
        }

        signInView.unregister();

        ProtoRequest.cancel(hashCode());
    }
}
