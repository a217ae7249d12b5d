package com.bi.basesdk.schemelaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;

import com.bi.minivideo.MemoryBoxes;
import com.bi.minivideo.launcher.NavigationIntentParser;
import com.bi.minivideo.main.GuideRecordActivity;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.bi.minivideo.main.music.ui.MusicStoreActivity;
import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.me.UserMsgMainActivity;
import com.duowan.bi.me.UserReceivedLikeFragment;
import com.duowan.bi.me.phoneverification.PhoneVerificationActivity;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.dralavo.commonutil.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Scheme URIs open the screen they name with their values (an app link reaches the record screen that routes them); unknown ones open nothing. */
@RunWith(RobolectricTestRunner.class)
public class SodaUriServiceImplTest {

    @Test
    public void recordUriOpensTheRecordScreenWithTopicAndValues() {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("jump_command_from", "push");
        // The path segment after Record becomes the topic ("dance"), query parameters become
        // bundle strings ("music" gives "5"), and the extras map's entries go onto the intent
        // itself.
        int code = SodaUriServiceImpl.getInstance().handleUri(app, Uri.parse("soda://TinyVideo/Record/dance?music=5"), extras);

        assertEquals(UriType.RECORD, code);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bi.minivideo.main.camera.record.RecordActivity", intent.getComponent().getClassName());
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals("dance", bundle.getString("topic"));
        assertEquals("5", bundle.getString("music"));
        assertEquals("push", intent.getStringExtra("jump_command_from"));
        // The intent is started from the application context, so it must carry
        // FLAG_ACTIVITY_NEW_TASK; masking checks that bit alone among any other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void pushPayloadAndAppLinkOpenWhatTheyName() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The push's JSON payload holds the link under "skiplink", which the parser opens like a
        // scheme URI.
        Intent push = new Intent().putExtra("payload", "{\"skiplink\":\"ibiugomobile://TinyVideo/Record/dance\"}");
        NavigationIntentParser.handlePushNotification(host, push);
        Intent record = shadowOf(host).getNextStartedActivity();
        assertEquals("com.bi.minivideo.main.camera.record.RecordActivity", record.getComponent().getClassName());
        assertEquals("dance", record.getBundleExtra("bundle").getString("topic"));
        // A push marks its source as "1", unlike the "push" value handed in through the extras map
        // in the test above.
        assertEquals("1", record.getStringExtra("jump_command_from"));

        // This time the link comes as the intent's data instead of inside a payload.
        NavigationIntentParser.handlePushNotification(host, new Intent().setData(Uri.parse("ibiugomobile://TinyVideo/Music")));
        Intent music = shadowOf(host).getNextStartedActivity();
        assertEquals("com.bi.minivideo.main.music.ui.MusicStoreActivity", music.getComponent().getClassName());
        assertEquals(-1, music.getIntExtra("music_default_navigate_id", 0));
        // the store opened by the link hands the chosen track on to the record screen
        assertEquals("music_from_push", music.getStringExtra("music_from_path"));
        // Building and destroying the store from this intent checks that it can start with these
        // extras and be torn down.
        Robolectric.buildActivity(MusicStoreActivity.class, music).setup().destroy();
    }

    @Test
    public void aBannersAppLinkReachesTheRecordScreenWhichOpensTheMessageCentre() {
        Application app = RuntimeEnvironment.getApplication();
        // Installs the in-memory drafts store and resets the click guards, so the record screen
        // can start and the banner tap is not taken as a quick repeat.
        MemoryBoxes.install();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The record screen is started first and kept running, so the link can be handed to it as
        // a new intent.
        ActivityController<RecordActivity> record = Robolectric.buildActivity(RecordActivity.class).setup();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ;

        ImageViewerLauncher.openUrl(main, "ibiugomobile://TinyVideo/MessageCenter/3");
        Intent link = shadowOf(app).getNextStartedActivity();
        // The package manager resolves the link to RecordActivity, the screen that routes it
        // onward.
        ResolveInfo taker = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(RecordActivity.class.getName(), taker.activityInfo.name);
        // newIntent hands the link to the running screen, as the system does when that screen is
        // already open.
        record.newIntent(link);
        Intent centre = shadowOf(app).getNextStartedActivity();
        UserMsgMainActivity messages = Robolectric.buildActivity(UserMsgMainActivity.class, centre).setup().get();
        // The 3 at the end of the link ends up as the received-likes fragment in the content
        // frame.
        assertTrue(messages.getSupportFragmentManager().findFragmentById(R.id.content_fl) instanceof UserReceivedLikeFragment);
    }

    /** The link a banner tapped on the main screen fires, the recorder not running. */
    private static Intent tapBanner(String link) {
        MemoryBoxes.install();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ImageViewerLauncher.openUrl(main, link);
        // Read from the activity's shadow, since openUrl starts the link from that activity.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void onAColdStartTheRecordScreenOpensTheBannersMessageCentre() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Cold start: the record screen is created with the link as its starting intent instead of
        // receiving it later.
        Robolectric.buildActivity(RecordActivity.class, tapBanner("ibiugomobile://TinyVideo/MessageCenter/3")).setup();
        Intent centre = shadowOf(app).getNextStartedActivity();
        assertEquals(UserMsgMainActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(3, centre.getIntExtra("ext_which_fragment", 0));
    }

    @Test
    public void withoutPermissionsTheGuideHandsTheRecordLinkAndItsTopicToTheRecorder() {
        Application app = RuntimeEnvironment.getApplication();
        // With no permissions granted, the record screen starts the guide and passes the link to
        // it.
        RecordActivity first = Robolectric.buildActivity(RecordActivity.class, tapBanner("ibiugomobile://TinyVideo/Record/dance")).setup().get();
        GuideRecordActivity guide = Robolectric.buildActivity(GuideRecordActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so this reports every
        // requested permission as granted.
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // The guide's intent starts a record screen, which in turn starts another record screen
        // carrying the topic.
        Robolectric.buildActivity(RecordActivity.class, shadowOf(guide).getNextStartedActivity()).setup();
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("dance", record.getBundleExtra("bundle").getString("topic"));
    }

    @Test
    public void segmentAndPhoneBindingLinksOpenTheMainTabAndTheBinding() {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtil.putBoolean("privacy_portal_showed", true);
        SodaUriServiceImpl.getInstance().handleUri(app, Uri.parse("ibiugomobile://TinyVideo/segmentIndex/2"));
        BiMainActivity main = Robolectric.buildActivity(BiMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Idling runs the work posted during start, so the tab chosen by the link is shown before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        // segmentIndex 2 ends on the tab tagged "tab_discover".
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab_discover").isVisible());

        // Binding a phone is tested signed in; the finally clears the login so later tests start
        // signed out.
        CommunityMainFragmentTest.signIn(10004);
        try {
            SodaUriServiceImpl.getInstance().handleUri(app, Uri.parse("ibiugomobile://pushBindPhoneView"));
            assertEquals(PhoneVerificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            UserModel.clearLogin();
        }
    }

    @Test
    public void unknownUriOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // An unknown host gives -1, as does an empty string, and neither starts any activity.
        assertEquals(-1, SodaUriServiceImpl.getInstance().handleUri(app, Uri.parse("soda://Nowhere/Record")));
        assertEquals(-1, SodaUriServiceImpl.getInstance().handleUriString(app, ""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
