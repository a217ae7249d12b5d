/*
 * Shows a made H5 page in the app's web view screen and, from the right text button, shares the
 * page's link to one of three targets picked in a dialog. start puts the URL and the optional
 * server share data into the intent, and initData reads them back for sharing. The dialog's index
 * then picks the platform and scene in shareTo.
 */
package com.duowan.bi.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.bigger.share.ShareManager;
import com.bigger.share.entity.ShareEntity;
import com.duowan.bi.BiWebViewActivity;
import com.duowan.bi.entity.H5Share;

/**
 * What an H5 material made: the web page the server built, with a "分享" button that shares its
 * link (title, text and picture from the server's share data) to WeChat friends, Moments or QQ.
 */
public class MaterialEditH5ResultActivity extends BiWebViewActivity {
    private static final String EXT_SHARE = "ext_h5_share";

    private String pageUrl;
    private H5Share share;

    public static void start(Context context, String url, H5Share share) {
        Intent intent = new Intent(context, MaterialEditH5ResultActivity.class);
        intent.putExtra("ext_url", url);
        intent.putExtra("ext_title", "制作结果");
        intent.putExtra(EXT_SHARE, share);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        pageUrl = getIntent().getStringExtra("ext_url");
        share = (H5Share) getIntent().getSerializableExtra(EXT_SHARE);
        setRightText("分享");
    }

    @Override
    public void onRightTextClick() {
        // Without a page address there is nothing to share, so no dialog opens.
        if (TextUtils.isEmpty(pageUrl)) {
            return;
        }
        // The order of these labels is the index that shareTo gets: 0 and 1 are WeChat, 2 is QQ.
        final String[] targets = {"微信好友", "微信朋友圈", "QQ好友"};
        new AlertDialog.Builder(this)
                .setItems(targets, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareTo(which);
                    }
                })
                .show();
    }

    private void shareTo(int which) {
        // Server text is used when present; a null share or an empty field falls back to the fixed
        // wording.
        String title = share != null && !TextUtils.isEmpty(share.title) ? share.title : "我用Biu神器做了一个好玩的东西";
        String content = share != null && !TextUtils.isEmpty(share.content) ? share.content : "快来看看吧~";
        ShareEntity.Builder builder = new ShareEntity.Builder()
                .setId("material_h5_result")
                .setShareType(2)
                .setLinkUrl(pageUrl)
                .setTitle(title)
                .setDescription(content);
        // The picture is set only when the server gave one.
        if (share != null && !TextUtils.isEmpty(share.img)) {
            builder.setImageUrl(share.img);
        }
        // Platforms as in the moment share: 1 WeChat (scene 1 friends, 2 Moments), 2 QQ.
        if (which == 0) {
            builder.setPlatform(1).setWxScene(1);
        } else if (which == 1) {
            builder.setPlatform(1).setWxScene(2);
        } else {
            builder.setPlatform(2).setQqScene(1);
        }
        ShareManager.getInstance().share(this, builder.build(), null);
    }
}
