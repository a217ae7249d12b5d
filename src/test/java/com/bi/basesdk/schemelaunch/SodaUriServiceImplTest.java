package com.bi.basesdk.schemelaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

import com.bi.minivideo.launcher.NavigationIntentParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scheme URIs open the screen they name with their values; unknown ones open nothing. */
@RunWith(RobolectricTestRunner.class)
public class SodaUriServiceImplTest {

    @Test
    public void recordUriOpensTheRecordScreenWithTopicAndValues() {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("jump_command_from", "push");
        int code = SodaUriServiceImpl.getInstance().handleUri(app, Uri.parse("soda://TinyVideo/Record/dance?music=5"), extras);

        assertEquals(UriType.RECORD, code);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bi.minivideo.main.camera.record.RecordActivity", intent.getComponent().getClassName());
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals("dance", bundle.getString("topic"));
        assertEquals("5", bundle.getString("music"));
        assertEquals("push", intent.getStringExtra("jump_command_from"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void pushPayloadAndAppLinkOpenWhatTheyName() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent push = new Intent().putExtra("payload", "{\"skiplink\":\"ibiugomobile://TinyVideo/Record/dance\"}");
        NavigationIntentParser.handlePushNotification(host, push);
        Intent record = shadowOf(host).getNextStartedActivity();
        assertEquals("com.bi.minivideo.main.camera.record.RecordActivity", record.getComponent().getClassName());
        assertEquals("dance", record.getBundleExtra("bundle").getString("topic"));
        assertEquals("1", record.getStringExtra("jump_command_from"));

        NavigationIntentParser.handlePushNotification(host, new Intent().setData(Uri.parse("ibiugomobile://TinyVideo/Music")));
        Intent music = shadowOf(host).getNextStartedActivity();
        assertEquals("com.bi.minivideo.main.music.ui.MusicStoreActivity", music.getComponent().getClassName());
        assertEquals(-1, music.getIntExtra("music_default_navigate_id", 0));
    }

    @Test
    public void unknownUriOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(-1, SodaUriServiceImpl.getInstance().handleUri(app, Uri.parse("soda://Nowhere/Record")));
        assertEquals(-1, SodaUriServiceImpl.getInstance().handleUriString(app, ""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
