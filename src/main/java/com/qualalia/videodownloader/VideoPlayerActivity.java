/*
 * Plays a video URL from the launching intent with ExoPlayer, full screen, with custom controls
 * for seeking, speed, resize mode, volume, mute, orientation, track choice and picture-in-picture.
 * onCreate builds the track selector, the player and the control listeners; onStart loads the URL,
 * resuming at a position kept as JSON in shared preferences, and onStop and FinishActivity write
 * that position back. The player sits in one field shared by the listeners and lifecycle methods;
 * releasePlayer sets it to null, so later callbacks that check for null leave it alone. A banner
 * ad and a network usage monitor run beside the player, the monitor started in onResume and
 * stopped in onPause.
 */
package com.qualalia.videodownloader;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

public class VideoPlayerActivity extends AppCompatActivity {
    PlayerView playerView;
    SimpleExoPlayer simpleExoPlayer;
    /**
     * Shared by the player and the track selection dialog, so choices made in the dialog change
     * what the player renders.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Set in onStart when a URL is loaded and read in onStop to get the URI to save; it stays null
     * if no URL was found.
     */
    private MediaItem mediaItem;
    TextView qualityTxt;
    /**
     * Guards against opening a second track dialog; set when one is shown and cleared by its
     * dismiss listener.
     */
    private boolean isShowingTrackSelectionDialog;
    private NetworkUsageMonitor networkMonitor;
    private TextView netUseTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On Android P and later, short-edges mode lets the video extend into a display cutout
            // instead of leaving a bar beside it.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_video_player);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        netUseTextView = findViewById(R.id.net);
        networkMonitor = new NetworkUsageMonitor(this,netUseTextView);

        // A missing or blank name falls back to "Video Player" for the title label.
        String title = getIntent().getStringExtra("video_name");
        if (title == null || title.trim().isEmpty()) {
            title = "Video Player";
        }
        trackSelector = new DefaultTrackSelector(this);
        // Forcing the lowest bitrate makes the player start on the cheapest video track; a higher
        // one can be picked later in the track dialog.
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                .buildUpon()
                .setForceLowestBitrate(true)
                .build();
        trackSelector.setParameters(parameters);
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        playerView = findViewById(R.id.exoPlayerView);
        playerView.setPlayer(simpleExoPlayer);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        // The second call wins, so the view starts in FIT mode while the resize button's index
        // below starts at FILL.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        ImageView forwarButton = playerView.findViewById(R.id.fwd);
        ImageView rewButton = playerView.findViewById(R.id.rew);
        ImageView btnTrackSelection = playerView.findViewById(R.id.exo_track_selection_view);
        ImageView btnSpeed = playerView.findViewById(R.id.exo_playback_speed);
        TextView speedtxt = playerView.findViewById(R.id.speed);
        ImageButton muteButton = playerView.findViewById(R.id.exo_mute);
        ImageView btnResize = playerView.findViewById(R.id.exoplayer_resize);
        ImageView btnBack = playerView.findViewById(R.id.backExo);
        TextView qualityTxt = playerView.findViewById(R.id.qualityTxt);
        SeekBar volumeSeekBar = findViewById(R.id.volumeSeekBar);
        TextView titleVideo = playerView.findViewById(R.id.titleMoviePlayer);
        ImageView btnPictureInPicture = playerView.findViewById(R.id.pip);


        titleVideo.setText(title);
        titleVideo.setSelected(true);

        // Playback is forced on and the network label and controls are hidden before entering
        // picture-in-picture, which needs Android O; on older versions the tap only hides them.
        btnPictureInPicture.setOnClickListener(view -> {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(true);
            }
            netUseTextView.setVisibility(View.GONE);
            playerView.hideController();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishActivity();
            }
        });

        // A one-element array lets the lambdas below change the flag, since captured locals must
        // be effectively final.
        final boolean[] isMuted = {false};
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        // The starting mute state mirrors the system music volume, so a device already at zero
        // shows the muted icon.
        isMuted[0] = currentVolume == 0;
        muteButton.setImageResource(isMuted[0] ? R.drawable.volume_off_24 : R.drawable.volume_on_24);
// Toggle mute on button click
        muteButton.setOnClickListener(v -> {
            // Muting sets the system stream to 0 but leaves the seek bar where it was, so unmuting
            // restores that level.
            isMuted[0] = !isMuted[0];
            if (isMuted[0]) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                simpleExoPlayer.setVolume(0f);
            } else {
                int vol = volumeSeekBar.getProgress();
                if (vol == 0) {
                    // Unmuting from a seek bar at zero uses half the maximum, for example 7 when
                    // the maximum is 15. setProgress fires the seek bar listener, which also
                    // clears the mute flag and sets player volume to 1.
                    vol = maxVolume / 2;
                    volumeSeekBar.setProgress(vol);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                simpleExoPlayer.setVolume(1f);
            }
            // Update UI icon
            muteButton.setImageResource(isMuted[0] ? R.drawable.volume_off_24 : R.drawable.volume_on_24);
        });

