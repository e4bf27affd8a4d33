package com.melnodex.video.player.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Before
    public void setUp() {
        // Every source reports 30000 ms with no preparation delay, so all three players become
        // ready on a single idle of the main looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    private static VideoPlayer player() {
        VideoPlayer player = VideoPlayer.create();
        player.setContext(RuntimeEnvironment.getApplication());
        player.setSurfaceHolder(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        return player;
    }

    @Test
    public void playOrStartAskedWhilePreparingPlaysAndSeeksOnceReady() {
        VideoPlayer played = player();
        // play is asked for before preparing has finished.
        played.play("http://127.0.0.1/a.mp4");

        VideoPlayer started = player();
        started.setUri(Uri.parse("http://127.0.0.1/b.mp4"));
        // The seek and the start both come before the player is ready. Both must be kept and
        // applied once it is prepared.
        started.seekTo(12000);
        started.start();

        VideoPlayer seeked = player();
        seeked.setUri(Uri.parse("http://127.0.0.1/c.mp4"));
        // A seek alone must not start playback.
        seeked.seekTo(8000);

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(played.isPlaying());
        assertTrue(started.isPlaying());
        // A 100 ms tolerance, since playback may move on after the seek.
        assertEquals(12000, started.getCurrentPosition(), 100);
        assertFalse(seeked.isPlaying());
        assertEquals(8000, seeked.getCurrentPosition());
    }
}
