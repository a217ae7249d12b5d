/*
 * Runs the "about us" page, which shows the app version, a welcome text with a tappable middle
 * part, a QR image viewer, feedback, an upgrade check and several links. BaseActivity.onCreate
 * drives it: initViews inflates the layout and caches the views, initData fills them and starts
 * the share-info request, and bindListeners sends every click to the one onClick switch. The share
 * title, content and URL are fields that start with default values and may be replaced when the
 * asynchronous share-info response arrives. A long press on the version text turns an extra suffix
 * on and off.
 */
package com.duowan.bi;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.entity.AboutShareRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResultCallBack;
import com.duowan.bi.proto.AboutRequest;
import com.duowan.bi.utils.AppUpgradeUtils;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ExtNetworkIpChecker;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.LocalIpUtils;
import com.duowan.bi.utils.SpanUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.WeChatUtils;
import com.funbox.lang.wup.CachePolicy;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView qrCodeView;
    private TextView welcomeText;
    private TextView versionText;
    private Button recommendButton;
    private Button feedbackButton;
    private Button upgradeButton;
    private Button copyrightLink;
    private TextView businessLink;
    /**
     * Starts as null and is set in initData before loadShareInfo runs, so the non-empty check in
     * the response callback sees the timestamped default.
     */
    private String shareUrl ;
    private String shareTitle = "Biu神器";
    private String shareContent = "最牛表白，炫富，恶搞神器，酷炫图片一键生成，瞬间变身风云人物。";

    /**
     * Sends AboutRequest over the network only, through BaseActivity.sendRequest, so the request
     * is keyed to this activity's hashCode and cancelled in onDestroy.
     */
    private void loadShareInfo() {
        AboutRequest req = new AboutRequest();
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                AboutShareRsp rsp = response.getResponse(AboutRequest.class);
                // A negative resultCode leaves all three share fields at their current values.
                if (response.resultCode >= 0) {
                    // When the checks pass, the response's title, content and url are copied
                    // exactly as received, so whatever the response holds replaces the defaults.
                    if (rsp != null && !TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareTitle)&& !TextUtils.isEmpty(shareContent)) {

                        shareTitle = rsp.title;
                        shareContent = rsp.content;
                        shareUrl = rsp.url;
                    }
                }
            }
        }, CachePolicy.ONLY_NET, req);
    }

    /**
     * Attached to the middle part of the welcome text; a tap calls WeChatUtils.copyOfficialAccount
     * and then WeChatUtils.showFollowDialog.
     */
    ClickableSpan agreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            WeChatUtils.copyOfficialAccount(AboutUsActivity.this);
            WeChatUtils.showFollowDialog(AboutUsActivity.this);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link style with opaque blue 0xff54a4ff and an underline.
            ds.setColor(0xff54a4ff);
            ds.setUnderlineText(true);
        }
    };

    @Override
    public void bindListeners() {
        // Each of these views reports to this activity's onClick, and the switch there picks the
        // action by view id.
        qrCodeView.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        businessLink.setOnClickListener(this);
        copyrightLink.setOnClickListener(this);
        versionText.setOnLongClickListener(new VersionLongClickListener());
    }

    @Override
    public boolean initViews() {
        // Goes through BaseActivity.setContentView, which binds the title bar; setTitleText must
        // come after it, because titleView is still null before that.
        setContentView(R.layout.about_us_activity);
        setTitleText("关于我们");
        welcomeText = (TextView) findViewById(R.id.tv_welcome);
        versionText = (TextView) findViewById(R.id.tv_version);
        qrCodeView = (ImageView) findViewById(R.id.dcode_iv);
        recommendButton = findViewById(R.id.recommend_tv);
        upgradeButton = findViewById(R.id.check_upgrade_btn);
        feedbackButton = findViewById(R.id.feedback_btn);
        businessLink = findViewById(R.id.business_cooperation_link);
        copyrightLink = findViewById(R.id.copyright_protection_link);
        businessLink.setTextColor(getResources().getColorStateList(R.color.business_cooperation_text_color_selector));
        StatisticsUtil2.onEvent(this, "aboutus");
        // Returning true makes BaseActivity.onCreate register the page and go on to initData and
        // bindListeners; false would finish the activity.
        return true;
    }

    @Override
    public void initData() {
        // The timestamp query makes each visit's default URL different; it stays in use until a
        // share-info response replaces it.
        shareUrl ="http://www.home-site.example/?timestamp="+ System.currentTimeMillis();
        loadShareInfo();
        versionText.setText("版本:" + CommonUtils.getPackageInfo().versionName);
        String str = getResources().getString(R.string.about_us_welcome_text1);
        // Builds the welcome text from three string resources: the first and last are dark grey
        // 0xff262626, and the middle one carries agreementSpan.
        SpannableStringBuilder ssb = SpanUtils.build(
                new SpanUtils.ColorText(
                        getResources().getString(R.string.about_us_welcome_text0),
                        0xff262626
                ),
                new SpanUtils.ColorText(str, agreementSpan),
                new SpanUtils.ColorText(
                        getResources().getString(R.string.about_us_welcome_text2),
                        0xff262626
                )
        );
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        welcomeText.setMovementMethod(LinkMovementMethod.getInstance());
        welcomeText.setText(ssb);
        // Starts the refresh early, before openFeedback reads ExtNetworkIpChecker's getSummary.
        ExtNetworkIpChecker.getInstance().refresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The recommend button and the QR image fall through to the same case, which opens the
            // viewer on a one-image list at index 0.
            case R.id.recommend_tv:
            case R.id.dcode_iv:
                ImageBean saveRecord = new ImageBean();
                saveRecord.setPath("http://static-host.example/bi/201804/09/3ad7a9349d4bcb5a077a571b581b0000.jpg?w=344&h=344");
                saveRecord.setImgSaveType(2);
                saveRecord.setGif(false);
                ArrayList<ImageBean> list = new ArrayList<>();
                list.add(saveRecord);
                ImageViewerLauncher.viewImages(this, list, 0, 4);
                break;
            case R.id.feedback_btn :
                openFeedback();
                break;
            case R.id.btn_user_agreement:
                // 用户协议
                ImageViewerLauncher.openWebPage(this,"http://wp.home-site.example/BiUserProtocol", getString(R.string.user_permission_protocol));
                break;
            case R.id.btn_user_privacy:
                ImageViewerLauncher.openWebPage(this, "http://wp.home-site.example/BiuPrivacyAgreement", getString(R.string.user_privacy_protocol));
                break;
            case R.id.check_upgrade_btn :
                // The loading dialog is dismissed in the callback whatever resultCode comes back.
                showLoading();
                AppUpgradeUtils.checkAppUpgrade(this, false, new ResultCallBack() {
                    @Override
                    public void onResponse(int resultCode, String resultMsg) {
                        dismissLoading();
                    }
                });
                break;
            case R.id.business_cooperation_link:
                startActivity(new Intent(this, BusinessCooperationActivity.class));
                break;
            case R.id.copyright_protection_link:
                ImageViewerLauncher.openWebPage(this, "http://api-host.example/app/index.php?r=h5page/copyright", "版权保护指引");
                break;
            default:
                break;
        }
    }



    private void openFeedback() {
        // The nickname has the form "_<deviceId>_<uid>"; for example, device "abc" and uid 123
        // give "_abc_123".
        FeedbackAPI.setUserNick(
                (new StringBuffer())
                        .append("_").append(CommonUtils.getDeviceId())
                        .append("_").append(UserModel.getUid())
                        .toString()
        );
        JSONObject extraInfo= new JSONObject();
        // If a put throws, the exception is only printed, and extraInfo is still sent with the
        // keys added before the failure.
        try {
            extraInfo.put("LocalIP", LocalIpUtils.getLocalIp(this));
            extraInfo.put("ExtNetIP",ExtNetworkIpChecker.getInstance().getSummary());
            extraInfo.put("UA", CommonUtils.getUserAgent());
        }catch (JSONException e){
            e.printStackTrace();
        }

        FeedbackAPI.setAppExtInfo(extraInfo);
        FeedbackAPI.openFeedbackActivity();
    }

    @Override
    public int getPageId() {
        // BaseActivity passes this id to TabStatReporter on every resume and pause.
        return 4;
    }

    /**
     * Each instance keeps its own toggled flag. The first long press appends "_" plus the
     * bi_git_rsa string, the second shows the plain version again, and later presses keep
     * alternating.
     */
    private class VersionLongClickListener implements View.OnLongClickListener {

        private boolean toggled = false;

        @Override
        public boolean onLongClick(View v) {
            String versionStr = "版本:" + CommonUtils.getPackageInfo().versionName;
            if (!toggled) {
                versionStr += "_" + getResources().getString(R.string.bi_git_rsa);
            }
            versionText.setText(versionStr);
            toggled ^= true;
            // Returns false, so the long press is not marked as consumed.
            return false;
        }
    }

}