// Handle SeekBar volume change
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic changes as well as drags, since fromUser is not checked,
                // so every progress change sets the system music volume.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                // Update mute/unmute state accordingly
                isMuted[0] = (progress == 0);
                // Player volume is only ever 0 or 1; loudness itself comes from the system stream
                // volume.
                simpleExoPlayer.setVolume(isMuted[0] ? 0f : 1f);
                muteButton.setImageResource(isMuted[0] ? R.drawable.volume_off_24 : R.drawable.volume_on_24);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // The three arrays are parallel: the same index gives the mode, its icon and its toast
        // text.
        final int[] resizeModes = {
                AspectRatioFrameLayout.RESIZE_MODE_FILL,
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
                AspectRatioFrameLayout.RESIZE_MODE_FIT
        };
        final int[] resizeIcons = {
                R.drawable.ic_baseline_aspect_ratio_24,
                R.drawable.resize_zoom,
                R.drawable.resize_fit
        };
        final String[] resizeTexts = {"Fill", "Zoom", "Fit"};
        final int[] resizeIndex = {0};
        btnResize.setOnClickListener(view -> {
            // The index starts at 0 (Fill) while the view starts in Fit, so taps go Zoom, Fit,
            // Fill and then repeat, wrapping through the modulo by 3.
            resizeIndex[0] = (resizeIndex[0] + 1) % resizeModes.length;
            playerView.setResizeMode(resizeModes[resizeIndex[0]]);
            btnResize.setImageResource(resizeIcons[resizeIndex[0]]);
            Toasty.success(VideoPlayerActivity.this, "Resize mode: " + resizeTexts[resizeIndex[0]],
                    Toast.LENGTH_SHORT, true).show();
        });
        btnSpeed.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NK);
            builder.setTitle("Set Speed");
            String[] speedLabels = {"0.25X", "0.5X", "Normal", "1.5X", "2X"};
            // The adapter only recolours each row's text; row positions match the speedLabels
            // order, which the switch below relies on.
            builder.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.select_dialog_item,
                    speedLabels) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = view.findViewById(android.R.id.text1);
                    tv.setTextColor(getResources().getColor(R.color.nk));
                    return view;
                }
            }, (dialog, which) -> {
                // which is the tapped row: 0 is 0.25X, 1 is 0.5X, 2 Normal, 3 1.5X and 4 2X.
                // Normal hides the speed label, every other choice shows its text.
                switch (which) {
                    case 4:
                        speedtxt.setVisibility(View.VISIBLE);
                        speedtxt.setText("2X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(2.0f));
                        break;
                    case 3:
                        speedtxt.setVisibility(View.VISIBLE);
                        speedtxt.setText("1.5X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(1.5f));
                        break;
                    case 2:
                        speedtxt.setVisibility(View.GONE);
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(1.0f));
                        break;
                    case 1:
                        speedtxt.setVisibility(View.VISIBLE);
                        speedtxt.setText("0.5X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(0.5f));
                        break;
                    case 0:
                        speedtxt.setVisibility(View.VISIBLE);
                        speedtxt.setText("0.25X");
                        simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(0.25f));
                        break;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            // The window exists only after show(), so gravity and width are set afterwards; the
            // dialog sits at the bottom right and is 600 pixels wide.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = 600;
                window.setAttributes(lp);
            }
        });

        forwarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps 10000 ms (10 s) ahead of the current position.
                simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition() + 10000);
            }
        });
        rewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewinding clamps at the start: at 4000 ms, 4000 - 10000 is negative, so it seeks
                // to 0 rather than a negative position.
                if (simpleExoPlayer.getCurrentPosition() - 10000 < 0) {
                    simpleExoPlayer.seekTo(0);
                } else {
                    simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition() - 10000);
                }
            }
        });

        ImageView fullscreen = playerView.findViewById(R.id.fullscreen);
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the current orientation: portrait requests landscape and anything
                // else requests portrait.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        findViewById(R.id.exo_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleExoPlayer.play();
            }
        });
        findViewById(R.id.exo_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleExoPlayer.pause();
            }
        });
        simpleExoPlayer.addListener(new Player.Listener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                String resolution = "";
                String audio = "";

                // Each selection is looked up by the renderer's track type, because the array is
                // indexed by renderer and not by type.
                TrackSelection videoSelection = selectionOfType(trackSelections, C.TRACK_TYPE_VIDEO);
                if (videoSelection != null && videoSelection.length() > 0) {
                    Format format = videoSelection.getFormat(0);
                    if (format.height != Format.NO_VALUE) {
                        // A height of 1080 gives "1080p"; a format without a known height leaves
                        // the string empty and only the log is skipped.
                        resolution = format.height + "p";
                        Log.d("VideoTrack", "Selected Video: " + resolution);
                    }
                }

                TrackSelection audioSelection = selectionOfType(trackSelections, C.TRACK_TYPE_AUDIO);
                if (audioSelection != null && audioSelection.length() > 0) {
                    Format format = audioSelection.getFormat(0);

                    if (format != null) {
                        if (format.language != null) {
                            // Parts are joined with spaces: language "en", no label and bitrate
                            // 128000 give "en (128 kbps)"; with only a language, the trailing
                            // space is trimmed off, giving "en".
                            audio += format.language + " ";
                        }
                        if (format.label != null) {
                            audio += format.label + " ";
                        }
                        if (format.bitrate != Format.NO_VALUE) {
                            audio += "(" + (format.bitrate / 1000) + " kbps)";
                        }
                        audio = audio.trim(); // Clean up extra space
                        Log.d("AudioTrack", "Selected Audio: " + audio);
                    }
                }

                // A stream without a selected video track, such as audio only, leaves the text.
                if (qualityTxt != null && videoSelection != null && videoSelection.length() > 0) {
                    // Reads the same first format of the video selection and writes its height
                    // into the label found in the player view.
                    Format format = videoSelection.getFormat(0);
                    int height = format.height;
                    qualityTxt.setText(height + "p");
                }
            }
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_READY && simpleExoPlayer.getPlayWhenReady()) {
                    Log.d("Playback", "Playback started");
                } else if (playbackState == Player.STATE_ENDED) {
                    // On reaching the end the player rewinds to 0 and stays paused with controls
                    // showing, so playback does not loop and one tap restarts it.
                    simpleExoPlayer.seekTo(0);
                    simpleExoPlayer.setPlayWhenReady(false);
                    playerView.showController();
                    Log.d("Playback", "Playback ended, seeking to start");
                }
            }
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Log.d("Playback", "IsPlaying: " + isPlaying);
            }
        });

        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                // The controller is looked up on every change, and nothing happens if the layout
                // has no such view.
                View controllerView = playerView.findViewById(R.id.exo_controller);
                if (controllerView != null) {
                    if (visibility == View.VISIBLE) {
                        // VISIBLE is set when the fade-in starts so the 300 ms alpha rise can be
                        // seen.
                        controllerView.animate()
                                .alpha(1f)
                                .setDuration(300)
                                .withStartAction(() -> controllerView.setVisibility(View.VISIBLE))
                                .start();
                    } else {
                        // GONE is applied only when the 300 ms fade-out ends; setting it first
                        // would hide the view before it could fade.
                        controllerView.animate()
                                .alpha(0f)
                                .setDuration(300)
                                .withEndAction(() -> controllerView.setVisibility(View.GONE))
                                .start();
                    }
                }
            }
        });
        btnTrackSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only when no dialog is showing and the selector has tracks to offer;
                // otherwise, including while a dialog is still open, the toast is shown.
                if (!isShowingTrackSelectionDialog && TrackSelectionDialog.willHaveContent(trackSelector)) {
                    isShowingTrackSelectionDialog = true;
                    TrackSelectionDialog trackSelectionDialog =
                            TrackSelectionDialog.createForTrackSelector(trackSelector, /* onDismissListener= */ dismissedDialog -> {
                                // Clearing the flag here is what allows the button to open the
                                // dialog again.
                                isShowingTrackSelectionDialog = false;

                                // Update quality text immediately after dialog is dismissed
                                if (simpleExoPlayer != null) {
                                    // After the dialog closes, the label is refreshed from the
                                    // player's current video format height.
                                    Format videoFormat = simpleExoPlayer.getVideoFormat();
                                    if (videoFormat != null) {
                                        qualityTxt.setText(videoFormat.height + "p");
                                    }
                                }
                            });
                    trackSelectionDialog.show(getSupportFragmentManager(), /* tag= */ "track_selection_dialog");
                } else {
                    Toast.makeText(
                            VideoPlayerActivity.this,
                            "No alternative tracks available",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // loadbanerads runs after setup, so a failure there cannot keep the player from being
        // built.
        loadbanerads();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape sets the fullscreen flag and portrait clears it; any other orientation value
        // leaves the flags as they were.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    @Override
    public void onUserLeaveHint() {
        // Leaving the app, for example by pressing Home, moves playback into a picture-in-picture
        // window where the platform supports it (Android O and later).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }
        // In the small window the controls are hidden and playback is kept going; on return to
        // full size the controls are shown again.
        if (isInPictureInPictureMode) {
            playerView.hideController();
            simpleExoPlayer.setPlayWhenReady(true);
        } else {
            playerView.showController();
        }
    }
    private void loadbanerads() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Any exception from finding the ad view or loading the ad is caught and ignored, so a
        // missing ad view does not end the activity.
        try {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra("video_url");

        SharedPreferences prefs = getSharedPreferences("video_prefs", MODE_PRIVATE);
        // The saved JSON holds the last URL and position written by onStop or FinishActivity.
        String lastVideoStateJson = prefs.getString("last_video_state", null);

        long lastPosition = 0;
        if (lastVideoStateJson != null) {
            Gson gson = new Gson();
            VideoPlaybackState lastState = gson.fromJson(lastVideoStateJson, VideoPlaybackState.class);
            // With no URL in the intent, the saved URL is played from its saved position; with the
            // same URL, only the position is reused; a different URL starts at 0. For example, a
            // saved state at 42000 ms for the same URL resumes at 42 s.
            if (lastState != null && lastState.videoUrl != null) {
                if (videoUrl == null || videoUrl.isEmpty()) {
                    videoUrl = lastState.videoUrl;
                    lastPosition = lastState.playbackPositionMs;
                } else if (videoUrl.equals(lastState.videoUrl)) {
                    lastPosition = lastState.playbackPositionMs;
                }
            }
        }
        if (videoUrl == null) videoUrl = "";  // final fallback

        // An empty URL leaves the player without media, so nothing plays.
        if (!videoUrl.isEmpty()) {
            mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
            simpleExoPlayer.setMediaItem(mediaItem);
            simpleExoPlayer.prepare();
            // The seek comes after prepare and before play, so playback starts at the saved spot;
            // a position of 0 skips the seek.
            if (lastPosition > 0) {
                simpleExoPlayer.seekTo(lastPosition);
            }
            simpleExoPlayer.play();
        }
    }


    @Override
    protected void onPause() {
        if (simpleExoPlayer != null) {
            // Paused here and resumed in onResume; the network monitor follows the same pause and
            // resume pairing.
            simpleExoPlayer.setPlayWhenReady(false);
        }
        networkMonitor.stopMonitoring();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
        }
        // Start/resume network monitoring
        networkMonitor.startMonitoring();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // After FinishActivity has released the player, the field is null and this save is
        // skipped, so the state it wrote is not overwritten.
        if (simpleExoPlayer != null && mediaItem != null) {
            // The URI comes from the loaded media item rather than the intent, so a URL restored
            // from preferences in onStart is saved again.
            String videoUri = (mediaItem.playbackProperties != null && mediaItem.playbackProperties.uri != null)
                    ? mediaItem.playbackProperties.uri.toString()
                    : "";
            long currentPos = simpleExoPlayer.getCurrentPosition();
            VideoPlaybackState state = new VideoPlaybackState(videoUri, currentPos);
            Gson gson = new Gson();
            String json = gson.toJson(state);
            // Written under the same key onStart reads, so coming back to the activity resumes at
            // this position.
            getSharedPreferences("video_prefs", MODE_PRIVATE)
                    .edit()
                    .putString("last_video_state", json)
                    .apply();
        }
        // In picture-in-picture the activity is stopped but still visible, so the player is kept
        // playing. Otherwise it is paused; onStart loads it again, and onDestroy releases it.
        if (!isInPictureInPictureMode()) {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(false);
            }
        } else {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.setPlayWhenReady(true);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // The state is saved and the player released after the default back handling has run.
        super.onBackPressed();
        FinishActivity();
    }

    private void FinishActivity() {
        // Get current video URL and position
        String videoUrl = getIntent().getStringExtra("video_url");
        // The position must be read before releasePlayer, which sets the player field to null.
        long currentPos = simpleExoPlayer.getCurrentPosition();

        // Save state
        VideoPlaybackState state = new VideoPlaybackState(videoUrl, currentPos);
        Gson gson = new Gson();
        String json = gson.toJson(state);
        getSharedPreferences("video_prefs", MODE_PRIVATE)
                .edit()
                .putString("last_video_state", json)
                .apply();

        // Releasing here, before finish, means onStop and onDestroy find the field null and skip
        // their player work.
        releasePlayer();
        finish();

    }
    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * The selection array is indexed by renderer, so the player's first renderer of the given
     * C.TRACK_TYPE_* is looked up. Null when it has none.
     */
    private TrackSelection selectionOfType(TrackSelectionArray trackSelections, int trackType) {
        // Returns the first renderer of the type; the selection it returns can itself be null when
        // that renderer has nothing selected, which callers check.
        for (int i = 0; i < simpleExoPlayer.getRendererCount(); i++) {
            if (simpleExoPlayer.getRendererType(i) == trackType) {
                return trackSelections.get(i);
            }
        }
        return null;
    }

    protected void releasePlayer() {
        // The null check makes repeated calls harmless, as both FinishActivity and onDestroy call
        // this.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }

}
