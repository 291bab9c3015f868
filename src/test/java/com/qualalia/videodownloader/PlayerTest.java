package com.qualalia.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class PlayerTest extends AppTestBase {
    private static final String VIDEO = "https://cdn.example/clip.mp4";
    private ActivityController<VideoPlayerActivity> player;

    /** The intent MainActivity.OpenVideo starts when a download is tapped. */
    private Intent openVideoIntent() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("download_logs", new Gson().toJson(Collections.singletonList(
                        new DownloadHolder("My clip", "1.00 MB", "https://a.example/1", VIDEO, "0:10", "360p", "✅"))))
                .commit();
        launch();
        click(R.id.download_view);
        ListView list = dialog().findViewById(R.id.logs_list_view);
        list.performItemClick(null, 0, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private VideoPlayerActivity play(Intent intent) {
        player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return player.get();
    }

    private static void tap(VideoPlayerActivity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
        idle(0);
    }

    private static String uri(SimpleExoPlayer exo) {
        return exo.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void playsTheUrlAndResumesThePositionSavedOnBackOrStop() {
        Intent intent = openVideoIntent();
        VideoPlayerActivity screen = play(intent);
        assertEquals("My clip", ((TextView) screen.findViewById(R.id.titleMoviePlayer)).getText().toString());
        assertEquals(VIDEO, uri(screen.simpleExoPlayer));
        assertTrue(screen.simpleExoPlayer.isPlaying());
        tap(screen, R.id.fwd);
        tap(screen, R.id.fwd);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        screen = play(intent);
        assertEquals(20000, screen.simpleExoPlayer.getCurrentPosition());
        tap(screen, R.id.rew);
        player.pause().stop();

        screen = play(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class));
        assertEquals(VIDEO, uri(screen.simpleExoPlayer));
        assertEquals(10000, screen.simpleExoPlayer.getCurrentPosition());
    }

    @Test
    public void controlsDriveThePlayer() {
        VideoPlayerActivity screen = play(openVideoIntent());
        SimpleExoPlayer exo = screen.simpleExoPlayer;
        tap(screen, R.id.fwd);
        tap(screen, R.id.rew);
        tap(screen, R.id.rew);
        assertEquals(0, exo.getCurrentPosition());
        tap(screen, R.id.exo_pause);
        assertFalse(exo.isPlaying());
        tap(screen, R.id.exo_play);
        assertTrue(exo.isPlaying());

        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = screen.findViewById(R.id.volumeSeekBar);
        volume.setProgress(5);
        tap(screen, R.id.exo_mute);
        assertEquals(0f, exo.getVolume(), 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(screen, R.id.exo_mute);
        assertEquals(1f, exo.getVolume(), 0);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(0);
        assertEquals(0f, exo.getVolume(), 0);

        String[] modes = {"Zoom", "Fit", "Fill"};
        int[] values = {AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT,
                AspectRatioFrameLayout.RESIZE_MODE_FILL};
        for (int i = 0; i < 3; i++) {
            tap(screen, R.id.exoplayer_resize);
            assertEquals("Resize mode: " + modes[i], toast());
            assertEquals(values[i], screen.playerView.getResizeMode());
        }

        tap(screen, R.id.exo_playback_speed);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 4, 4);
        TextView speed = screen.findViewById(R.id.speed);
        assertEquals(2.0f, exo.getPlaybackParameters().speed, 0);
        assertEquals("2X", speed.getText().toString());
        tap(screen, R.id.exo_playback_speed);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(1.0f, exo.getPlaybackParameters().speed, 0);
        assertEquals(View.GONE, speed.getVisibility());

        tap(screen, R.id.pip);
        assertEquals(View.GONE, screen.findViewById(R.id.net).getVisibility());
        assertTrue(screen.isInPictureInPictureMode());
        tap(screen, R.id.fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        tap(screen, R.id.backExo);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theStandInPlayerHasNoAlternativeTracks() {
        VideoPlayerActivity screen = play(openVideoIntent());
        tap(screen, R.id.exo_track_selection_view);
        assertEquals("No alternative tracks available", toast());
    }

    @Test
    public void networkTextUpdatesOnlyWhileResumed() {
        VideoPlayerActivity screen = play(openVideoIntent());
        TextView net = screen.findViewById(R.id.net);
        idle(1000);
        assertTrue(net.getText().toString(), net.getText().toString().matches("↓ .+/s {2}↑ .+/s"));
        player.pause();
        net.setText("paused");
        idle(3000);
        assertEquals("paused", net.getText().toString());
    }
}
