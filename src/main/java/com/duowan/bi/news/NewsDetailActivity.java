/*
 * Shows a news page in a BiWebView loaded from the "url" extra, under the "title" extra or a
 * default title. The newsId query parameter of that URL is stored for the comment-page link and
 * the analytics event. Taps on the add-comment, share and comment-text views go to onClick. The
 * back key steps back through web history first and finishes the activity only when there is none.
 */
package com.duowan.bi.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.BiWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from the intent in initData; the onClick branches read it later.
     */
    String url;
    String newsId;
    String title;
    TextView commentText;
    BiWebView webView;
    ImageView addCommentButton;
    ImageView shareButton;

    @Override
    public void bindListeners() {
        addCommentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentText.setOnClickListener(this);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.news_detail_activity);
        webView = (BiWebView) findViewById(R.id.wv_bi);
        commentText = (TextView) findViewById(R.id.news_comment_text);
        addCommentButton = (ImageView) findViewById(R.id.news_add_comment);
        shareButton = (ImageView) findViewById(R.id.news_news_share);
        return true;
    }

    @Override
    public void initData() {
        Intent intent = this.getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        // A missing or empty title falls back to the default detail title.
        if (TextUtils.isEmpty(title)) {
            title = "详情";
        }
        Map<String, String> newsParma = UrlStringUtils.parseParams(url);
        // Null when the URL has no newsId parameter; onClick then appends null to the comment-page
        // link and the analytics event.
        newsId = newsParma.get("newsId");
        setTitleText(title);
        webView.initSettings();
        webView.loadUrl(url);
    }
    
    @Override
    public int getPageId() {
        return 3;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.news_add_comment:
                // Started without extras, so NewsCommentActivity reads newsId 0 and the default
                // request type.
                Intent addCommentIntent = new Intent(this, NewsCommentActivity.class);
                startActivity(addCommentIntent);
                break;
            case R.id.news_news_share:
                // Uses the page title that the web view currently holds, so its value depends on
                // how far the page has loaded.
                ShareUtil.share(this, url, webView.pageTitle, "Biu神器-" + webView.pageTitle, null, ShareEntity.SHARE_FROM_NEWS);
                MobclickAgent.onEvent(this, "newsshare");
                break;
            case R.id.news_comment_text:
                // Opens a comment web page whose path ends in this news item's newsId, and records
                // a "commentopen" analytics event for it.
                ImageViewerLauncher.launch((Context) this,
                        "http://comment3.example/index.php?r=phone/index&domain=box.example&action=interweb&path=same&url=/binews/" + newsId);
                MobclickAgent.onEvent(this, "commentopen", newsId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed in every case: it navigates web history while possible,
        // otherwise it finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.finish();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
