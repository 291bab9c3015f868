/*
 * Plays media from the local test server in VideoPlayerActivity under Robolectric, with a
 * registered pass-through H.264 decoder so ExoPlayer can reach the ready state. Most tests take
 * their intent from openVideoIntent, which seeds one download entry and taps it on the main
 * screen, so the player gets exactly what the main screen sends. The player's controller is kept
 * in a field so tests can drive pause, stop, restart and destroy, and tap idles the main looper
 * after each click. Tests cover saving and restoring the position, the on-screen controls, the
 * track dialog, an audio-only stream and the network speed text.
 */
package com.qualalia.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

public class PlayerTest extends AppTestBase {
    /**
     * Controller of the most recently built player; play replaces it, so lifecycle calls always
     * act on the current screen.
     */
    private ActivityController<VideoPlayerActivity> player;

    /** Serves src/test/media/name at /name. */
    private void serveMedia(String name) throws IOException {
        // The file is read once, relative to the working directory, and every request gets all of
        // it with a 200.
        byte[] media = Files.readAllBytes(Paths.get("src/test/media", name));
        server.createContext("/" + name, exchange -> {
            exchange.sendResponseHeaders(200, media.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(media);
            }
        });
    }

    /** Serves a 60 s, 160x120 H.264 clip and gives Robolectric the H.264 decoder a device has. */
    @Before
    public void serveClipWithADecoder() throws Exception {
        serveMedia("clip.mp4");
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
        // Registers an AVC decoder reporting High profile, level 4 and flexible YUV 420 output,
        // giving the clip's video track a matching decoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{high})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        // The decoder copies each input buffer straight to its output, using 64000-byte input and
        // output buffers; no frames are really decoded.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(64000, 64000, (in, out) -> out.put(in)));
    }

