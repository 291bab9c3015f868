package com.qualalia.videodownloader;

/**
 * The last played URL and position, kept as JSON in "video_prefs" under "last_video_state".
 */
public class VideoPlaybackState {
    public final String videoUrl;
    public final long playbackPositionMs;

    public VideoPlaybackState(String videoUrl, long playbackPositionMs) {
        this.videoUrl = videoUrl;
        this.playbackPositionMs = playbackPositionMs;
    }
}
