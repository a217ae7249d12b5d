/*
 * Asks the server for the author of a material by its id. Once an answer with a nickname arrives,
 * it fills in a circular avatar, a "由 … 制作" line and a use count, then makes itself visible. The
 * view starts GONE and stays so on an empty id, a failed request or a nameless answer. The uid
 * kept from the answer is what a tap needs; until one arrives, taps do nothing.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.entity.MaterialAuthorRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.MaterialAuthorRequest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.funbox.lang.wup.CachePolicy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Who made a custom material, and how many times it has been used. Hidden until the author is
 * known; a tap opens the author's page.
 */
public class MaterialAuthorView extends LinearLayout implements View.OnClickListener {
    private final SimpleDraweeView avatarView;
    private final TextView nameView;
    private final TextView timesView;
    /**
     * Zero until bindAuthor runs; onClick treats only a value above 0 as a known author.
     */
    private long authorUid;

    public MaterialAuthorView(Context context) {
        this(context, null);
    }

    public MaterialAuthorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setVisibility(GONE);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setPadding(pad, (int) (8 * density), pad, (int) (8 * density));
        avatarView = new SimpleDraweeView(context);
        avatarView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        addView(avatarView, new LayoutParams((int) (28 * density), (int) (28 * density)));
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        nameView.setTextColor(0xff333333);
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameParams.leftMargin = (int) (8 * density);
        // Width 0 with weight 1 lets the name take whatever room the avatar and the count leave.
        addView(nameView, nameParams);
        timesView = new TextView(context);
        timesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timesView.setTextColor(0xff999999);
        addView(timesView);
        setOnClickListener(this);
    }

    /**
     * Asks for the author of the material; tag keeps the request with its page.
     */
    public void loadAuthorInfo(String biId, Object tag) {
        // No id means no request, so the view keeps the visibility it had, which is GONE for a
        // fresh one.
        if (TextUtils.isEmpty(biId)) {
            return;
        }
        ProtoRequest.create(tag, new MaterialAuthorRequest(biId)).execute(CachePolicy.CACHE_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                MaterialAuthorRsp rsp = response.getResponse(MaterialAuthorRequest.class);
                // All three must hold: a non-negative result code, a parsed answer and a non-empty
                // nickname. Otherwise nothing changes.
                if (response.resultCode >= 0 && rsp != null && !TextUtils.isEmpty(rsp.nickname)) {
                    bindAuthor(rsp);
                }
            }
        });
    }

    private void bindAuthor(MaterialAuthorRsp author) {
        authorUid = author.uid;
        avatarView.setImageURI(author.icon);
        nameView.setText("由 " + author.nickname + " 制作");
        // A count of 0 or less clears the text instead of showing "0人用过".
        timesView.setText(author.do_times > 0 ? author.do_times + "人用过" : "");
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (authorUid > 0) {
            ImageViewerLauncher.openUserHome(getContext(), authorUid, "素材作者");
        }
    }
}