    /** The intent MainActivity.OpenVideo starts when a download is tapped. */
    private Intent openVideoIntent() {
        // The stored entry's download link is the served clip, so tapping it starts the player on
        // /clip.mp4.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("download_logs", new Gson().toJson(Collections.singletonList(
                        new DownloadHolder("My clip", "1.00 MB", "https://a.example/1", url("/clip.mp4"), "0:10", "360p", "✅"))))
                .commit();
        launch();
        click(R.id.download_view);
        ListView list = dialog().findViewById(R.id.logs_list_view);
        list.performItemClick(null, 0, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private VideoPlayerActivity play(Intent intent) {
        // setup runs the activity through create, start, resume and becoming visible.
        player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return player.get();
    }

    private static void tap(VideoPlayerActivity screen, int id) {
        // performClick returns false when no click listener is set, so the assertion catches a
        // control left unwired.
        assertTrue(screen.findViewById(id).performClick());
        idle(0);
    }

    private static String uri(SimpleExoPlayer exo) {
        // Reads the URI of the media item the player was given.
        return exo.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static void waitForReady(VideoPlayerActivity screen) {
        // Readiness is reached on the playback thread, so the main thread polls instead of idling
        // for a fixed time.
        waitFor(() -> screen.simpleExoPlayer.getPlaybackState() == Player.STATE_READY);
    }

    /** Pauses with the pause button and gives the playback thread time to settle the position. */
    private static long pause(VideoPlayerActivity screen) {
        tap(screen, R.id.exo_pause);
        idle(500);
        return screen.simpleExoPlayer.getCurrentPosition();
    }

    @Test
    public void playsTheServedClipAndResumesThePositionSavedOnBackOrStop() {
        Intent intent = openVideoIntent();
        VideoPlayerActivity screen = play(intent);
        assertEquals("My clip", ((TextView) screen.findViewById(R.id.titleMoviePlayer)).getText().toString());
        assertEquals(url("/clip.mp4"), uri(screen.simpleExoPlayer));
        waitForReady(screen);
        assertTrue(screen.simpleExoPlayer.isPlaying());
        // at is the paused position; each fwd tap adds 10000 ms, so two taps leave at + 20000.
        long at = pause(screen);
        tap(screen, R.id.fwd);
        tap(screen, R.id.fwd);
        // Back saves the position before finishing, and the reopened player starts within 100 ms
        // of it.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        screen = play(intent);
        assertEquals(at + 20000, screen.simpleExoPlayer.getCurrentPosition(), 100);
        tap(screen, R.id.exo_pause);
        // Paused, one rew takes at + 20000 back to at + 10000, and a stop and restart keep that
        // position.
        tap(screen, R.id.rew);
        player.pause().stop().restart().resume(); // left and reopened from the recent apps
        assertEquals(at + 10000, screen.simpleExoPlayer.getCurrentPosition(), 100);
        player.pause().stop();

        // An intent with no extras plays the last link at its saved position.
        screen = play(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class));
        assertEquals(url("/clip.mp4"), uri(screen.simpleExoPlayer));
        assertEquals(at + 10000, screen.simpleExoPlayer.getCurrentPosition(), 100);
        waitForReady(screen);
    }

    @Test
    public void controlsDriveThePlayer() {
        VideoPlayerActivity screen = play(openVideoIntent());
        SimpleExoPlayer exo = screen.simpleExoPlayer;
        waitForReady(screen);
        long at = pause(screen);
        assertFalse(exo.isPlaying());
        tap(screen, R.id.fwd);
        // Exact, because playback is paused.
        assertEquals(at + 10000, exo.getCurrentPosition());
        tap(screen, R.id.rew);
        tap(screen, R.id.rew);
        // Two rew taps from at + 10000 would reach at - 10000; at is under 10000 ms here, and the
        // position ends at 0 rather than below.
        assertEquals(0, exo.getCurrentPosition());
        tap(screen, R.id.exo_play);
        waitFor(exo::isPlaying);

        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = screen.findViewById(R.id.volumeSeekBar);
        // The level is set to 5 first so that unmuting has a level to bring back.
        volume.setProgress(5);
        // Mute zeroes both the player volume and STREAM_MUSIC; unmute restores 1f and 5.
        tap(screen, R.id.exo_mute);
        assertEquals(0f, exo.getVolume(), 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(screen, R.id.exo_mute);
        assertEquals(1f, exo.getVolume(), 0);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A seek bar level of 0 also silences the player.
        volume.setProgress(0);
        assertEquals(0f, exo.getVolume(), 0);

        String[] modes = {"Zoom", "Fit", "Fill"};
        int[] values = {AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT,
                AspectRatioFrameLayout.RESIZE_MODE_FILL};
        // Each resize tap moves to the next mode in the order Zoom, Fit, Fill and shows a toast
        // naming it.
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
        // Entering picture-in-picture hides the network text.
        assertEquals(View.GONE, screen.findViewById(R.id.net).getVisibility());
        assertTrue(screen.isInPictureInPictureMode());
        tap(screen, R.id.fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        tap(screen, R.id.backExo);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void trackDialogListsTheClipsTrackAndSetsOrClearsTheOverride() {
        VideoPlayerActivity screen = play(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class));
        // With no link and no tracks known, the track button toasts instead of opening a dialog.
        tap(screen, R.id.exo_track_selection_view);
        assertEquals("No alternative tracks available", toast());
        player.pause().stop().destroy();

        screen = play(openVideoIntent());
        waitForReady(screen);
        TextView quality = screen.findViewById(R.id.qualityTxt);
        // The clip is 160x120, so its single video track is labelled by its height, 120p.
        assertEquals("120p", quality.getText().toString());

        DefaultTrackSelector selector = (DefaultTrackSelector) screen.simpleExoPlayer.getTrackSelector();
        // Renderer 0's track groups are kept to check the override set on that renderer.
        TrackGroupArray videoGroups = selector.getCurrentMappedTrackInfo().getTrackGroups(0);
        tap(screen, R.id.exo_track_selection_view);
        ListView tracks = ((AlertDialog) dialog()).getListView();
        // Auto comes first, then one row per track, so this one-track clip gives two rows.
        assertEquals(2, tracks.getCount());
        assertEquals("Auto", tracks.getItemAtPosition(0));
        assertEquals("120p", tracks.getItemAtPosition(1));
        // Cleared first, so that the label written after choosing 120p can be seen.
        quality.setText("");
        tracks.performItemClick(null, 1, 1);
        idle(0);
        // Choosing a track sets a selection override on renderer 0; choosing Auto clears it again.
        assertTrue(selector.getParameters().hasSelectionOverride(0, videoGroups));
        assertEquals("120p", quality.getText().toString());

        tap(screen, R.id.exo_track_selection_view);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        idle(0);
        assertFalse(selector.getParameters().hasSelectionOverride(0, videoGroups));
    }

    @Test
    public void anAudioOnlyStreamLeavesTheQualityTextEmpty() throws Exception {
        serveMedia("tone.wav");
        VideoPlayerActivity screen = play(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video_url", url("/tone.wav")));
        // Waits until tracks are known, then lets the update settle; with no video track, the
        // quality text stays empty.
        waitFor(() -> screen.simpleExoPlayer.getCurrentTrackGroups().length > 0);
        idle(500);
        assertEquals("", ((TextView) screen.findViewById(R.id.qualityTxt)).getText().toString());
    }

    @Test
    public void networkTextUpdatesOnlyWhileResumed() {
        VideoPlayerActivity screen = play(openVideoIntent());
        TextView net = screen.findViewById(R.id.net);
        // After one second the text shows download and upload rates, separated by two spaces.
        idle(1000);
        assertTrue(net.getText().toString(), net.getText().toString().matches("↓ .+/s {2}↑ .+/s"));
        player.pause();
        // While paused, any update during the 3 s idle would overwrite this marker; it stays.
        net.setText("paused");
        idle(3000);
        assertEquals("paused", net.getText().toString());
    }
}
