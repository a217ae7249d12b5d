/*
 * Robolectric tests for AboutUsActivity and the pages it opens, with a StubServer started once for
 * the class. Clicks are checked through the intents Robolectric records: shadowOf(activity) gives
 * started activities and shadowOf(application) gives started services. Web pages are checked with
 * loadedAfterLayout, which forces a measure, a layout and a global-layout dispatch before reading
 * the WebView's last loaded URL. The upgrade test borrows waitFor and hasText from other test
 * classes to poll for the dialog and search its views.
 */
package com.duowan.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.biz.survey.SurveyWebActivity;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.view.BiWebView;
import com.dralavo.commonutil.util.PrefUtil;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** About us: its buttons and welcome read in Chinese; its links open the business page and the web page, which loads the address it is given once it has a size; the survey page opens once; 检查更新 offers the server's newer version, and 升级 closes the offer. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void checkUpgradeOffersTheNewVersion() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.check_upgrade_btn).performClick();
        // The upgrade check answers asynchronously, so waitFor polls until the newest dialog is a
        // showing AlertDialog.
        DouTuMainFragmentTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(CommunityMainFragmentTest.hasText(offer.getWindow().getDecorView(), "发现新版本"));
        // Services started during setup are cleared, so the next started service can only come
        // from the positive button.
        shadowOf(about.getApplication()).clearStartedServices();
        offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertFalse(offer.isShowing());
        Intent download = shadowOf(about.getApplication()).getNextStartedService();
        assertEquals(BiUpgradeService.class.getName(), download.getComponent().getClassName());
        // The expected URL is built from the stub server's own address, so the host and port must
        // match the running test server.
        assertEquals(StubServer.start().url("/files/bi-1.1.0.apk"), download.getStringExtra("downLoadUrl"));
    }

    @Test
    public void linksOpenTheirPages() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.business_cooperation_link).performClick();
        Intent business = shadowOf(about).getNextStartedActivity();
        assertEquals(BusinessCooperationActivity.class.getName(), business.getComponent().getClassName());
        // Building the business page from the recorded intent checks that the page can be created
        // from it.
        Robolectric.buildActivity(BusinessCooperationActivity.class, business).setup();

        about.findViewById(R.id.copyright_protection_link).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals("http://api-host.example/app/index.php?r=h5page/copyright", web.getStringExtra("ext_url"));
        BiWebViewActivity page = Robolectric.buildActivity(BiWebViewActivity.class, web).setup().get();
        // The same address must be both passed as ext_url and actually loaded once the page has a
        // size.
        assertEquals("http://api-host.example/app/index.php?r=h5page/copyright", loadedAfterLayout(page));
    }

    /**
     * A fixed phone screen size gives the position check a real window to compare against.
     */
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @Test
    public void privacyEntryOpensItsPage() {
        // visible() attaches the window, so the two entries get laid-out positions for
        // assertInsideWindow.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().visible().get();
        TextView privacy = about.findViewById(R.id.btn_user_privacy);
        PhoneScreen.assertInsideWindow(about.findViewById(R.id.btn_user_agreement), privacy);
        assertEquals("隐私政策", privacy.getText().toString());
        privacy.performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals("http://wp.home-site.example/BiuPrivacyAgreement", web.getStringExtra("ext_url"));
        assertEquals("隐私政策", web.getStringExtra("ext_title"));
    }

    @Test
    public void buttonsAndWelcomeReadInChinese() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("检查更新", ((TextView) about.findViewById(R.id.check_upgrade_btn)).getText().toString());
        assertEquals("意见反馈", ((TextView) about.findViewById(R.id.feedback_btn)).getText().toString());
        assertEquals("推荐给好友", ((TextView) about.findViewById(R.id.recommend_tv)).getText().toString());
        assertEquals("欢迎关注我们的微信公众号，第一时间获取新素材和活动消息。",
                ((TextView) about.findViewById(R.id.tv_welcome)).getText().toString());
    }

    /** The page loads its address after its window's layout gives it a size, which Robolectric does not make by itself. */
    private static String loadedAfterLayout(Activity activity) {
        BiWebView web = activity.findViewById(R.id.wv_bi);
        View window = activity.getWindow().getDecorView();
        // The exact 480 by 800 pixel specs give the WebView a nonzero size, which Robolectric
        // never assigns on its own.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        // Dispatching global layout runs listeners waiting for the size; idling then runs any load
        // they posted to the main looper.
        web.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void surveyPageOpensOnce() {
        // The survey page reads its address from this preference, so it is set before start and
        // reset in finally even when an assertion fails.
        PrefUtil.putString(SurveyWebActivity.PREF_KEY_SURVEY_URL, "http://survey.example/q1.html");
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            SurveyWebActivity.start(host);
            SurveyWebActivity survey = Robolectric.buildActivity(SurveyWebActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            assertEquals("http://survey.example/q1.html", loadedAfterLayout(survey));
            SurveyWebActivity.start(host);
            // The second start must open nothing, so no further started activity is recorded.
            assertNull(shadowOf(host).getNextStartedActivity());
        } finally {
            PrefUtil.putString(SurveyWebActivity.PREF_KEY_SURVEY_URL, "");
        }
    }
}
