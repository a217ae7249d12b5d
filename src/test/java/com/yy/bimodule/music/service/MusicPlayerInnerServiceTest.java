/*
 * Checks that MusicPlayerInnerService, used through its binder interface, starts playing a
 * requested local file, reports that path as the current URL, and pauses when the same path is
 * requested again while it plays. The pause must also post a MusicPauseEvent on the default
 * EventBus. The main looper is idled after the first request so queued player work runs before the
 * state is read.
 */
package com.yy.bimodule.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.yy.bimodule.music.IMusicPlayerService;
import com.yy.bimodule.music.event.MusicPauseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The music chooser's player service plays a track it is asked for, tells what plays, and pauses it. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerInnerServiceTest {

    /**
     * Subscriber on the default bus that records the URL of each MusicPauseEvent, in arrival
     * order.
     */
    public static class Heard {
        final List<String> paused = new ArrayList<>();

        @Subscribe
        public void onPause(MusicPauseEvent event) {
            paused.add(event.url);
        }
    }

    @Test
    public void playsATrackAndPausesIt() throws Exception {
        File track = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Choose.mp3");
        // The three bytes are only there so the path names a real file. The shadow player takes
        // the track's 20000 ms duration from the media info registered on the next line.
        java.nio.file.Files.write(track.toPath(), new byte[]{1, 2, 3});
        // Robolectric's shadow player rejects a data source that has no registered media info, so
        // this must come before the service is asked to play the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        Heard heard = new Heard();
        // The subscriber is registered before the service starts so no pause event is missed. It
        // is unregistered in the finally block so later tests on the shared default bus do not
        // feed it.
        EventBus.getDefault().register(heard);

        ServiceController<MusicPlayerInnerService> service = Robolectric.buildService(MusicPlayerInnerService.class).create();
        // onBind is called directly and its binder wrapped with asInterface, so the test calls the
        // same interface a bound client would.
        IMusicPlayerService player = IMusicPlayerService.MusicPlayerStub.asInterface(service.get().onBind(new Intent()));
        try {
            player.requestPlay(track.getPath());
            // Lets work the player posted to the main looper run, so isPlaying reflects the
            // started track.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.isPlaying());
            assertEquals(track.getPath(), player.getCurrentUrl());

            // the same track asked again while it plays: the service pauses it
            player.requestPlay(track.getPath());
            assertFalse(player.isPlaying());
            // Reads only the last recorded pause, so pauses posted earlier do not affect the
            // check.
            assertEquals(track.getPath(), heard.paused.get(heard.paused.size() - 1));
        } finally {
            EventBus.getDefault().unregister(heard);
            // The service is destroyed even when an assertion fails, so its player does not
            // outlive the test.
            service.destroy();
        }
    }
}
